/*
 * Gives the documentation screens suspend access to the DAO, opening DocDatabase only on first
 * use. It also builds the ongoing download notification on the low-importance downloads channel.
 */
package org.tornevio.map.docs

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.tornevio.map.download.DownloadEntity
import org.tornevio.map.stripe.R

/**
 * Reads the documentation through DocDatabase, and builds DownloadService's foreground
 * notification.
 */
class DocRepository(private val context: Context) {
    /**
     * lazy defers DocDatabase.get until the first query, and its default synchronized mode builds
     * the DAO only once.
     */
    private val dao by lazy { DocDatabase.get(context).dao() }

    suspend fun tableOfContents(lang: String): List<TocEntry> = dao.tableOfContents(lang)

    suspend fun page(pageLangId: Int): List<DocRow> = dao.page(pageLangId)

    /** A null entity gives the placeholder; an unknown total shows an indeterminate bar. */
    fun foreground(entity: DownloadEntity?): Notification {
        // Creating a channel whose id already exists does not add a second one, so every call
        // keeps one downloads channel. Its id must equal the builder's.
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW)
        )
        val total = entity?.totalBytes ?: 0L
        // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25. Multiplying first stops the
        // whole-number division from truncating to 0. total > 0 implies entity is non-null.
        val percent = if (total > 0) (entity!!.downloadedBytes * 100 / total).toInt() else 0
        return NotificationCompat.Builder(context, "downloads")
            .setContentTitle(entity?.fileName ?: context.getString(R.string.app_name))
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(true)
            .setProgress(100, percent, entity != null && total <= 0)
            .build()
    }
}
