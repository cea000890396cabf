package org.tornevio.map.docs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DocsViewModel(private val repo: DocRepository) : ViewModel() {

    private val _state = MutableStateFlow<DocUiState>(DocUiState.Loading)
    val state: StateFlow<DocUiState> = _state.asStateFlow()

    // Language used when querying the table of contents.
    private val currentLang: String = "en"

    // The latest fetch; a new one cancels it, so an older, slower fetch can't overwrite the state.
    private var job: Job? = null

    fun loadToc() {
        // Set before the fetch starts; viewModelScope cancels the fetch when the ViewModel is
        // cleared.
        _state.value = DocUiState.Loading
        job?.cancel()
        job = viewModelScope.launch {
            val toc = repo.tableOfContents(currentLang)
            _state.value = DocUiState.Toc(toc)
        }
    }

    /**
     * Unlike loadToc, this emits no Loading state, so the current screen stays shown until the
     * page arrives.
     */
    fun loadPage(entry: TocEntry) {
        job?.cancel()
        job = viewModelScope.launch {
            val page = repo.page(entry.pageLangId)
            _state.value = DocUiState.Page(entry.title, page)
        }
    }
}
