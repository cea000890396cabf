/*
 * Lays out the file picker. When no project files are known it shows instructions; otherwise it
 * shows a lazy list of clickable file cards. Below that come the Refresh, Handle Downloads, More
 * Information and Close App controls. The file list lives in the caller's MutableState, so reading
 * it here subscribes the layout to changes, and writing it on Refresh recomposes the screen. Each
 * card is built by FilePickerItemContent from the same list, context and project directory.
 */
package org.tornevio.map

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File

@Composable
fun FilePickerScreenContent(
    allFiles: MutableState<List<File>>,
    context: Context,
    projDir: File,
    onOpenDocs: () -> Unit,
    onOpenDownloads: () -> Unit,
    innerPadding: PaddingValues
) {
    Column(
        modifier = Modifier
            .padding(innerPadding)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty list shows the instructions instead of the list, whether no files exist or the
        // listing failed.
        if (allFiles.value.isEmpty()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    "No projects downloaded yet",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    "To get started:",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    "Go to Handle Downloads and download a map project and one or more map packages.",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // Weight with fill set to false lets the list shrink to its content but keeps it from
            // pushing the buttons below it out of the Column.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.weight(1f, fill = false)
            ) {
                // The list is read once per run of the item builder, so the item count and each
                // item lookup use the same snapshot.
                val files = allFiles.value
                items(count = files.size) { FilePickerItemContent(files, context, projDir)(this, it) }
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = {
                    // Reload the project files from the project directory.
                    allFiles.value = projDir.listFiles(ProjectFileFilter(1))?.toList() ?: emptyList()
                }
            ) { Text("Refresh") }
            OutlinedButton(onClick = onOpenDownloads) { Text("Handle Downloads") }
        }
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedButton(
            onClick = onOpenDocs,
            modifier = Modifier.fillMaxWidth()
        ) { Text("More Information") }
        Spacer(modifier = Modifier.height(32.dp))
        Text(
            "Close App",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .clickable(onClick = { LeaveAppAction(context, 0)() }),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
