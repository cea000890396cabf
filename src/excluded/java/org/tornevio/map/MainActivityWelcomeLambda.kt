/*
 * Wraps a zero-argument action as a composable callback: kind 0 shows WelcomeScreen and any other
 * kind shows MissingPackageContent, both with the same action, while the changed argument goes
 * unused.
 */
package org.tornevio.map

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class MainActivityWelcomeLambda(
    private val kind: Int,
    private val onAction: () -> Unit
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> WelcomeScreen(onAction, composer, updateChangedFlags(1))
            else -> MissingPackageContent(onAction, composer, updateChangedFlags(1))
        }
    }
}
