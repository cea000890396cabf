/*
 * A click handler that stores the negation of the captured flag under the item's id in the given
 * map. Items that are neither a MapProject nor a MapPackage are ignored.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.runtime.snapshots.SnapshotStateMap
import org.tornevio.map.model.MapPackage
import org.tornevio.map.model.MapProject

class ExpandToggle(
    private val expanded: SnapshotStateMap<Int, Boolean>,
    private val item: Any,
    private val wasExpanded: Boolean
) : () -> Unit {
    override operator fun invoke() {
                when (item) {
                    is MapProject -> expanded[item.id] = !wasExpanded
                    is MapPackage -> expanded[item.id] = !wasExpanded
                }
            }
}
