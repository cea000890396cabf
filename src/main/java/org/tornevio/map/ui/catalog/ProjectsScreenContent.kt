/*
 * Shows a country name as a title, either alone or stacked above a small personal-use note, with
 * classId choosing the layout.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal open class ProjectsScreenContent(
    private val classId: Int,
    private val countryName: String?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // 0 shows only the name; any other value shows the name with the usage note below it.
        when (classId) {
            // Branch 0 requires a non-null countryName, because the !! throws a
            // NullPointerException when it is null.
            0 -> Text(text = countryName!!)
            else -> Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The other branch falls back to fixed text when the name is null; for example,
                // classId 2 with a null name shows that text, an 8dp gap, then the note.
                Text(text = countryName ?: "No code found.")
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = "Personal use only", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
