/*
 * Wraps one shared MutableState as a no-argument callback. Kinds 2 and 4 set it to true, kinds 0
 * and 3 and every other value set it to false, and kind 1 reads it as a back stack list.
 */
package org.tornevio.map

import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry

class MainActivityStateLambda(
    private val state: MutableState<Any?>,
    private val kind: Int
) : () -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            0 -> state.value = false
            1 -> {
                // Keeps only the entries handled by the composable navigator.
                val list = state.value as List<NavBackStackEntry>
                return list.filter { it.destination.navigatorName == "composable" }
            }
            2 -> state.value = true
            3 -> state.value = false
            4 -> state.value = true
            else -> state.value = false
        }
        // Every setting kind returns Unit; only kind 1 returns a computed value.
        return Unit
    }
}
