/*
 * Converts MapProject objects to and from JSON with Moshi. fromJson reads keys in any order into
 * nullable locals and skips unknown ones. It then calls the constructor directly, because all five
 * fields are required and none needs a default. An explicit null throws unexpectedNull, and a
 * missing key throws missingProperty. Each package in the list goes through whatever adapter Moshi
 * resolves for MapPackage, and toJson writes the five keys in a fixed order.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapProjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MapProject>() {
  /**
   * The index order must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "version",
      "fileName", "packages")

  /**
   * Shared by id and version, so both reject a JSON null the same way.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val listOfMapPackageAdapter: JsonAdapter<List<MapPackage>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MapPackage::class.java),
      emptySet(), "packages")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MapProject").append(')') }

  override fun fromJson(reader: JsonReader): MapProject {
    var id: Int? = null
    var name: String? = null
    var version: Int? = null
    var fileName: String? = null
    var packages: List<MapPackage>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their whole value, nested structures included.
          reader.skipValue()
        }
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
        }
        3 -> {
          fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
              "fileName", reader)
        }
        4 -> {
          // A null packages value is rejected, while an empty array gives an empty list.
          packages = listOfMapPackageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packages",
              "packages", reader)
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the last value read wins, because each branch overwrites its local.
    return MapProject(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      name = name ?: throw Util.missingProperty("name", "name", reader),
      version = version ?: throw Util.missingProperty("version", "version", reader),
      fileName = fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
      packages = packages ?: throw Util.missingProperty("packages", "packages", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MapProject?) {
    // Null is rejected, so nullable MapProject values must go through nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("version")
    intAdapter.toJson(writer, value_.version)
    writer.name("fileName")
    stringAdapter.toJson(writer, value_.fileName)
    writer.name("packages")
    listOfMapPackageAdapter.toJson(writer, value_.packages)
    writer.endObject()
  }
}
