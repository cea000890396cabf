package org.tornevio.map.docs

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory that creates a [DocsViewModel] backed by a [DocRepository] for the given context.
 */
class DocsViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    /**
     * Every request yields a DocsViewModel with a new DocRepository, whatever class c names.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(c: Class<T>): T {
        return DocsViewModel(DocRepository(context)) as T
    }
}
