/*
 * Wraps DownloadList in a composable lambda and passes the list and the three callbacks through
 * unchanged.
 */
package org.tornevio.map.download

import androidx.compose.runtime.Composable

internal fun downloadListContent(
    list: List<DownloadEntity>,
    onPause: (DownloadEntity) -> Unit,
    onResume: (DownloadEntity) -> Unit,
    onCancel: (DownloadEntity) -> Unit,
): @Composable () -> Unit =
    {
        DownloadList(list, onPause, onResume, onCancel)
    }
