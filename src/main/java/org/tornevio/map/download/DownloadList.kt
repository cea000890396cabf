/*
 * Stacks one elevated, full-width surface per download in list order. Each surface is filled by
 * the composable that downloadItem builds from that entry and the same three callbacks.
 */
package org.tornevio.map.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DownloadList(
    downloads: List<DownloadEntity>,
    onPause: (DownloadEntity) -> Unit,
    onResume: (DownloadEntity) -> Unit,
    onCancel: (DownloadEntity) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every download is composed at once, because this column is not lazy.
        downloads.forEach { dl ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                tonalElevation = 1.dp,
            ) {
                // downloadItem returns a composable object for this row, and the trailing ()
                // invokes it inside this Surface's content.
                downloadItem(dl, onPause, onResume, onCancel)()
            }
        }
    }
}
