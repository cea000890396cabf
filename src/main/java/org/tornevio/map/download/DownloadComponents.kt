package org.tornevio.map.download

import android.content.Context
import androidx.room.Room
import org.tornevio.map.data.RetrofitApiService

/** Lazy holder for the [TornevioDownloader] singleton. */
object DownloadComponents {

    /**
     * Volatile so a read outside the lock sees a fully published instance.
     */
    @Volatile
    @JvmField
    var downloader: TornevioDownloader? = null

    /** Returns the lazily-built [TornevioDownloader] instance (created on first call). */
    fun downloader(context: Context): TornevioDownloader =
        downloader ?: synchronized(this) {
            // Second null check under the lock stops two threads from each building a downloader.
            // The nested getInstance call re-enters the same monitor, which synchronized permits.
            downloader ?: TornevioDownloader(
                context.applicationContext,
                getInstance(context.applicationContext).downloadDao(),
                RetrofitApiService.httpClient,
            ).also { downloader = it }
        }

    /** Returns the lazily-built [DownloadDatabase] instance, creating it if needed. */
    fun getInstance(context: Context): DownloadDatabase =
        DownloadDatabase.instance ?: synchronized(this) {
            // Uses applicationContext so the singleton never keeps an Activity alive.
            DownloadDatabase.instance ?: Room.databaseBuilder(
                context.applicationContext,
                DownloadDatabase::class.java,
                "tornevio_downloads.db",
            ).build().also { DownloadDatabase.instance = it }
        }
}
