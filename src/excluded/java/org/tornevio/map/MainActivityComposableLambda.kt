/*
 * Turns one kind code and three captured values into a single (Any?, Any?) callback. Kinds 0, 1,
 * 3, 4 and any other value each call a composable, taking the Composer from the first argument.
 * Kind 2 instead reads a Float from the first argument and launches a seek. The second argument is
 * never read. Every branch casts the captured values, so if the stored types do not match the
 * kind, the call fails with a ClassCastException at invoke time, not at construction.
 */
package org.tornevio.map

import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.updateChangedFlags
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.LocalOwnersProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.tornevio.map.docs.DocPageView
import org.tornevio.map.docs.TocView
import org.tornevio.map.model.MapPackage

class MainActivityComposableLambda(
    private val kind: Int,
    private val f0: Any?,
    private val f1: Any?,
    private val f2: Any?
) : (Any?, Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        // Kinds 3 and 4 pass f2 before f1, so the order at the call differs from the order in
        // storage. Any kind outside 0 to 4, including negative values, reaches DeleteDialog.
        when (kind) {
            0 -> FilePickerScreen(
                f0 as File,
                f1 as () -> Unit,
                f2 as () -> Unit,
                p1 as Composer,
                updateChangedFlags(1)
            )
            1 -> (f0 as NavBackStackEntry).LocalOwnersProvider(
                f1 as SaveableStateHolder,
                f2 as @Composable () -> Unit,
                p1 as Composer,
                updateChangedFlags(385)
            )
            // Seeks the transition to the reported fraction in a new coroutine.
            2 -> {
                val fraction = p1 as Float
                val entry = f2 as NavBackStackEntry
                // Only the SeekableTransitionState class is checked by this cast; its type
                // parameter is not.
                val state = f1 as SeekableTransitionState<NavBackStackEntry>
                (f0 as CoroutineScope).launch { state.seekTo(fraction, entry) }
            }
            3 -> DocPageView(
                f0 as String,
                f2 as List<Nothing>,
                f1 as () -> Unit,
                p1 as Composer,
                updateChangedFlags(1)
            )
            4 -> TocView(
                f0 as List<Nothing>,
                f2 as (Any?) -> Unit,
                f1 as () -> Unit,
                p1 as Composer,
                updateChangedFlags(1)
            )
            else -> DeleteDialog(
                f0 as MapPackage,
                f1 as () -> Unit,
                f2 as () -> Unit,
                p1 as Composer,
                updateChangedFlags(49)
            )
        }
    }
}
