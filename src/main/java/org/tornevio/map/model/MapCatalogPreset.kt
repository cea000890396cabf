/*
 * Holds one catalog preset with its packages; presetSize and readableSize may be left out and take
 * defaults.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapCatalogPreset(
    val presetId: Int,
    val presetSize: Long? = null,
    val presetTitle: String,
    val presetDescription: String,
    val packages: List<MapCatalogPackage>,
    val readableSize: String = ""
)
