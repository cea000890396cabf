/*
 * Suspending effect that fetches a project's file name through the download view model and
 * publishes it to Compose state.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.tornevio.map.ui.downloads.DownloadViewModel

class LoadProjectFileName(
    val downloadViewModel: DownloadViewModel,
    val projectId: Int,
    val projectFileName: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The call suspends until the name is ready; assigning the result, which can be null,
        // makes readers of projectFileName recompose.
        projectFileName.value = downloadViewModel.getProjectFileName(projectId)
    }
}
