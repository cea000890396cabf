/*
 * Wraps a per-entity callback as a no-argument click handler.
 */
package org.tornevio.map.download

internal fun DownloadAction(
    onAction: (DownloadEntity) -> Unit,
    entity: DownloadEntity,
) = {
    onAction(entity)
}
