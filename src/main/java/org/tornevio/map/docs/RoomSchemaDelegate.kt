/*
 * Provides the Room open-helper delegate that creates, drops and validates either the
 * documentation stub table or the downloads table, at schema version 1. Creation and validation
 * must agree. Each creation writes its table plus a room_master_table row holding a fixed identity
 * hash, and validation compares the live table's columns against the same definition. Helpers also
 * run Room callables on coroutine dispatchers. They run a callable inline when a transaction is
 * already open. Otherwise they move it to a dispatcher built from one of the database's executors
 * and cached in backingFieldMap.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.tornevio.map.docs

import android.content.Context
import android.os.CancellationSignal
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.RoomOpenHelper.ValidationResult
import androidx.room.TransactionElement
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.tornevio.map.download.DownloadDatabase_Impl
import java.util.concurrent.Callable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Builds the downloads schema and stamps room_master_table with the downloads identity hash. Used
 * for every classId other than 0.
 */
private fun downloadsDatabaseCreation(db: SupportSQLiteDatabase) {
    // IF NOT EXISTS leaves an existing downloads table untouched, so a table with a different
    // column set is not altered here. downloadsDatabaseValidation then reports the difference.
    db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`packageId` TEXT NOT NULL, `url` TEXT NOT NULL, `totalBytes` INTEGER, `downloadedBytes` INTEGER NOT NULL, `tempFilePath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`packageId`))")
    // Room reads the stored identity hash from this table on later opens to check that the schema
    // matches.
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
    // INSERT OR REPLACE keeps a single hash row, overwriting any hash already stored.
    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f70e1147a796e589d8189dac63937ba9')")
}

/**
 * Compares the expected TableInfo with the live table. On mismatch, the message prints both so the
 * differing column is visible.
 */
private fun downloadsDatabaseValidation(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
    // Initial capacity 9, one slot per column of the downloads table.
    val _columnsDownloads: HashMap<String, TableInfo.Column> = HashMap(9)
    // Arguments are name, type, notNull and primary key position. packageId is key position 1, all
    // others 0, and only totalBytes may be null.
    _columnsDownloads.put("packageId", TableInfo.Column("packageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsDownloads.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsDownloads.put("totalBytes", TableInfo.Column("totalBytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsDownloads.put("downloadedBytes", TableInfo.Column("downloadedBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsDownloads.put("tempFilePath", TableInfo.Column("tempFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsDownloads.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsDownloads.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsDownloads.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    _columnsDownloads.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
    // The downloads table declares no foreign keys or indices, so both expected sets stay empty.
    val _foreignKeysDownloads: HashSet<TableInfo.ForeignKey> = HashSet(0)
    val _indicesDownloads: HashSet<TableInfo.Index> = HashSet(0)
    val _infoDownloads: TableInfo = TableInfo("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads)
    val _existingDownloads: TableInfo = TableInfo.read(db, "downloads")
    if (!_infoDownloads.equals(_existingDownloads)) {
        // The failing result names the table and its entity, followed by the expected and found
        // dumps, and Room raises it as an error when the check fails.
        return ValidationResult(false, ("downloads(org.tornevio.map.download.DownloadEntity).\n"
                + " Expected:\n" + _infoDownloads + "\n" + " Found:\n" + _existingDownloads))
    }

    return ValidationResult(true, null)
}

/**
 * classId selects the schema: 0 is the docs stub table, and any other value is the downloads
 * table.
 */
class RoomSchemaDelegate(val database: RoomDatabase, private val classId: Int) : RoomOpenHelper.Delegate(1) {
    /**
     * Runs when Room creates a new database file. Each branch writes its own table plus the
     * identity row that Room checks on later opens.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) {
        when(this.classId) {
            0 -> {
                // The stub table gives DocDatabase its one declared entity table. The
                // documentation tables themselves are not created here.
                db.execSQL("CREATE TABLE IF NOT EXISTS `room_stub_table` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // This hash belongs to the stub schema, and the replace keeps a single identity
                // row as in the downloads branch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d61cbbd5d34201af1f25ede7a1c63f7')")
            }
            else -> {
                downloadsDatabaseCreation(db)
            }
        }
    }

    /**
     * Drops only the table of the selected schema, and room_master_table is left in place.
     */
    override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL(if (classId == 0) "DROP TABLE IF EXISTS `room_stub_table`" else "DROP TABLE IF EXISTS `downloads`")
    }

    /**
     * Left empty, because all creation work sits in createAllTables, which Room calls just before
     * this.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
    }

    /** Only the downloads database (classId 1) opens through this delegate. */
    override fun onOpen(db: SupportSQLiteDatabase) {
        (database as DownloadDatabase_Impl).internalInitInvalidationTracker(db)
    }

    /**
     * Both branches build the expected TableInfo and compare it with the live table through
     * equals. Other tables in the file are not checked.
     */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        when(this.classId) {
            0 -> {
                val _columnsRoomStubTable: HashMap<String, TableInfo.Column> = HashMap(1)
                // One non-null INTEGER column at primary key position 1, matching the CREATE
                // statement in createAllTables.
                _columnsRoomStubTable.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysRoomStubTable: HashSet<TableInfo.ForeignKey> = HashSet(0)
                val _indicesRoomStubTable: HashSet<TableInfo.Index> = HashSet(0)
                val _infoRoomStubTable: TableInfo = TableInfo("room_stub_table", _columnsRoomStubTable, _foreignKeysRoomStubTable, _indicesRoomStubTable)
                val _existingRoomStubTable: TableInfo = TableInfo.read(db, "room_stub_table")
                // The message names RoomStubEntity, so a failed check points at the entity,
                // followed by the expected and found table dumps.
                return if(!_infoRoomStubTable.equals(_existingRoomStubTable)) ValidationResult(false, ("room_stub_table(org.tornevio.map.docs.RoomStubEntity).\n"
                                + " Expected:\n" + _infoRoomStubTable + "\n" + " Found:\n" + _existingRoomStubTable)) else ValidationResult(true, null)
            }
            else -> {
                return downloadsDatabaseValidation(db)
            }
        }
    }

    companion object {
        /**
         * Inside an open transaction the callable runs inline on the caller. On another thread of
         * a transaction's coroutine it runs on that transaction's dispatcher. Otherwise it runs on
         * a dispatcher wrapping transactionExecutor, cached in backingFieldMap under
         * "TransactionDispatcher".
         */
        suspend fun execute(impl: DownloadDatabase_Impl, callable: Callable<Any?>): Any? {
            // isOpenInternal is checked first, so the writable database is not opened just to ask
            // about a transaction. Inside one, the callable is called directly on the current
            // thread and connection.
            if(impl.isOpenInternal && impl.openHelper.writableDatabase.inTransaction())
                return callable.call()
            val key: String = "TransactionDispatcher"
            var value = coroutineContext[TransactionElement]?.transactionDispatcher ?: impl.backingFieldMap.get(key)
            if (value == null) {
                val internalTransactionExecutor: java.util.concurrent.Executor = impl.transactionExecutor
                val dispatcher: CoroutineDispatcher = internalTransactionExecutor.asCoroutineDispatcher()
                value = dispatcher
                // Only the executor-built dispatcher is stored. A transaction's own dispatcher is
                // never cached, so later calls outside transactions reuse the stored one.
                impl.backingFieldMap.put(key, value)
            }
            // The value is a CoroutineDispatcher and therefore a CoroutineContext, so withContext
            // runs the call on its threads and returns the call's result.
            return withContext(value as CoroutineContext) {
                callable.call()
            }
        }

        /**
         * For example, ("downloads", "INSERT") gives
         * "`room_table_modification_trigger_downloads_INSERT`", backticks included.
         */
        internal fun getTriggerName(tableName: String, triggerType: String): String {
            return "`room_table_modification_trigger_" + tableName + "_" + triggerType + "`"
        }

        /**
         * One dispatcher per database is kept in backingFieldMap under "QueryDispatcher" and
         * reused by later queries.
         */
        private fun getQueryDispatcher(database: RoomDatabase): CoroutineDispatcher {
            val backingFieldMap = database.backingFieldMap
            val key = "QueryDispatcher"
            var value = backingFieldMap.get(key)
            if (value == null) {
                val queryExecutor = database.queryExecutor
                val dispatcher = queryExecutor.asCoroutineDispatcher()
                value = dispatcher
                backingFieldMap.put(key, value)
            }
            return value as CoroutineDispatcher
        }

        /**
         * Outside a transaction the callable runs on the query dispatcher, and its result or
         * Exception resumes the caller.
         */
        suspend fun execute(database: RoomDatabase, cancellationSignal: CancellationSignal, callable: Callable<Any?>): Any? {
            // inTransaction reports a transaction pending on the current thread. In that case the
            // callable runs inline to use that connection.
            if (database.isOpenInternal && database.inTransaction()) {
                return callable.call()
            } else {
                return suspendCancellableCoroutine { continuation ->
                    val job = GlobalScope.launch(getQueryDispatcher(database)) {
                        try {
                            // resume hands the result back to the suspended caller. A callable
                            // failing with an Exception goes through resumeWithException instead,
                            // so the caller sees it thrown at the suspension point.
                            continuation.resume(callable.call())
                        } catch (exception: Exception) {
                            continuation.resumeWithException(exception)
                        }
                    }
                    // Cancelling the caller also cancels the SQLite CancellationSignal and the
                    // launched job, so the query does not run on unobserved.
                    continuation.invokeOnCancellation {
                        cancellationSignal.cancel()
                        job.cancel()
                    }
                }
            }
        }

        /**
         * Checks only the name and passes everything else to Room.databaseBuilder, whose builder
         * the caller then configures and builds.
         */
        fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String): RoomDatabase.Builder<T> {
            // isBlank also rejects whitespace-only names such as "   ", not just empty ones.
            if (name.isBlank()) {
                throw IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder")
            }
            return Room.databaseBuilder(context, klass, name)
        }
    }
}
