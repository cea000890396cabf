/*
 * Fills the area a caller's PaddingValues leave free. It shows a progress spinner while loading,
 * then either hands a present project to ProjectDetailContent or shows an error line when there is
 * none.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogProject

/**
 * Being a composable function of PaddingValues, an instance can be passed wherever such a lambda
 * is expected, with all of its state fixed at construction.
 */
internal class PresetsScreenBody(
    private val loading: Boolean,
    private val project: MapCatalogProject?,
    private val downloadsByPackageId: Map<String, CatalogDownloadStatus>,
    private val installedStore: InstalledPackageStore,
    private val onSelectPreset: (MapCatalogBundleOffer) -> Unit,
    private val onGoToMain: () -> Unit,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The caller's padding is applied first and the fixed 16dp inset on top of it, so content
        // never sits flush against the outer insets.
        Column(
            modifier = Modifier.fillMaxSize()
            .padding(padding).padding(16.dp),
        ) {
            // Loading wins over everything else, so project is ignored until loading is false.
            if (loading) {
                CircularProgressIndicator()
            } else {
                // A null project falls through the elvis to the error text, and the five data and
                // callback values are forwarded unchanged.
                project?.let { p ->
                    ProjectDetailContent(
                        project = p,
                        downloadsByPackageId = downloadsByPackageId,
                        installedStore = installedStore,
                        onSelectPreset = onSelectPreset,
                        onGoToMain = onGoToMain,
                    )
                } ?: Text("Project not found.", color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
