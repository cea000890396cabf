package org.tornevio.map.docs

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt

internal class TocViewItemContent(
    private val items: List<*>,
    private val onOpenPage: (TocEntry) -> Unit,
) : (Any, Any, Any, Any) -> Unit {
    override fun invoke(p1: Any, p2: Any, p3: Any, p4: Any) {
        p1 as LazyItemScopeImpl

        p2 as Int

        p3 as ComposerImpl
        var idx = p4 as Int
        // If the caller left a flag slot unset, p1 and p2 are compared with their previous values,
        // and 4/2 or 0x20/0x10 is merged into idx.
        if ((p4 and 6 == 0)) {
            idx = p4 or if (p3.changed(p1)) 4 else 2
        }
        if ((idx and 0x30 == 0)) {
            idx = idx or if (p3.changed(p2)) 0x20 else 0x10
        }
        // Skips only when the 2 and 0x10 bits mark p1 and p2 unchanged, 0x80 is set, 0x01 is
        // clear, and the composer is skipping.
        if ((idx and 0x93 != 0x92 || !p3.skipping)) {
            // Throws if p2 is out of range or the item is not a TocEntry.
            val entry = items[p2] as TocEntry
            p3.startReplaceGroup(2054127555)
            p3.startReplaceGroup(1036094490)
            // Remembered click handler, recreated when the callback or the entry changes.
            val changed = p3.changed(onOpenPage) or p3.changed(entry)
            var onClick = p3.rememberedValue()
            if (changed || onClick == Composer.Empty) {
                onClick = OnOpenPage(entry, onOpenPage)
                p3.updateRememberedValue(onClick)
            }
            p3.end(false)
            // The button fills the width and is labelled with the entry title through
            // TocViewContent branch 2.
            CardKt.Button(
                onClick as () -> Any, SizeKt.FillWholeMaxWidth, false, null, ButtonDefaults.buttonColors(p3), null,
                null, null, null,
                ThreadMap_jvmKt.rememberComposableLambda(1197798672, TocViewContent(2, entry), p3),
                p3, 805306416, 492,
            )
            p3.end(false)
        } else {
            p3.skipToGroupEnd()
        }
        return Unit
    }
}
