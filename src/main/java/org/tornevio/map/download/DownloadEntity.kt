package org.tornevio.map.download

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Persisted entity of a download task.
 *
 * @param packageId Semantic identifier, the task's primary key.
 * @param url The current download URL.
 * @param totalBytes Total remote size, `null` when unknown.
 * @param downloadedBytes Bytes downloaded so far.
 * @param tempFilePath Path of the temporary file.
 * @param fileName Final file name.
 * @param status Persisted task status.
 * @param createdAt Creation timestamp.
 * @param updatedAt Timestamp of the latest update.
 */
@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey
    val packageId: String,
    val url: String,
    val totalBytes: Long?,
    val downloadedBytes: Long,
    val tempFilePath: String,
    val fileName: String,
    val status: DownloadStatus,
    val createdAt: Long,
    val updatedAt: Long,
)
