/*
 * Turns a row action into a view-model call. The entity's packageId is parsed as an Int, and a
 * non-numeric id does nothing. Kind 0 pauses, 1 resumes, and any other value cancels.
 */
package org.tornevio.map.ui.downloads

import org.tornevio.map.download.DownloadEntity

class DownloadEntityAction(
    private val viewModel: DownloadViewModel,
    private val kind: Int
) : (DownloadEntity) -> Unit {
    override operator fun invoke(entity: DownloadEntity) {
        val downloadId = entity.packageId.toIntOrNull() ?: return
        when (kind) {
            0 -> viewModel.pauseDownload(downloadId)
            1 -> viewModel.resumeDownload(downloadId)
            else -> viewModel.cancelDownload(downloadId)
        }
    }
}
