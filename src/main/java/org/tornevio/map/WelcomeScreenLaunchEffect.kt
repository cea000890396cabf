/*
 * Suspend effect that sets showContent to true when it runs; the scope argument is unused.
 */
package org.tornevio.map

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class WelcomeScreenLaunchEffect(
    private val showContent: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        showContent.value = true
    }
}
