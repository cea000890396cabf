/*
 * Holds one country name and its projects, read from JSON by its Moshi adapter.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapCatalogCountry(
    val country: String,
    val projects: List<MapCatalogProject>
)
