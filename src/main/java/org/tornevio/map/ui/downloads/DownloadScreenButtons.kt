/*
 * Provides two back-navigation controls that share one NavHostController, and each pops the back
 * stack when clicked.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

class DownloadScreenButtons(private val navController: NavHostController) {
    @Composable
    fun OutlinedNavButton() {
        // The Back button leaves the screen and fills the width with 16dp padding on every side.
        OutlinedButton(
            onClick = { navController.popBackStack() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
        ) {
            // The label comes from a shared composable lambda, which is invoked with the button's
            // RowScope receiver.
            ComposableSingletons.DownloadScreenKt.backButtonContent(this)
        }
    }

    /**
     * Does the same pop as the outlined button, but as an icon-sized touch target with no width or
     * padding modifiers.
     */
    @Composable
    fun IconNavButton() {
        IconButton(
            onClick = {
                navController.popBackStack()
            },
            ) {
        }
    }
}
