/*
 * Reads and writes MapCatalogPackage as a JSON object, using one typed Moshi adapter per field
 * shape, built once in the constructor and reused for every call. fromJson matches keys by
 * position in the options table and collects values into nullable locals. It then checks which
 * required keys were present. packageId, packageName, fileName and isOpen must be present and
 * non-null. price, packageStatus and packageVersion accept null or absence. maps rejects an
 * explicit null but falls back to an empty list when absent.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapCatalogPackageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MapCatalogPackage>() {
    /**
     * These positions are the indexes that selectName returns and that the when branches in
     * fromJson use, so adding or reordering a key must update both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "packageId",
        "packageName",
        "fileName",
        "isOpen",
        "price",
        "packageStatus",
        "packageVersion",
        "maps"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "packageId"
    )

    /**
     * Shared by packageName and fileName, which are both required strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "packageName"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "isOpen"
    )

    private val nullableMapOfStringPriceEntryAdapter: JsonAdapter<kotlin.collections.Map<String, PriceEntry>?> =
        moshi.adapter(
            Types.newParameterizedType(kotlin.collections.Map::class.java,
                String::class.java, PriceEntry::class.java),
            emptySet(),
            "price"
        )

    /**
     * Its null result is kept for packageStatus rather than turned into an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "packageStatus"
    )

    /**
     * This uses the boxed Integer type, unlike intAdapter's primitive int, so a JSON null can come
     * back as null for packageVersion.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "packageVersion"
    )

    private val listOfMapAdapter: JsonAdapter<List<org.tornevio.map.model.Map>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java,
                org.tornevio.map.model.Map::class.java),
            emptySet(),
            "maps"
        )

    override fun fromJson(reader: JsonReader): MapCatalogPackage {
        // Each local starts null so the checks after endObject can tell which keys never appeared;
        // a repeated key overwrites the earlier value.
        var packageId: Int? = null
        var packageName: String? = null
        var fileName: String? = null
        var isOpen: Boolean? = null
        var price: kotlin.collections.Map<String, PriceEntry>? = null
        var packageStatus: String? = null
        var packageVersion: Int? = null
        var maps: List<org.tornevio.map.model.Map>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For required fields, an explicit JSON null throws unexpectedNull at once, naming
                // the field and the reader path.
                0 -> packageId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "packageId", "packageId", reader)

                1 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "packageName", "packageName", reader)

                2 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "fileName", "fileName", reader)

                3 -> isOpen = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "isOpen", "isOpen", reader)

                // Optional fields store whatever the adapter returns, so a JSON null and an absent
                // key both end as null.
                4 -> price = nullableMapOfStringPriceEntryAdapter.fromJson(reader)
                5 -> packageStatus = nullableStringAdapter.fromJson(reader)
                6 -> packageVersion = nullableIntAdapter.fromJson(reader)
                // An explicit null for maps throws here, while an absent maps key is handled after
                // the loop.
                7 -> maps = listOfMapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maps",
                    "maps", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing required keys throw missingProperty. For example, {packageId:1, packageName:"a",
        // fileName:"b", isOpen:true} yields null price, packageStatus and packageVersion, and
        // empty maps, which matches the constructor default.
        return MapCatalogPackage(
            packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
            packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
                reader),
            fileName = fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
            isOpen = isOpen ?: throw Util.missingProperty("isOpen", "isOpen", reader),
            price = price,
            packageStatus = packageStatus,
            packageVersion = packageVersion,
            maps = maps ?: emptyList()
        )
    }

    /**
     * Every field name is written in a fixed order. Whether null-valued entries appear in the
     * output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: MapCatalogPackage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("packageId")
        intAdapter.toJson(writer, value.packageId)
        writer.name("packageName")
        stringAdapter.toJson(writer, value.packageName)
        writer.name("fileName")
        stringAdapter.toJson(writer, value.fileName)
        writer.name("isOpen")
        booleanAdapter.toJson(writer, value.isOpen)
        writer.name("price")
        nullableMapOfStringPriceEntryAdapter.toJson(writer, value.price)
        writer.name("packageStatus")
        nullableStringAdapter.toJson(writer, value.packageStatus)
        writer.name("packageVersion")
        nullableIntAdapter.toJson(writer, value.packageVersion)
        writer.name("maps")
        listOfMapAdapter.toJson(writer, value.maps)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MapCatalogPackage)"
}
