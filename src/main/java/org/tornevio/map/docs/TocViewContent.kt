/*
 * Renders one of four small Compose bodies, picked by an integer id fixed at construction, from a
 * single untyped value that each branch casts to the type it needs. If the id and the value do not
 * match, composition throws ClassCastException. TocViewItemContent uses id 2 to label each
 * contents button with its entry's title.
 */
package org.tornevio.map.docs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import org.tornevio.map.model.MapPackage
import org.tornevio.map.stripe.R

/**
 * Composable bodies selected by classId. value is something else in each branch: the back
 * callback (0), the maps directory File (1), a TocEntry (2), or a MapPackage (any other id).
 */
internal class TocViewContent(
    private val classId: Int,
    private val value: Any,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                run {
                    // Adds 20 of spacing, then a full-width outlined back button labelled by
                    // BackLabel.
                    Spacer(Modifier.height(20.dp))
                    // The cast is not checked against the parameter and return types, so any
                    // matching no-argument function passes here.
                    val onBack = value as () -> Unit
                    OutlinedButton(onBack, Modifier.fillMaxWidth()) { BackLabel() }
                }
            }
            1 -> {
                val mapsDir = value as File
                Text(mapsDir.name, Modifier.padding(16.dp))
            }
            2 -> {
                val item = value as TocEntry
                Text(item.title)
            }
            else -> {
                // Column with 12dp padding.
                Column(Modifier.padding(12.dp)) {
                    val mp = value as MapPackage
                    // If projectDisplayName is null, the title falls back to fileName.
                    Text(mp.projectDisplayName ?: mp.fileName, style = MaterialTheme.typography.titleSmall)
                    // The file name becomes a second line only when it differs from the title. For
                    // example, "Alps" with "alps.map" gives two lines, while equal values give
                    // one.
                    if (mp.projectDisplayName != mp.fileName) {
                        Text(
                            mp.fileName, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Every package that reaches this branch is labelled with the
                    // missing-on-server status in the error colour.
                    Text(
                        stringResource(R.string.status_missing_on_server), color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
