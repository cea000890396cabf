/*
 * Fetches the project's file name from the download view model into a Compose state.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.MutableState
import org.tornevio.map.model.MapCatalogProject
import org.tornevio.map.ui.downloads.DownloadViewModel

suspend fun loadProjectFileName(
	downloadViewModel: DownloadViewModel?,
	project: MapCatalogProject,
	projectFileName: MutableState<String?>
) {
	// With no view model the state is set to null, which clears any earlier name.
	projectFileName.value = downloadViewModel?.getProjectFileName(project.projectId)
}
