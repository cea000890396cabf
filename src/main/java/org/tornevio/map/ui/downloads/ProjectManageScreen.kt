/*
 * Hosts a project download in a Scaffold. The top bar holds a back button and a title from
 * WelcomeScreenDialogContent, and ProjectManageScreenContent provides the body. All six state
 * holders are created here and handed down, so their values last only while this screen stays
 * composed.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import org.tornevio.map.WelcomeScreenDialogContent

/** Downloads a project's file; back on the Downloads screen the list reloads and shows it installed. */
@Composable
fun ProjectManageScreen(name: String, fileName: String, id: Int, navController: NavHostController) {
    val context = LocalContext.current
    // done, downloading, progress and the two byte counts start at false, false, 0f, 0L and 0L.
    val done = remember { mutableStateOf(false) }
    val downloading = remember { mutableStateOf(false) }
    val progress = remember { mutableStateOf(0f) }
    val downloadedBytes = remember { mutableStateOf(0L) }
    val totalBytes = remember { mutableStateOf(0L) }
    // Null means there is no error to show.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    Scaffold(topBar = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Back pops one destination.
            IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletons.ProjectManageScreenKt.backIcon)
            WelcomeScreenDialogContent(2, name)()
        }
    }) {
        // The Scaffold's padding values are passed on to the content.
        ProjectManageScreenContent(navController, context, id, fileName, done, downloading, progress, downloadedBytes, totalBytes, errorMessage)(it)
    }
}
