/*
 * Composable content for an animated visibility block: a centered column of three buttons. Open
 * Map runs the supplied continue action. License Information sets the shared infoVisible flag to
 * true, and this class only ever raises that flag, never lowers it. Privacy Policy runs
 * LeaveAppAction with the context and code 2, creating the action fresh on each click.
 */
package org.tornevio.map

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

class WelcomeScreenButtons(
    private val onContinue: () -> Unit,
    private val context: Context,
    private val infoVisible: MutableState<Boolean>
) : @Composable (AnimatedVisibilityScope) -> Unit {

    /**
     * The AnimatedVisibilityScope receiver is not used, so the buttons add no enter or exit
     * animation of their own.
     */
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Button(
                onClick = onContinue,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) { Text("Open Map") }
            TextButton(onClick = { infoVisible.value = true }) { Text("License Information") }
            TextButton(onClick = { LeaveAppAction(context, 2)() }) {
                Text("Privacy Policy")
            }
        }
    }
}
