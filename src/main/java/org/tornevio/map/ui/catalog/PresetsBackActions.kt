/*
 * Maps an integer variant to one of a few back-style controls. Every branch calls onBack when
 * tapped, and the variants differ only in how the control looks.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

// Shared body for the back buttons, a top bar and text buttons of several screens, picked by variant.
internal class PresetsBackActions(
    private val onBack: () -> Unit,
    private val variant: Int,
) : @Composable () -> Unit {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        // Variants 0, 1, 3 and 4 give the same arrow icon button, and different numbers exist only
        // so callers can name distinct uses.
        when (variant) {
            0 -> IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") }
            1 -> IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") }
            // Variant 2 draws a whole app bar titled "Countries". Its navigation icon reuses this
            // class with variant 1, so it recurses exactly once into the icon button branch.
            2 -> TopAppBar(
                title = { Text("Countries") },
                navigationIcon = { PresetsBackActions(onBack, 1)() },
            )
            3 -> IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") }
            4 -> IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") }
            // Any value other than 0 to 5, negative ones included, falls to the "Cancel" text
            // button.
            5 -> TextButton(onClick = onBack) { Text("OK") }
            else -> TextButton(onClick = onBack) { Text("Cancel") }
        }
    }
}
