/*
 * Collects source and name pairs from every .mobac SQLite file directly in the app's files
 * directory, on the IO dispatcher, into one flat list. Each file is opened read-only and its dbs
 * table is read row by row. A file that fails to open or query is logged and skipped, but rows it
 * yielded before failing stay in the list.
 */
package org.tornevio.map.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ProjectFileScanner {
    /**
     * Scans the .mobac files in the app's filesDir and reads every entry from their `dbs` tables.
     * Files that cannot be opened or queried are skipped with a warning.
     */
    suspend fun scan(context: Context): List<ProjectDbEntry> = withContext(Dispatchers.IO) {
        val filesDir = context.filesDir
        // listFiles gives null when the directory can't be read, which becomes an empty list; the
        // extension match is case-sensitive.
        val mobacFiles = filesDir.listFiles { f -> f.extension == "mobac" }?.toList()
            ?: emptyList()

        if (mobacFiles.isEmpty()) return@withContext emptyList()

        val result = mutableListOf<ProjectDbEntry>()

        for (file in mobacFiles) {
            try {
                val db = SQLiteDatabase.openDatabase(
                    file.absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
                db.use { database ->
                    val cursor = database.rawQuery("SELECT source, name FROM dbs", null)
                    cursor.use {
                        while (it.moveToNext()) {
                            // Trimming first means a source of only spaces counts as empty and the
                            // row is skipped.
                            val src = it.getString(0)?.trim()
                            if (!src.isNullOrEmpty()) {
                                // A null or blank name, such as "  ", falls back to the trimmed
                                // source.
                                val name = it.getString(1)
                                    ?.takeIf { it.isNotBlank() }
                                    ?: src
                                result.add(ProjectDbEntry(src, name))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w("ProjectFileScanner", "Skipping ${file.name}: ${e.message}")
            }
        }

        result
    }
}
