package org.tornevio.map.model

import com.squareup.moshi.JsonClass

/** A single map inside a package. */
@JsonClass(generateAdapter = true)
data class Map(
  val name: String
)
