package org.tornevio.map.data

/**
 * Lightweight summary of a row in a .mobac file's `dbs` table.
 *
 * @param fileName    The trimmed value of the `source` column.
 * @param displayName The value of the `name` column, or [fileName] when that column is null or blank.
 */
data class ProjectDbEntry(val fileName: String, val displayName: String)
