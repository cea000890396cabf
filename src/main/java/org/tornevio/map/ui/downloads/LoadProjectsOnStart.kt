/*
 * A suspend call that loads projects through the view model, and it must be run from a coroutine.
 */
package org.tornevio.map.ui.downloads

class LoadProjectsOnStart(private val viewModel: DownloadViewModel) {
    suspend operator fun invoke() {
        viewModel.loadProjects()
    }
}
