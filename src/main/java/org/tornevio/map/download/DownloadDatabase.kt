package org.tornevio.map.download

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [DownloadEntity::class],
    version = 1,
    exportSchema = false,
)
@TypeConverters
/**
 * Room database declaration for download tasks.
 *
 * The actual implementation is provided by `DownloadDatabase_Impl`.
 */
abstract class DownloadDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao_Impl

    companion object {
        /** The singleton download database instance. */
        @Volatile
        internal var instance: DownloadDatabase? = null

        /** Gets or creates the globally shared download database. */
        fun instance(context: Context): DownloadDatabase {
            // The volatile read skips the lock once the instance exists, and the second check
            // inside stops two threads from each building a database.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    DownloadDatabase::class.java,
                    "downloads.db",
                ).build().also {
                    instance = it
                }
            }
        }
    }
}
