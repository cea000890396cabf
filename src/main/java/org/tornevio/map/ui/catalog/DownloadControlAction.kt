/*
 * Maps a resume, pause or cancel button to the DownloadViewModel call for one package's id.
 */
package org.tornevio.map.ui.catalog

import org.tornevio.map.model.MapCatalogPackage
import org.tornevio.map.ui.downloads.DownloadViewModel

internal enum class DownloadControlAction { Resume, Pause, Cancel }

internal fun downloadControlAction(
    action: DownloadControlAction,
    downloadViewModel: DownloadViewModel,
    mcp: MapCatalogPackage
): () -> Unit {
    // The package id is read from the captured package only when the lambda runs. The when covers
    // all three actions.
    return {
        val packageId = mcp.packageId
        when (action) {
            DownloadControlAction.Resume -> downloadViewModel.resumeDownload(packageId)
            DownloadControlAction.Pause -> downloadViewModel.pauseDownload(packageId)
            DownloadControlAction.Cancel -> downloadViewModel.cancelDownload(packageId)
        }
    }
}
