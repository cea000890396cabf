/*
 * Converts MapPackage objects to and from JSON with Moshi. fromJson matches each key against a
 * fixed name list, hands the value to a per-type adapter, and holds the results in nullable locals
 * until the object ends. id, name, isOpen, fileName and maps are required; status and version may
 * be null or absent; price may be absent. A bit mask records whether price was read, and that
 * decides between calling the constructor directly and calling a reflectively found defaults
 * constructor that is cached on the adapter. toJson writes the same eight keys in a fixed order.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MapPackageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MapPackage>() {
  /**
   * The position of each name is the index that selectName returns, so this order must match the
   * branch numbers in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "isOpen",
      "status", "version", "fileName", "maps", "price")

  /**
   * The last argument only names the field in Moshi error messages.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  /**
   * Shared by name and fileName, and both reject a JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isOpen")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  /**
   * The boxed Int type lets this adapter return null for a JSON null version.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "version")

  private val listOfMapAdapter: JsonAdapter<List<Map>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, Map::class.java), emptySet(), "maps")

  private val mapOfStringPriceEntryAdapter: JsonAdapter<kotlin.collections.Map<String, PriceEntry>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      PriceEntry::class.java), emptySet(), "price")

  /**
   * Filled on the first object that has no price. It is volatile so that other threads see the
   * stored reference, and two threads racing here only repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MapPackage>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MapPackage").append(')') }

  override fun fromJson(reader: JsonReader): MapPackage {
    var id: Int? = null
    var name: String? = null
    var isOpen: Boolean? = null
    var status: String? = null
    var version: Int? = null
    var fileName: String? = null
    var maps: List<Map>? = null
    var price: kotlin.collections.Map<String, PriceEntry>? = null
    // Each set bit marks a constructor parameter that was not supplied, so starting at -1 treats
    // every parameter as missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the name and its whole value, nested objects included, leaves the reader at
          // the next key, so unknown keys are ignored.
          reader.skipValue()
        }
        0 -> {
          // A present but null id fails here with unexpectedNull, while an absent id fails later
          // with missingProperty.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          isOpen = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOpen",
              "isOpen", reader)
        }
        3 -> {
          // status and version keep a JSON null, so a null value and an absent key give the same
          // result.
          status = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          version = nullableIntAdapter.fromJson(reader)
        }
        5 -> {
          fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
              "fileName", reader)
        }
        6 -> {
          maps = listOfMapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maps", "maps",
              reader)
        }
        7 -> {
          price = mapOfStringPriceEntryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price",
              "price", reader)
          // Clears bit 7, the position of price among the constructor parameters, which turns -1
          // into 0xffffff7f.
          mask0 = mask0 and 0xffffff7f.toInt()
        }
      }
    }
    reader.endObject()
    // The other bits never change, so this is true only when price was read. Without a price key,
    // mask0 stays -1 and the reflective path runs.
    if (mask0 == 0xffffff7f.toInt()) {
      // Price was read, so the constructor can be invoked directly
      return MapPackage(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        isOpen = isOpen ?: throw Util.missingProperty("isOpen", "isOpen", reader),
        status = status,
        version = version,
        fileName = fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
        maps = maps ?: throw Util.missingProperty("maps", "maps", reader),
        price = price!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lazily looked up)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: 
          MapPackage::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Int::class.javaObjectType, String::class.java, List::class.java, MutableMap::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          Integer::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caches the lookup so that later objects skip the reflection.
          this.constructorRef = it
        }

      // mask0 still has bit 7 and every higher bit set. Price and any later parameter that
      // declares a Kotlin default therefore take that default instead of the value passed here,
      // and the trailing null fills the constructor marker slot.
      return localConstructor.newInstance(
        /* id = */ id ?: throw Util.missingProperty("id", "id", reader),
        /* name = */ name ?: throw Util.missingProperty("name", "name", reader),
        /* isOpen = */ isOpen ?: throw Util.missingProperty("isOpen", "isOpen", reader),
        /* status = */ status,
        /* version = */ version,
        /* fileName = */ fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
        /* maps = */ maps ?: throw Util.missingProperty("maps", "maps", reader),
        /* price = */ price,
        /* isInstalled = */ false,
        /* isOwned = */ false,
        /* playPriceText = */ null,
        /* isImported = */ false,
        /* isInProject = */ false,
        /* localTitle = */ null,
        /* mask = */ mask0,
        /* marker = */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MapPackage?) {
    // Only non-null values are accepted, so nullable writes need this adapter wrapped with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("isOpen")
    booleanAdapter.toJson(writer, value_.isOpen)
    // A null status or version is written as JSON null, and the writer drops it along with its key
    // unless serializeNulls is enabled.
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("version")
    nullableIntAdapter.toJson(writer, value_.version)
    writer.name("fileName")
    stringAdapter.toJson(writer, value_.fileName)
    writer.name("maps")
    listOfMapAdapter.toJson(writer, value_.maps)
    writer.name("price")
    mapOfStringPriceEntryAdapter.toJson(writer, value_.price)
    writer.endObject()
  }
}
