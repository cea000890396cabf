/*
 * Converts MapCatalogPreset to and from JSON objects with Moshi, handing each field to a per-type
 * adapter taken from the Moshi instance at construction. Reading matches keys against a fixed
 * options table and collects values into nullable locals. A bit mask records which of the
 * defaulted properties, presetSize and readableSize, actually appeared. When both appeared the
 * primary constructor is called directly; otherwise a reflective constructor that applies Kotlin
 * defaults is looked up once, cached and invoked with the mask.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MapCatalogPresetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapCatalogPreset>() {
    /**
     * The key order here fixes the indices selectName returns, so the when branches in fromJson
     * must stay in step with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "presetId",
        "presetSize",
        "presetTitle",
        "presetDescription",
        "packages",
        "readableSize",
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        java.lang.Integer.TYPE,
        emptySet(),
        "presetId"
    )
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "presetSize"
    )
    /**
     * presetTitle, presetDescription and readableSize all read through this one String adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "presetTitle"
    )
    private val listOfMapCatalogPackageAdapter: JsonAdapter<List<MapCatalogPackage>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, MapCatalogPackage::class.java),
        emptySet(),
        "packages"
    )

    @Volatile
    private var constructorRef: Constructor<MapCatalogPreset>? = null

    /**
     * Absent required keys raise missingProperty, explicit nulls for non-null properties raise
     * unexpectedNull, and unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): MapCatalogPreset {
        var constructorRef: Constructor<MapCatalogPreset>
        reader.beginObject()
        // All bits start set, meaning every defaulted parameter takes its default; a bit is
        // cleared once its property is read, bit 1 for presetSize and bit 5 for readableSize,
        // matching their parameter positions.
        var mask1 = -1
        var presetId: Int? = null
        var presetSize: Long? = null
        var presetTitle: String? = null
        var presetDescription: String? = null
        var packages: List<MapCatalogPackage>? = null
        var readableSize: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> presetId = intAdapter
                    .fromJson(reader)
                    ?: throw Util.unexpectedNull("presetId", "presetId", reader)

                1 -> {
                    presetSize = nullableLongAdapter.fromJson(reader)
                    // Cleared even for an explicit JSON null, which then stays null; that matches
                    // the declared default anyway.
                    mask1 = mask1 and 2.inv()
                }

                2 -> presetTitle = stringAdapter
                    .fromJson(reader)
                    ?: throw Util.unexpectedNull("presetTitle", "presetTitle", reader)

                3 -> presetDescription = stringAdapter
                    .fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "presetDescription",
                        "presetDescription",
                        reader
                    )

                4 -> packages = listOfMapCatalogPackageAdapter
                    .fromJson(reader)
                    ?: throw Util.unexpectedNull("packages", "packages", reader)

                5 -> {
                    readableSize = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("readableSize", "readableSize", reader)
                    mask1 = mask1 and 0x20.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -35 is -1 with bits 1 and 5 (0x22) cleared, so this path runs only when both defaulted
        // properties were present. Example: an object lacking readableSize leaves mask1 at -3 and
        // takes the else branch.
        if (mask1 == -35) {
            val presetIdVal: Int = presetId
                ?: throw Util.missingProperty("presetId", "presetId", reader)

            val presetTitleVal: String = presetTitle
                ?: throw Util.missingProperty("presetTitle", "presetTitle", reader)

            val presetDescVal: String = presetDescription
                ?: throw Util.missingProperty("presetDescription", "presetDescription", reader)

            val packagesList: List<MapCatalogPackage> = packages
                ?: throw Util.missingProperty("packages", "packages", reader)

            // Bit 5 is clear only after a non-null read, so readableSize is set and the cast below
            // holds.
            return MapCatalogPreset(
                presetId = presetIdVal,
                presetSize = presetSize,
                presetTitle = presetTitleVal,
                presetDescription = presetDescVal,
                packages = packagesList,
                readableSize = readableSize as String
            )
        } else {
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // Kotlin's default-arguments constructor takes the six properties, then the int
                // mask, then a DefaultConstructorMarker; set mask bits make it substitute
                // defaults, so a null readableSize passed with bit 5 set becomes the empty string.
                localConstructorRef = MapCatalogPreset::class.java.getDeclaredConstructor(
                    java.lang.Integer.TYPE,
                    Long::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    java.lang.Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructorRef
                constructorRef = localConstructorRef
            } else {
                constructorRef = localConstructorRef
            }

            // Required values are still checked here; only presetSize and readableSize may be
            // absent.
            return constructorRef.newInstance(
                presetId
                    ?: throw Util.missingProperty("presetId", "presetId", reader),
                presetSize,
                presetTitle
                    ?: throw Util.missingProperty("presetTitle", "presetTitle", reader),
                presetDescription
                    ?: throw Util.missingProperty("presetDescription", "presetDescription", reader),
                packages
                    ?: throw Util.missingProperty("packages", "packages", reader),
                readableSize,
                mask1,
                null
            )
        }
    }

    /**
     * Null input is refused, so nullable output needs a nullSafe wrapper; keys are written in the
     * same order as options.
     */
    override fun toJson(writer: JsonWriter, value_: MapCatalogPreset?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("presetId")
        intAdapter.toJson(writer, value_.presetId)
        writer.name("presetSize")
        nullableLongAdapter.toJson(writer, value_.presetSize)
        writer.name("presetTitle")
        stringAdapter.toJson(writer, value_.presetTitle)
        writer.name("presetDescription")
        stringAdapter.toJson(writer, value_.presetDescription)
        writer.name("packages")
        listOfMapCatalogPackageAdapter.toJson(writer, value_.packages)
        writer.name("readableSize")
        stringAdapter.toJson(writer, value_.readableSize)
        writer.endObject()
    }

    /**
     * Fixed label for this adapter; 38 is exactly the length of the appended text.
     */
    override fun toString(): String {
        return buildString(38) { append("GeneratedJsonAdapter(MapCatalogPreset)") }
    }
}
