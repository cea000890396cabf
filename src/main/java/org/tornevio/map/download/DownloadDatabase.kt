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
 * 下载任务的 Room 数据库声明。
 *
 * 真正实现由 `DownloadDatabase_Impl` 提供。
 */
abstract class DownloadDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao_Impl

    companion object {
        /** 单例下载数据库实例。 */
        @Volatile
        internal var instance: DownloadDatabase? = null

        /** 获取或创建全局共享的下载数据库。 */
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
