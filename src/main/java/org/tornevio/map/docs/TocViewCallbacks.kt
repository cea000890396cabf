package org.tornevio.map.docs

@Suppress("UNCHECKED_CAST")
internal class TocViewCallbacks(
    private val classId: Int,
    private val subject: Any?,
    private val argument: Any?,
) : () -> Unit {
    /**
     * Dispatches on classId and casts subject and argument per branch, so a mismatched pairing
     * throws ClassCastException.
     */
    override fun invoke() {
        when (classId) {
            // This branch backs OnOpenPage: calling it passes the stored entry to the stored
            // callback.
            0 -> {
                val onOpenPage = argument as (TocEntry) -> Unit
                val entry = subject as TocEntry
                onOpenPage(entry)
            }
        }
    }
}

/**
 * Builds the click handler for one TOC entry; invoking it calls onOpenPage(value).
 */
internal fun OnOpenPage(value: TocEntry, onOpenPage: (TocEntry) -> Unit) =
    TocViewCallbacks(0, value, onOpenPage)
