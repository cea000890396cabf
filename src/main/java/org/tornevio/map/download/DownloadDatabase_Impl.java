/*
 * Room database implementation for a single downloads table. createOpenHelper connects the
 * platform SQLite helper to a RoomSchemaDelegate, createInvalidationTracker watches only the
 * downloads table, and downloadDao hands every caller one lazily built DAO. clearAllTables empties
 * the table and then compacts the file.
 */
package org.tornevio.map.download;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tornevio.map.docs.RoomSchemaDelegate;

public final class DownloadDatabase_Impl extends DownloadDatabase {
    public volatile DownloadDao_Impl _downloadDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final RoomOpenHelper callback = new RoomOpenHelper(config, new RoomSchemaDelegate(this, 1), "f70e1147a796e589d8189dac63937ba9", "aca1b37e185ab7adf53d4de6d243d9af");
        Context context = config.context;
        String name = config.name;
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(callback).build();
        // The helper itself comes from the factory carried in the configuration, so whoever built
        // the configuration picks the SQLite implementation.
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty: there are no shadow tables or views, so change notifications key on
        // the downloads table alone.
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "downloads");
    }

    @Override
    public void clearAllTables() {
        // This blocks the calling thread. The delete runs in a transaction so a failure rolls it
        // back, and the finally block still checkpoints and vacuums either way.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `downloads`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so it is skipped when an outer
            // transaction is still open after endTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Public for the open helper's delegate (RoomSchemaDelegate), which is no RoomDatabase subclass:
     * marks the database open and starts invalidation tracking, so the downloads Flow updates.
     */
    @Override
    public void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        mDatabase = db;
        super.internalInitInvalidationTracker(db);
    }

    @Override
    public final DownloadDao_Impl downloadDao() {
        DownloadDao_Impl impl;
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second check inside synchronized stops two threads from building separate DAOs.
        if(this._downloadDao != null) {
            return this._downloadDao;
        }
        synchronized(this) {
            if(this._downloadDao == null) {
                this._downloadDao = new DownloadDao_Impl(this);
            }
            impl = this._downloadDao;
        }
        return impl;
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        // No automatic migrations or migration specs are declared here, and the DAO is registered
        // with no type converters.
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap typeConvertersMap = new HashMap();
        typeConvertersMap.put(DownloadDao_Impl.class, Collections.emptyList());
        return typeConvertersMap;
    }
}
