/*
 * Holds one catalog project with its presets; only projectDescription has a default, the empty
 * string.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapCatalogProject(
    val projectId: Int,
    val projectName: String,
    val projectDescription: String = "",
    val projectVersion: Int,
    val presets: List<MapCatalogPreset>
)
