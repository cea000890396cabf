/*
 * Composable slot content chosen by kind from one untyped state value. Kind 0 is an OK button that
 * sets a Boolean MutableState to false. Kind 1 is the delete confirmation string filled with the
 * package name. Any other kind is the project title string filled with the state cast to String.
 */
package org.tornevio.map

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.tornevio.map.model.MapPackage
import org.tornevio.map.stripe.R

class WelcomeScreenDialogContent(
    private val kind: Int,
    private val state: Any?
) : @Composable () -> Unit {

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() {
        when (kind) {
            // The OK click only lowers the flag; whether anything closes depends on the code that
            // reads this state.
            0 -> Button(
                onClick = { (state as MutableState<Boolean>).value = false },
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) { Text("OK") }
            1 -> Text(
                stringResource(
                    R.string.dialog_confirm_delete_message,
                    (state as MapPackage).name
                )
            )
            else -> Text(stringResource(R.string.title_project, state as String))
        }
    }
}
