/*
 * Shows the project files found directly in rootDirectory, handing the list, the context and both
 * navigation callbacks to FilePickerScreenContent inside a Scaffold.
 */
package org.tornevio.map

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.io.File

@Composable
fun FilePickerScreen(rootDirectory: File, onOpenDocs: () -> Unit, onOpenDownloads: () -> Unit) {
    val context = LocalContext.current
    val allFiles = remember(rootDirectory) {
        // listFiles gives null when the folder cannot be listed, and that becomes an empty list.
        mutableStateOf(rootDirectory.listFiles(ProjectFileFilter(0))?.toList() ?: emptyList())
    }
    Scaffold { FilePickerScreenContent(allFiles, context, rootDirectory, onOpenDocs, onOpenDownloads, it) }
}
