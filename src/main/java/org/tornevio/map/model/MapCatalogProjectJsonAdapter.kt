/*
 * Converts MapCatalogProject to and from JSON with Moshi, reading nested presets through a list
 * adapter for MapCatalogPreset. fromJson gathers each key into a nullable local and clears bit 2
 * of a mask when projectDescription appears, the only property with a default. With that bit
 * cleared it calls the primary constructor; otherwise it uses a cached reflective defaults
 * constructor, so a missing description becomes the empty string. toJson writes the five
 * properties in declaration order.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MapCatalogProjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapCatalogProject>() {
    /**
     * selectName returns indices 0 to 4 in this order; projectDescription is index 2 and also
     * parameter 2, the bit used in the mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "projectId",
        "projectName",
        "projectDescription",
        "projectVersion",
        "presets",
    )
    /**
     * Shared by projectId and projectVersion.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        java.lang.Integer.TYPE,
        emptySet(),
        "projectId"
    )
    /**
     * Shared by projectName and projectDescription.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "projectName"
    )
    /**
     * Each preset element is parsed by whatever adapter Moshi provides for MapCatalogPreset.
     */
    private val listOfMapCatalogPresetAdapter: JsonAdapter<List<MapCatalogPreset>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, MapCatalogPreset::class.java),
        emptySet(),
        "presets"
    )

    /**
     * Filled on the first object that lacks projectDescription and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<MapCatalogProject>? = null

    override fun fromJson(reader: JsonReader): MapCatalogProject {
        var constructorRef: Constructor<MapCatalogProject>
        reader.beginObject()
        var projectId: Int? = null
        var projectName: String? = null
        var projectDescription: String? = null
        var projectVersion: Int? = null
        var presets: List<MapCatalogPreset>? = null
        // Starts as all ones; only bit 2 is ever cleared, so the value ends as either -1 or -5.
        var mask1 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> projectId = intAdapter
                    .fromJson(reader)
                    ?: throw Util.unexpectedNull("projectId", "projectId", reader)

                1 -> projectName = stringAdapter
                    .fromJson(reader)
                    ?: throw Util.unexpectedNull("projectName", "projectName", reader)

                // An explicit JSON null here throws rather than falling back to the empty-string
                // default.
                2 -> {
                    projectDescription = stringAdapter
                        .fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "projectDescription",
                            "projectDescription",
                            reader
                        )
                    mask1 = mask1 and 4.inv()
                }

                3 -> projectVersion = intAdapter
                    .fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "projectVersion",
                        "projectVersion",
                        reader
                    )

                4 -> presets = listOfMapCatalogPresetAdapter
                    .fromJson(reader)
                    ?: throw Util.unexpectedNull("presets", "presets", reader)

                -1 -> {
                    // Unknown keys are consumed together with their values so parsing resumes at
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -5 means projectDescription was read through a non-null check, so the cast below holds
        // and no default is needed.
        if (mask1 == -5) {
            return MapCatalogProject(
                projectId = projectId
                    ?: throw Util.missingProperty(
                        "projectId",
                        "projectId",
                        reader
                    ),
                projectName = projectName
                    ?: throw Util.missingProperty(
                        "projectName",
                        "projectName",
                        reader
                    ),
                projectDescription = projectDescription as String,
                projectVersion = projectVersion
                    ?: throw Util.missingProperty(
                        "projectVersion",
                        "projectVersion",
                        reader
                    ),
                presets = presets
                    ?: throw Util.missingProperty(
                        "presets",
                        "presets",
                        reader
                    )
            )
        } else {
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // The parameters are the five properties, the int mask, then the marker; with mask
                // -1 bit 2 is set and the null projectDescription argument is replaced by the
                // default.
                localConstructorRef = MapCatalogProject::class.java.getDeclaredConstructor(
                    java.lang.Integer.TYPE,
                    String::class.java,
                    String::class.java,
                    java.lang.Integer.TYPE,
                    List::class.java,
                    java.lang.Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                // Stored so later calls skip getDeclaredConstructor.
                this.constructorRef = localConstructorRef
                constructorRef = localConstructorRef
            } else {
                constructorRef = localConstructorRef
            }

            // A missing projectId, projectName, projectVersion or presets still fails here even
            // though the description may be absent.
            return constructorRef.newInstance(
                projectId ?: throw Util
                    .missingProperty(
                        "projectId",
                        "projectId",
                        reader
                    ),
                projectName ?: throw Util
                    .missingProperty(
                        "projectName",
                        "projectName",
                        reader
                    ),
                projectDescription,
                projectVersion
                    ?: throw Util
                        .missingProperty(
                            "projectVersion",
                            "projectVersion",
                            reader
                        ),
                presets
                    ?: throw Util
                        .missingProperty(
                            "presets",
                            "presets",
                            reader
                        ),
                mask1,
                null
            )
        }
    }

    /**
     * Null values are refused; callers needing null output must wrap the adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: MapCatalogProject?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the order options lists them, and presets are nested through the
        // list adapter.
        writer.beginObject()
        writer.name("projectId")
        intAdapter.toJson(writer, value_.projectId)
        writer.name("projectName")
        stringAdapter.toJson(writer, value_.projectName)
        writer.name("projectDescription")
        stringAdapter.toJson(writer, value_.projectDescription)
        writer.name("projectVersion")
        intAdapter.toJson(writer, value_.projectVersion)
        writer.name("presets")
        listOfMapCatalogPresetAdapter.toJson(writer, value_.presets)
        writer.endObject()
    }

    /**
     * Label length 39 matches the appended text exactly.
     */
    override fun toString(): String {
        return buildString(39) { append("GeneratedJsonAdapter(MapCatalogProject)") }
    }
}
