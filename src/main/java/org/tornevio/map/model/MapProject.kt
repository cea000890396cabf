package org.tornevio.map.model

import com.squareup.moshi.JsonClass

/**
 * Represents a single Map Project parsed from JSON.
 */
@JsonClass(generateAdapter = true)
data class MapProject(
  val id: Int,
  val name: String,
  val version: Int,
  val fileName: String,
  val packages: List<MapPackage>
)
