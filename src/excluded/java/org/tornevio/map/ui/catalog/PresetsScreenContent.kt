/*
 * Wraps PresetsScreen as a no-argument composable object. It holds the project, loading flag,
 * download map, store and three callbacks, and passes them through on each composition.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.Composable

import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogProject

internal class PresetsScreenContent(
    private val project: MapCatalogProject?,
    private val loading: Boolean,
    private val downloadsByPackageId: Map<String, CatalogDownloadStatus>,
    private val installedStore: InstalledPackageStore,
    private val onSelectPreset: (MapCatalogBundleOffer) -> Unit,
    private val onBack: () -> Unit,
    private val onGoToMain: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // All seven constructor values go straight to PresetsScreen by name, unchanged, so their
        // meaning is set there.
        PresetsScreen(
            project = project,
            loading = loading,
            downloadsByPackageId = downloadsByPackageId,
            installedStore = installedStore,
            onSelectPreset = onSelectPreset,
            onBack = onBack,
            onGoToMain = onGoToMain,
        )
    }
}
