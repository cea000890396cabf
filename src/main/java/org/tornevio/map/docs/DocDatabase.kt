package org.tornevio.map.docs

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import java.io.File
import java.io.FileOutputStream

@Database(
    entities = [RoomStubEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Room database whose only entity is RoomStubEntity. Callers get an instance through get().
 */
abstract class DocDatabase : RoomDatabase() {
    abstract fun dao(): DocDao

    companion object {
        /**
         * Volatile plus the second null check inside synchronized gives one instance per process.
         * The application context is used so no Activity is held by the singleton.
         */
        @Volatile
        private var instance: DocDatabase? = null

        fun get(context: Context): DocDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    DocDatabase::class.java,
                    copyIfNeeded(context).absolutePath
                )
                    .build()
                    .also { instance = it }
            }

        /**
         * Copies the bundled SQLite file from the app assets to internal storage (once).
         * Returns the destination file.
         */
        fun copyIfNeeded(context: Context): File {
            // Only existence is checked. A file already at dest is kept as it is and never
            // overwritten, so the copy goes to a temporary file that is renamed to dest only once
            // it is complete.
            val dest = File(context.filesDir, "tornevio_doc.sqlite")
            val tmp = File(context.filesDir, "tornevio_doc.sqlite.tmp")
            if (!dest.exists()) {
                Log.i("DocDB", "Copying documentation DB to " + dest.absolutePath)
                context.assets.open("docs/tornevio_doc.sqlite").use { input ->
                    FileOutputStream(tmp).use { output ->
                        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                        // read returns -1 at end of stream. Only len bytes are written because the
                        // last read may not fill the 8 KiB buffer.
                        while (true) {
                            val len = input.read(buf)
                            if (len < 0) break
                            output.write(buf, 0, len)
                        }
                    }
                }
                tmp.renameTo(dest)
            } else {
                Log.i("DocDB", "Documentation DB already exists at " + dest.absolutePath)
            }
            return dest
        }
    }
}
