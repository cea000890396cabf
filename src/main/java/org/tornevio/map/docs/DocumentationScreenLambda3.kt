package org.tornevio.map.docs

import android.content.Context
import androidx.compose.animation.`AnimatedContentKt$AnimatedContent$6$1$5$1$1$invoke$$inlined$onDispose$1`
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.`LazyListIntervalContent$item$2`
import androidx.compose.foundation.lazy.`LazyListIntervalContent$item$3`
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotWeakSet
import androidx.compose.ui.node.UiApplier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.`NavController$$ExternalSyntheticLambda1`
import androidx.navigation.compose.DialogNavigator
import androidx.room.`CoroutinesRoom$Companion$execute$4$1`
import java.io.File
import org.tornevio.map.FilePickerItemContent
import org.tornevio.map.model.MapPackage

// Какая именно лямбда выполняется, решается по classId.
internal class DocumentationScreenLambda3(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val classId: Int,
) : (Any?) -> Any {
    /**
     * Casts first, second, third and p1 to the types the chosen branch expects, so a wrong pairing
     * throws ClassCastException. Only branch 1 returns something other than Unit.
     */
    override fun invoke(p1: Any?): Any {
        when (classId) {
            1 -> @Suppress("UNCHECKED_CAST") run {
                val backStack = first as SnapshotStateList<NavBackStackEntry>
                val current = second as NavBackStackEntry
                val dialogNavigator = third as DialogNavigator
                p1 as DisposableEffectScope

                // The entry is added before the returned object is built, so it is already in
                // backStack while the effect is active. That object is handed the same navigator,
                // entry and list.
                backStack.add(current)
                return `AnimatedContentKt$AnimatedContent$6$1$5$1$1$invoke$$inlined$onDispose$1`(
                    dialogNavigator,
                    current,
                    backStack,
                )
            }
            0 -> @Suppress("UNCHECKED_CAST") run {
                val toc = first as List<TocEntry>
                val onOpenPage = second as (TocEntry) -> Unit
                val onBack = third as () -> Unit
                val listScope = p1 as LazyListIntervalContent

                // One item per TOC entry, without keys.
                val count = toc.size
                val contentType = TocViewItemKey(0, toc)
                val itemContent = TocViewItemContent(toc, onOpenPage)
                val itemLambda = ComposableLambdaImpl(-632812321, itemContent, true)
                val intervals: SnapshotWeakSet = listScope.intervals
                // Order matters here. The TOC interval comes first, so with three entries, indexes
                // 0–2 are entries and index 3 is the footer.
                intervals.addInterval(count, UiApplier(null, contentType, itemLambda))

                // A single trailing item holding the back button.
                val footer = TocViewContent(0, onBack)
                val footerLambda = ComposableLambdaImpl(-2040830748, footer, true)
                val footerType = `LazyListIntervalContent$item$2`(1, 0)
                val footerContent = `LazyListIntervalContent$item$3`(0, footerLambda)
                val footerItemLambda = ComposableLambdaImpl(-1010194746, footerContent, true)
                intervals.addInterval(1, UiApplier(null, footerType, footerItemLambda))

                return Unit
            }
            else -> @Suppress("UNCHECKED_CAST") run {
                val packages = first as MutableState<List<MapPackage?>>
                val mapDirs = second as Context
                val mapsDir = third as File
                val listScope = p1 as LazyListIntervalContent
                // The list is read once per call, and item content, key and content type all use
                // this same list.
                val mapList = packages.value

                val keyFactory = `NavController$$ExternalSyntheticLambda1`(14)
                val count = mapList.size
                // Map items get a key built from mapList, unlike TOC entries, which are added
                // without keys.
                val key = `CoroutinesRoom$Companion$execute$4$1`(keyFactory, 17, mapList)
                val contentType = TocViewItemKey(1, mapList)
                val itemContent = FilePickerItemContent(mapList, mapDirs, mapsDir)
                val itemLambda = ComposableLambdaImpl(-632812321, itemContent, true)
                listScope.intervals.addInterval(count, UiApplier(key, contentType, itemLambda))
                return Unit
            }
        }
    }
}
