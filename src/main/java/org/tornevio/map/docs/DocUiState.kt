/*
 * Documentation screen states: loading, table of contents, or a titled page.
 */
package org.tornevio.map.docs

sealed interface DocUiState {
    object Loading : DocUiState
    data class Toc(val entries: List<TocEntry>) : DocUiState
    data class Page(val title: String, val rows: List<DocRow>) : DocUiState
}
