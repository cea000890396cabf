package org.tornevio.map.download

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 下载任务持久化实体。
 *
 * @param packageId 语义化标识，作为任务主键。
 * @param url 当前下载 URL。
 * @param totalBytes 远端总大小，未知时为 `null`。
 * @param downloadedBytes 当前已下载字节数。
 * @param tempFilePath 临时文件路径。
 * @param fileName 最终文件名。
 * @param status 持久化任务状态。
 * @param createdAt 创建时间戳。
 * @param updatedAt 最近更新时间戳。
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
