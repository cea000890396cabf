/*
 * Effect that, when the premium configuration is flagged invalid, only reads the visible package
 * count and discards it.
 */
package org.tornevio.map.ui.catalog

import kotlinx.coroutines.CoroutineScope
import org.tornevio.map.model.MapCatalogPackage

class LogInvalidPremiumConfig(
    val invalidPremiumConfig: Boolean,
    val presetId: Int,
    val visiblePackages: List<MapCatalogPackage>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (invalidPremiumConfig) {
            visiblePackages.size
        }
    }
}
