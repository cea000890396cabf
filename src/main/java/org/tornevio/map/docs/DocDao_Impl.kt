/*
 * Implements DocDao by binding each query's single argument and running it through
 * CoroutinesRoom.execute. That call suspends the caller while a Callable reads the cursor into a
 * list. Each method owns one statement and one cursor and releases both in finally, so a failing
 * read still returns them.
 */
package org.tornevio.map.docs

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import java.util.concurrent.Callable

/**
 * DAO over the shipped documentation tables. Both queries only read, outside a transaction.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class DocDao_Impl(
  __db: RoomDatabase,
) : DocDao {
  private val __db: RoomDatabase = __db

  public override suspend fun tableOfContents(lang: String): List<TocEntry> {
    val _sql: String = "SELECT pageLangId, title FROM page_lang WHERE lang = ? ORDER BY pageLangId"
    // Acquires a pooled statement with one argument slot, and the release in finally returns it to
    // the pool.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // SQLite arguments are numbered from 1, so lang fills the only placeholder.
    _statement.bindString(_argIndex, lang)
    // The signal lets the running query be aborted if the calling coroutine is cancelled.
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal,
        object : Callable<List<TocEntry>> {
      public override fun call(): List<TocEntry> {
        val _cursor: Cursor = __db.query(_statement, _cancellationSignal)
        try {
          // The list is sized to the row count up front, and an empty result gives an empty list,
          // not null.
          val _result: MutableList<TocEntry> = ArrayList<TocEntry>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            // Column indexes follow the SELECT order: 0 is pageLangId and 1 is title.
            _result.add(TocEntry(_cursor.getInt(0), _cursor.getString(1)))
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public override suspend fun page(pageLangId: Int): List<DocRow> {
    val _sql: String = "SELECT contentType, contentText FROM doc_row WHERE pageLangId = ? ORDER BY id"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // pageLangId is widened to Long because SQLite binds integers as 64-bit values.
    _statement.bindLong(_argIndex, pageLangId.toLong())
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal,
        object : Callable<List<DocRow>> {
      public override fun call(): List<DocRow> {
        val _cursor: Cursor = __db.query(_statement, _cancellationSignal)
        try {
          val _result: MutableList<DocRow> = ArrayList<DocRow>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            _result.add(DocRow(_cursor.getString(0), _cursor.getString(1)))
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }
}
