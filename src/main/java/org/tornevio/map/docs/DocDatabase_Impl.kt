/*
 * Supplies DocDatabase's Room plumbing. It builds the open helper whose delegate creates, drops,
 * opens and validates the single stub table, and it registers that table with the invalidation
 * tracker. It also declares no type converters, auto-migration specs or migrations. When a
 * database is opened, onOpen stores it and starts the invalidation tracker before any user
 * callback runs. The DocDao is created lazily, and only once, behind a lock.
 */
package org.tornevio.map.docs

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Room open helper setup for DocDatabase. Table creation and schema checks are handed to
 * RoomSchemaDelegate with classId 0, the stub-table schema.
 */
class DocDatabase_Impl : DocDatabase() {
    @Volatile
    private var _docDao: DocDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Creates and validates the stub table
        val schema = RoomSchemaDelegate(this, 0)
        // Delegate(1) matches version = 1 in DocDatabase's @Database annotation. RoomOpenHelper
        // checks the two hashes below against the opened file.
        val openHelper: RoomOpenHelper = RoomOpenHelper(
            configuration = config,
            delegate = object : RoomOpenHelper.Delegate(1) {
                override fun createAllTables(db: SupportSQLiteDatabase) {
                    schema.createAllTables(db)
                }

                // Only the stub table is dropped, and registered callbacks are then told of the
                // destructive migration.
                override fun dropAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS `room_stub_table`")
                    val _callbacks = mCallbacks
                    if (_callbacks != null) {
                        for (_i in _callbacks.indices) {
                            _callbacks.get(_i).onDestructiveMigration(db)
                        }
                    }
                }

                // Tables are already made in createAllTables, so this only forwards the event to
                // callbacks.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    val _callbacks = mCallbacks
                    if (_callbacks != null) {
                        for (_i in _callbacks.indices) {
                            _callbacks.get(_i).onCreate(db)
                        }
                    }
                }

                // mDatabase is set and the tracker initialized first so that callbacks receive a
                // database Room can already track.
                override fun onOpen(db: SupportSQLiteDatabase) {
                    mDatabase = db
                    internalInitInvalidationTracker(db)
                    val _callbacks = mCallbacks
                    if (_callbacks != null) {
                        for (_i in _callbacks.indices) {
                            _callbacks.get(_i).onOpen(db)
                        }
                    }
                }

                // Removes FTS sync triggers before any migration step runs.
                override fun onPreMigrate(db: SupportSQLiteDatabase) {
                    dropFtsSyncTriggers(db)
                }

                override fun onPostMigrate(db: SupportSQLiteDatabase) {
                }

                override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                    return schema.onValidateSchema(db)
                }
            },
            identityHash = "7d61cbbd5d34201af1f25ede7a1c63f7",
            legacyHash = "1fdbc631a862151fe632729b212d5357"
        )
        // config.name is the absolute path DocDatabase.get passes to Room.databaseBuilder, so the
        // helper opens the copied file.
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, openHelper)
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    /**
     * Both maps are empty because there are no shadow tables or views, so only room_stub_table is
     * watched.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "room_stub_table")
    }

    /**
     * Throws on the main thread. The delete commits in a transaction, and cleanup runs in finally
     * even if the delete fails.
     */
    public override fun clearAllTables() {
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            _db.execSQL("DELETE FROM `room_stub_table`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite forbids VACUUM inside a transaction, so it runs only when no outer
            // transaction is still open.
            if (!_db.inTransaction()) _db.execSQL("VACUUM")
        }
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        // DocDao maps to an empty list, meaning it needs no type converters.
        _typeConvertersMap.put(DocDao::class.java, emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrationList: MutableList<Migration> = mutableListOf()
        return _autoMigrationList
    }

    /**
     * The first check avoids locking once the DAO exists. The second check inside the lock stops
     * two threads from each creating a DocDao_Impl.
     */
    public override fun dao(): DocDao {
        if (_docDao != null) {
            return _docDao!!
        } else {
            synchronized(this) {
                if (_docDao == null) {
                    _docDao = DocDao_Impl(this)
                }
                return _docDao!!
            }
        }
    }
}
