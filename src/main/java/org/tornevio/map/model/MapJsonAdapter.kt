/*
 * Converts Map to and from a JSON object with one string field, name, and passes the string itself
 * to Moshi's String adapter.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapJsonAdapter(moshi: Moshi) : JsonAdapter<Map>() {
  /**
   * Options pre-encodes the key so selectName can match it without building strings. It returns 0
   * for name and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = buildString(25) {
      append("GeneratedJsonAdapter(").append("Map").append(')') }

  override fun fromJson(reader: JsonReader): Map {
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for name throws at once rather than being stored.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown keys are skipped along with their values, so extra fields are ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A name that never appeared rejects the object. With duplicate name keys, the last value
    // wins.
    return Map(name = name ?: throw Util.missingProperty("name", "name", reader))
  }

  override fun toJson(writer: JsonWriter, value_: Map?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
