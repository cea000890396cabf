/*
 * Starts a project download when clicked. It flags the screen as downloading, clears any earlier
 * error, and passes two callbacks to downloadProjectWithProgress: tag 0 gets the byte and progress
 * state, and tag 1 gets the downloading, done and error state.
 */
package org.tornevio.map.ui.downloads

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ProjectManageScreenDownloadAction(
    private val context: Context,
    private val projectId: Int,
    private val projectFileName: String,
    private val downloading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val downloadedBytes: MutableState<Long>,
    private val totalBytes: MutableState<Long>,
    private val progress: MutableState<Float>,
    private val done: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Set before the download starts, so the next recomposition shows the progress branch
        // instead of the button.
        downloading.value = true
        errorMessage.value = null
        downloadProjectWithProgress(
            context,
            projectId,
            projectFileName,
            ProjectDownloadCallback(downloadedBytes, totalBytes, progress, 0),
            ProjectDownloadCallback(downloading, done, errorMessage, 1),
        )
    }
}
