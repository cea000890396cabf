/*
 * Classifies catalog packages: visible when open or priced, free only when open and unpriced.
 */
package org.tornevio.map.model

val MapCatalogPackage.isFree: Boolean
    get() = price == null && isOpen

val MapCatalogPackage.isPremium: Boolean
    get() = price != null

internal val MapCatalogPackage.isVisible: Boolean
    get() = isOpen || price != null

fun MapCatalogPreset.visiblePackages(): List<MapCatalogPackage> =
    packages.filter { it.isVisible }
