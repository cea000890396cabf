/*
 * Holds one catalog package's id, names, open flag, optional price map, status and version, plus
 * its maps, which are empty by default.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapCatalogPackage(
    val packageId: Int,
    val packageName: String,
    val fileName: String,
    val isOpen: Boolean,
    val price: kotlin.collections.Map<String, PriceEntry>?,
    val packageStatus: String?,
    val packageVersion: Int?,
    val maps: List<org.tornevio.map.model.Map> = emptyList(),
)
