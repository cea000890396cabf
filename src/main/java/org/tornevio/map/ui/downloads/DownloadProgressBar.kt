/*
 * Draws a linear progress indicator and, under it, a caption with the byte counts. The total
 * decides whether the indicator is determinate or indeterminate.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.tornevio.map.model.toReadableSize

/** Progress of a package download; an unknown or zero total shows the indeterminate bar. */
@Composable
fun DownloadProgressBar(progress: Long, total: Long?) {
    if (total != null && total > 0) {
        // The fraction is computed inside a lambda each time the indicator reads it. For example,
        // 50_000 of 200_000 bytes gives 0.25.
        LinearProgressIndicator(progress = { progress.toFloat() / total }, modifier = Modifier.fillMaxWidth())
    } else {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }
    // Only a null total prints "?". A zero total still prints its readable size, even though the
    // bar above is indeterminate.
    Text("${progress.toReadableSize()} / ${total?.toReadableSize() ?: "?"}", style = MaterialTheme.typography.bodySmall)
}
