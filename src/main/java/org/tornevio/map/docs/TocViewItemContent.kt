package org.tornevio.map.docs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class TocViewItemContent(
    private val items: List<*>,
    private val onOpenPage: (TocEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is out of range or the item is not a TocEntry.
        val entry = items[index] as TocEntry
        // Remembered click handler, recreated when the callback or the entry changes.
        val onClick = remember(onOpenPage, entry) { OnOpenPage(entry, onOpenPage) }
        // The button fills the width and is labelled with the entry title through
        // TocViewContent branch 2.
        Button(onClick, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors()) {
            TocViewContent(2, entry)()
        }
    }
}
