/*
 * Builds DownloadViewModel on request from the ViewModel framework. Every instance it creates gets
 * the same context, repository, downloader and billing provider.
 */
package org.tornevio.map.ui.downloads

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.tornevio.map.data.Repository
import org.tornevio.map.download.TornevioDownloader

class DownloadViewModelFactory(
    private val appContext: Context,
    private val repository: Repository,
    private val downloader: TornevioDownloader,
    private val billingInfoProvider: BillingInfoProvider
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts DownloadViewModel or any of its supertypes, which is what makes the
        // unchecked cast below hold.
        if (!modelClass.isAssignableFrom(DownloadViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return DownloadViewModel(appContext, repository, downloader, billingInfoProvider) as T
    }
}
