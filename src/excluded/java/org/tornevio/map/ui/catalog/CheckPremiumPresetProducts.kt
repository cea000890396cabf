/*
 * Suspending function object that keeps a preset's premium flag, catalog view model and product
 * ids, and whose invoke returns without using them.
 */
package org.tornevio.map.ui.catalog

import kotlinx.coroutines.CoroutineScope

class CheckPremiumPresetProducts(
    val isPremiumPreset: Boolean,
    val catalogViewModel: MapCatalogViewModel,
    val playProductIdsForPreset: List<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
    }
}
