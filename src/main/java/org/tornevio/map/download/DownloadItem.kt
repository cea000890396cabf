/*
 * Builds the composable card for one download, showing the file name, a progress bar with a
 * percentage, and buttons that depend on the status. Progress comes from the entity's byte counts.
 * Each button's click handler is made by DownloadAction, which binds a callback to this entity.
 * The handler is remembered, so it is recreated only when the callback or the entity changes.
 * Retry for a failed download reuses the resume callback, and Cancel appears under every status.
 */
package org.tornevio.map.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.tornevio.map.stripe.R

/**
 * Returns the content as a lambda instead of emitting it directly, so the caller decides where to
 * invoke it. Each of the three callbacks receives this entity.
 */
internal fun downloadItem(
    entity: DownloadEntity,
    onPause: (DownloadEntity) -> Unit,
    onResume: (DownloadEntity) -> Unit,
    onCancel: (DownloadEntity) -> Unit,
): @Composable () -> Unit =
    {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = entity.fileName,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))
            // Progress is unknown while the total size is missing or zero
            val progress = entity.totalBytes?.takeIf { it != 0L }?.let { entity.downloadedBytes.toFloat() / it }

            if (progress != null) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    progress = { progress },
                )
                Spacer(Modifier.height(4.dp))
                // The percentage rounds to the nearest whole number, so 0.256 becomes 25.6 and
                // shows as 26%.
                Text(
                    text = "${(progress * 100).roundToInt()}%",
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // With no progress argument, this Material bar is indeterminate and animates
                // continuously, and no percentage text is shown.
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only Downloading, Paused and Failed offer an action button; any other status shows
                // no button here.
                when (entity.status) {
                    DownloadStatus.Downloading -> {
                        OutlinedButton(
                            onClick = remember(onPause, entity) { DownloadAction(onPause, entity) },
                        ) {
                            Text("Pause")
                        }
                    }
                    DownloadStatus.Paused -> {
                        Button(
                            onClick = remember(onResume, entity) { DownloadAction(onResume, entity) },
                        ) {
                            Text("Resume")
                        }
                    }
                    DownloadStatus.Completed -> {
                        Text(
                            text = stringResource(R.string.download_status_completed),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    DownloadStatus.Failed -> {
                        Text(
                            text = stringResource(R.string.download_status_failed),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(4.dp))
                        // Retry sends the entity to onResume, the same callback the Paused branch
                        // uses, so there is no separate retry path here.
                        Button(
                            onClick = remember(onResume, entity) { DownloadAction(onResume, entity) },
                        ) {
                            Text("Retry")
                        }
                    }
                    else -> {}
                }
                // This button sits outside the when, so Cancel shows under every status, including
                // Completed and Failed.
                OutlinedButton(
                    onClick = remember(onCancel, entity) { DownloadAction(onCancel, entity) },
                ) {
                    Text("Cancel")
                }
            }
        }
    }
