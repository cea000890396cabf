/*
 * Supplies the table-of-contents content for a LazyColumn as a reusable function object. For kind
 * 0 it adds one item per TOC entry followed by a single footer item, and any other kind adds
 * nothing. The three untyped slots must follow TocView's order: entry list, entry callback, footer
 * callback.
 */
package org.tornevio.map.docs

import androidx.compose.foundation.lazy.LazyListScope

// classId decides which lambda runs.
internal class TocListContent(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val classId: Int,
) : (LazyListScope) -> Unit {
    /**
     * Casts first, second and third to the types the chosen branch expects, so a wrong pairing
     * throws ClassCastException.
     */
    override fun invoke(scope: LazyListScope) {
        when (classId) {
            0 -> @Suppress("UNCHECKED_CAST") run {
                val toc = first as List<TocEntry>
                val onOpenPage = second as (TocEntry) -> Unit
                val onBack = third as () -> Unit

                // One item per TOC entry, without keys.
                val count = toc.size
                // One shared content type for all entry rows lets LazyColumn reuse their
                // compositions among themselves.
                val contentType = TocViewItemKey(0, toc)
                val itemContent = TocViewItemContent(toc, onOpenPage)
                // Order matters here. The TOC interval comes first, so with three entries, indexes
                // 0–2 are entries and index 3 is the footer.
                scope.items(count, contentType = contentType) { itemContent(this, it) }

                // A single trailing item holding the back button.
                val footer = TocViewContent(0, onBack)
                scope.item { footer() }
            }
        }
    }
}
