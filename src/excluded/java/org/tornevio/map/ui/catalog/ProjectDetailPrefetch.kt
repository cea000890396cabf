/*
 * Asks the download view model to set up installed fallback data for one project, and does nothing
 * when there is no view model.
 */
package org.tornevio.map.ui.catalog

import org.tornevio.map.model.MapCatalogProject
import org.tornevio.map.ui.downloads.DownloadViewModel

suspend fun prefetchProject(downloadViewModel: DownloadViewModel?, project: MapCatalogProject) {
	if (downloadViewModel != null) {
		downloadViewModel.ensureInstalledFallbackFor(listOf(project))
	}
}
