/*
 * Reads and writes MapCatalogCountry as a JSON object. Each key is matched against a fixed options
 * table, and its value goes to a typed Moshi adapter created once in the constructor. Both fields
 * are required: a JSON null fails as soon as it is read, a missing key fails after the object
 * closes, and unknown keys are skipped.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapCatalogCountryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MapCatalogCountry>() {
    /**
     * selectName returns a position in this list, so the order must match the when branches in
     * fromJson: 0 is country, 1 is projects, and -1 is any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "country",
        "projects"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "country"
    )

    private val listOfMapCatalogProjectAdapter: JsonAdapter<List<MapCatalogProject>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java,
                MapCatalogProject::class.java),
            emptySet(),
            "projects"
        )

    override fun fromJson(reader: JsonReader): MapCatalogCountry {
        // Locals stay null until their key is read, and a repeated key overwrites the earlier
        // value.
        var country: String? = null
        var projects: List<MapCatalogProject>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country",
                    "country", reader)

                1 -> projects = listOfMapCatalogProjectAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("projects", "projects", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MapCatalogCountry(
            country = country ?: throw Util.missingProperty("country", "country", reader),
            projects = projects ?: throw Util.missingProperty("projects", "projects", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MapCatalogCountry?) {
        // Null values are rejected here, so nullable output needs this adapter wrapped with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("country")
        stringAdapter.toJson(writer, value.country)
        writer.name("projects")
        listOfMapCatalogProjectAdapter.toJson(writer, value.projects)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MapCatalogCountry)"
}
