/*
 * Holds one map package as Moshi parses it, plus local flags. It derives isOnServer from the sign
 * of id, and a price text through getDisplayPriceText.
 */
package org.tornevio.map.model

import com.squareup.moshi.JsonClass

/**
 * A map package of a project, parsed from JSON. The fields after price are local state that the
 * view model fills in; they are not read from JSON.
 */
@JsonClass(generateAdapter = true)
data class MapPackage(
  val id: Int,
  val name: String,
  val isOpen: Boolean,
  val status: String?,
  val version: Int?,
  val fileName: String,
  val maps: List<Map>,
  val price: kotlin.collections.Map<String, PriceEntry> = emptyMap(),
  val isInstalled: Boolean = false,
  val isOwned: Boolean = false,
  val playPriceText: String? = null,
  val isImported: Boolean = false,
  val isInProject: Boolean = false,
  val localTitle: String? = null
) {
  /** Packages that only exist locally get a negative id from the view model. */
  val isOnServer: Boolean get() = id >= 0

  /**
   * Returns localTitle unchanged, so it is null unless a local title was set.
   */
  val projectDisplayName: String? get() = localTitle
}

/**
 * Computed again on each access; the value is not cached.
 */
val MapPackage.displayPriceText: String? get() = getDisplayPriceText()
