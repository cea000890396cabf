package org.tornevio.map.model

import com.squareup.moshi.JsonClass

/**
 * Represents a price entry.
 *
 * @param currency The currency code for this entry (e.g. "SEK").
 * @param price_minor The price amount in minor units (e.g. cents, öre).
 * @param product_id The optional product ID.
 */
@JsonClass(generateAdapter = true)
data class PriceEntry(
    val currency: String,
    val price_minor: Int,
    val product_id: String? = null
)
