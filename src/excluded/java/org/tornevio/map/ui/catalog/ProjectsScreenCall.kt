/*
 * Wraps a call to ProjectsScreen as a composable lambda object: the constructor captures the
 * country name, country, loading flag, download map, store and four callbacks, and invoke forwards
 * them positionally each time it runs. The argument order must match ProjectsScreen's parameters,
 * since swapping the two project callbacks or the two no-argument callbacks would still compile.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.Composable
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogCountry
import org.tornevio.map.model.MapCatalogPreset
import org.tornevio.map.model.MapCatalogProject

internal open class ProjectsScreenCall(
    private val countryName: String,
    private val country: MapCatalogCountry?,
    private val loading: Boolean,
    private val downloadsByPackageId: Map<String, Float>,
    private val installedStore: InstalledPackageStore,
    private val onSelectProject: (MapCatalogProject) -> Unit,
    private val onSelectPreset: (MapCatalogProject, MapCatalogPreset) -> Unit,
    private val onBack: () -> Unit,
    private val onGoToMain: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ProjectsScreen(
            countryName,
            country,
            loading,
            downloadsByPackageId,
            installedStore,
            onSelectProject,
            onSelectPreset,
            onBack,
            onGoToMain,
        )
    }
}
