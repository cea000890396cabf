/*
 * Renders one row of a lazy list of project files as a full-width clickable card showing the file
 * name. A click hands the file and project directory to FilePickerItemClickAction.
 */
package org.tornevio.map

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import java.io.File

class FilePickerItemContent(
    private val files: List<File>,
    private val context: Context,
    private val projectDir: File
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within files; the lazy list supplies indices below the item count it
        // was given, so the row is looked up by position.
        val file = files[index]
        // Keyed on the context, file and project directory, so the same action object is reused
        // across recompositions until one of the three changes.
        val onClick = remember(context, file, projectDir) {
            FilePickerItemClickAction(context, file, projectDir)
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurface
            )
        ) { Text(file.name) }
    }
}
