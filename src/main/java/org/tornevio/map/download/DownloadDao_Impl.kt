/*
 * Provides Room-based storage for the downloads table and maps each DownloadEntity to and from a
 * row of nine columns. The init block builds one upsert adapter and three shared statements
 * against the same database. Writes go through CoroutinesRoom.execute with the transaction flag
 * set, and reads use it or a Flow. DownloadStatus is stored as the exact text of its name. Writes
 * and reads repeat the same five-way mapping, so adding a status means changing all of these
 * branches, and reads throw on any text they do not recognise.
 */
package org.tornevio.map.download

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class DownloadDao_Impl(
  __db: DownloadDatabase_Impl,
) {
  /**
   * Every adapter, shared statement and query in this class runs against this one database
   * instance.
   */
  private val __db: DownloadDatabase_Impl

  /**
   * Room's upsertion adapter first tries the INSERT below. If that hits a primary-key conflict, it
   * runs the UPDATE keyed by packageId instead, so one call either creates or fully overwrites a
   * row.
   */
  private val __upsertionAdapterOfDownloadEntity: EntityUpsertionAdapter<DownloadEntity>

  /**
   * Shared statements are compiled once and handed out through acquire and release. Each caller
   * must release what it acquires, so the compiled statement can be reused.
   */
  private val __preparedStmtOfUpdateProgress: SharedSQLiteStatement

  private val __preparedStmtOfDelete: SharedSQLiteStatement

  private val __preparedStmtOfDeleteCompletedOrFailed: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__upsertionAdapterOfDownloadEntity = EntityUpsertionAdapter<DownloadEntity>(object
        : EntityInsertionAdapter<DownloadEntity>(__db) {
      // The column order here fixes bind indexes 1 to 9 in bind below.
      protected override fun createQuery(): String =
          "INSERT INTO `downloads` (`packageId`,`url`,`totalBytes`,`downloadedBytes`,`tempFilePath`,`fileName`,`status`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: DownloadEntity) {
        statement.bindString(1, entity.packageId)
        statement.bindString(2, entity.url)
        // A null size is stored as SQL NULL rather than a sentinel number, so readers can tell an
        // unknown size from zero.
        val _tmpTotalBytes: Long? = entity.totalBytes
        if (_tmpTotalBytes == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpTotalBytes)
        }
        statement.bindLong(4, entity.downloadedBytes)
        statement.bindString(5, entity.tempFilePath)
        statement.bindString(6, entity.fileName)
        // The stored text must match the strings decoded in findById and observeAll exactly.
        // Otherwise those reads throw IllegalArgumentException.
        val _tmp: String = when (entity.status) {
          DownloadStatus.Idle -> "Idle"
          DownloadStatus.Downloading -> "Downloading"
          DownloadStatus.Paused -> "Paused"
          DownloadStatus.Completed -> "Completed"
          DownloadStatus.Failed -> "Failed"
        }
        statement.bindString(7, _tmp)
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
      }
    }, object : EntityDeletionOrUpdateAdapter<DownloadEntity>(__db) {
      // This UPDATE runs only when the INSERT conflicts. It rewrites all nine columns, including
      // createdAt, from the passed entity.
      protected override fun createQuery(): String =
          "UPDATE `downloads` SET `packageId` = ?,`url` = ?,`totalBytes` = ?,`downloadedBytes` = ?,`tempFilePath` = ?,`fileName` = ?,`status` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `packageId` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, entity: DownloadEntity) {
        statement.bindString(1, entity.packageId)
        statement.bindString(2, entity.url)
        val _tmpTotalBytes: Long? = entity.totalBytes
        if (_tmpTotalBytes == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpTotalBytes)
        }
        statement.bindLong(4, entity.downloadedBytes)
        statement.bindString(5, entity.tempFilePath)
        statement.bindString(6, entity.fileName)
        val _tmp: String = when (entity.status) {
          DownloadStatus.Idle -> "Idle"
          DownloadStatus.Downloading -> "Downloading"
          DownloadStatus.Paused -> "Paused"
          DownloadStatus.Completed -> "Completed"
          DownloadStatus.Failed -> "Failed"
        }
        statement.bindString(7, _tmp)
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
        // Index 10 fills the WHERE clause with the same packageId bound at index 1. The update
        // therefore targets the row whose key conflicted, and the key itself stays the same.
        statement.bindString(10, entity.packageId)
      }
    })
    this.__preparedStmtOfUpdateProgress = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // Only these four columns change, and url, tempFilePath, fileName and createdAt stay as
        // they were. If no row has this packageId, zero rows are affected and no row is created.
        val _query: String =
            "\n        UPDATE downloads\n        SET downloadedBytes = ?,\n            totalBytes = ?,\n            status = ?,\n            updatedAt = ?\n        WHERE packageId = ?\n        "
        return _query
      }
    }
    this.__preparedStmtOfDelete = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM downloads WHERE packageId = ?"
        return _query
      }
    }
    this.__preparedStmtOfDeleteCompletedOrFailed = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // Needs no bound arguments. Rows whose status is Idle, Downloading or Paused are kept,
        // because only the two terminal status texts match.
        val _query: String = "DELETE FROM downloads WHERE status IN ('Completed','Failed')"
        return _query
      }
    }
  }

  /**
   * Runs off the calling thread and wraps the adapter call in an explicit transaction. If the
   * upsert throws, endTransaction rolls it back because setTransactionSuccessful was never
   * reached.
   */
  public suspend fun upsert(entity: DownloadEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __upsertionAdapterOfDownloadEntity.upsert(entity)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * For example, updateProgress("a", 5000, null, Paused, 99) sets downloadedBytes to 5000,
   * totalBytes to NULL, status to 'Paused' and updatedAt to 99 on row "a". Other columns are left
   * alone.
   */
  public suspend fun updateProgress(
    packageId: String,
    downloadedBytes: Long,
    totalBytes: Long?,
    status: DownloadStatus,
    updatedAt: Long,
  ): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      // The statement is acquired before binding, and the outer finally releases it even if the
      // update throws. Skipping the release would keep this shared statement from being reused.
      val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateProgress.acquire()
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, downloadedBytes)
      _argIndex = 2
      // Passing null clears an earlier known size to NULL instead of keeping the stored value.
      if (totalBytes == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, totalBytes)
      }
      _argIndex = 3
      val _tmp: String = when (status) {
        DownloadStatus.Idle -> "Idle"
        DownloadStatus.Downloading -> "Downloading"
        DownloadStatus.Paused -> "Paused"
        DownloadStatus.Completed -> "Completed"
        DownloadStatus.Failed -> "Failed"
      }
      _stmt.bindString(_argIndex, _tmp)
      _argIndex = 4
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 5
      _stmt.bindString(_argIndex, packageId)
      try {
        __db.beginTransaction()
        try {
          // The count of affected rows is discarded, so an unknown packageId fails silently.
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfUpdateProgress.release(_stmt)
      }
    }
  })

  /**
   * Because packageId is the primary key, this removes at most one row. A missing id is a no-op.
   */
  public suspend fun delete(packageId: String): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDelete.acquire()
      var _argIndex: Int = 1
      _stmt.bindString(_argIndex, packageId)
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDelete.release(_stmt)
      }
    }
  })

  /**
   * Runs as a read without the transaction flag. The CancellationSignal lets Room abort the query
   * if the calling coroutine is cancelled.
   */
  public suspend fun findById(packageId: String): DownloadEntity? {
    val _sql: String = "SELECT * FROM downloads WHERE packageId = ? LIMIT 1"
    // The query object comes from Room's pool with one argument slot. The finally block releases
    // it together with the cursor.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, packageId)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal,
        object : Callable<DownloadEntity?> {
      public override fun call(): DownloadEntity? {
        val _cursor: Cursor = __db.query(_statement)
        try {
          // Each lookup throws if the result set lacks that column, so a schema mismatch fails
          // here rather than returning wrong fields.
          val _columnIndexOfPackageId: Int = getColumnIndexOrThrow(_cursor, "packageId")
          val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
          val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_cursor, "totalBytes")
          val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_cursor, "downloadedBytes")
          val _columnIndexOfTempFilePath: Int = getColumnIndexOrThrow(_cursor, "tempFilePath")
          val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "fileName")
          val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _result: DownloadEntity?
          if (_cursor.moveToFirst()) {
            val _tmpPackageId: String
            _tmpPackageId = _cursor.getString(_columnIndexOfPackageId)
            val _tmpUrl: String
            _tmpUrl = _cursor.getString(_columnIndexOfUrl)
            val _tmpTotalBytes: Long?
            if (_cursor.isNull(_columnIndexOfTotalBytes)) {
              _tmpTotalBytes = null
            } else {
              _tmpTotalBytes = _cursor.getLong(_columnIndexOfTotalBytes)
            }
            val _tmpDownloadedBytes: Long
            _tmpDownloadedBytes = _cursor.getLong(_columnIndexOfDownloadedBytes)
            val _tmpTempFilePath: String
            _tmpTempFilePath = _cursor.getString(_columnIndexOfTempFilePath)
            val _tmpFileName: String
            _tmpFileName = _cursor.getString(_columnIndexOfFileName)
            val _tmpStatus: DownloadStatus
            val _tmp: String
            _tmp = _cursor.getString(_columnIndexOfStatus)
            // Any text outside the five known names, such as a status written to the table by
            // other code, makes the lookup throw rather than return a row.
            _tmpStatus = when (_tmp) {
              "Idle" -> DownloadStatus.Idle
              "Downloading" -> DownloadStatus.Downloading
              "Paused" -> DownloadStatus.Paused
              "Completed" -> DownloadStatus.Completed
              "Failed" -> DownloadStatus.Failed
              else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_tmp")
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
            _result = DownloadEntity(_tmpPackageId, _tmpUrl, _tmpTotalBytes, _tmpDownloadedBytes,
                _tmpTempFilePath, _tmpFileName, _tmpStatus, _tmpCreatedAt, _tmpUpdatedAt)
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Emits every row again each time the downloads table changes.
   */
  public fun observeAll(): Flow<List<DownloadEntity>> {
    val _sql: String = "SELECT * FROM downloads"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    // Room re-runs this Callable each time the downloads table is invalidated, so every write
    // through this DAO triggers a fresh full list.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("downloads"), object :
        Callable<List<DownloadEntity>> {
      public override fun call(): List<DownloadEntity> {
        // Unlike findById, this query passes no cancellation signal.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _columnIndexOfPackageId: Int = getColumnIndexOrThrow(_cursor, "packageId")
          val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
          val _columnIndexOfTotalBytes: Int = getColumnIndexOrThrow(_cursor, "totalBytes")
          val _columnIndexOfDownloadedBytes: Int = getColumnIndexOrThrow(_cursor, "downloadedBytes")
          val _columnIndexOfTempFilePath: Int = getColumnIndexOrThrow(_cursor, "tempFilePath")
          val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "fileName")
          val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          // The list is pre-sized to the cursor's row count. An empty table emits an empty list,
          // not null.
          val _result: MutableList<DownloadEntity> = ArrayList<DownloadEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _tmpTotalBytes: Long? = if (_cursor.isNull(_columnIndexOfTotalBytes)) null else
                _cursor.getLong(_columnIndexOfTotalBytes)
            val _tmp: String = _cursor.getString(_columnIndexOfStatus)
            val _tmpStatus: DownloadStatus = when (_tmp) {
              "Idle" -> DownloadStatus.Idle
              "Downloading" -> DownloadStatus.Downloading
              "Paused" -> DownloadStatus.Paused
              "Completed" -> DownloadStatus.Completed
              "Failed" -> DownloadStatus.Failed
              else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_tmp")
            }
            _result.add(DownloadEntity(_cursor.getString(_columnIndexOfPackageId),
                _cursor.getString(_columnIndexOfUrl), _tmpTotalBytes,
                _cursor.getLong(_columnIndexOfDownloadedBytes), _cursor.getString(_columnIndexOfTempFilePath),
                _cursor.getString(_columnIndexOfFileName), _tmpStatus,
                _cursor.getLong(_columnIndexOfCreatedAt), _cursor.getLong(_columnIndexOfUpdatedAt)))
          }
          return _result
        } finally {
          _cursor.close()
        }
      }

      // The same query object is reused for every re-emission of the Flow. That is why it is
      // released only when this Callable is finalized, not in call, where releasing it would break
      // later emissions.
      protected fun finalize() {
        _statement.release()
      }
    })
  }
}
