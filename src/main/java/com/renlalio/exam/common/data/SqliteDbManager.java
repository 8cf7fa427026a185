/*
 * Keeps one process-wide SQLite handle and runs raw SQL queries plus table update, insert and
 * delete against it. query copies every row into a ContentValues keyed by column name, so callers
 * get a detached list after the cursor is closed. Both the instance and the handle are created
 * under synchronization, so concurrent first calls still share a single connection.
 */
package com.renlalio.exam.common.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.exam.service.AssertService;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled exam database (AssertService.file_db), opened on first use. Rows read back keep
 * SQLite's types: INTEGER as Integer, REAL as Double, TEXT as String.
 */
public class SqliteDbManager {
    private static SqliteDbManager sInstance;
    private SQLiteDatabase mDb;

    public static synchronized SqliteDbManager getInstance() {
        if (sInstance == null)
            sInstance = new SqliteDbManager();
        return sInstance;
    }

    /**
     * Opening without localized collators means the bundled file needs no android_metadata locale
     * table.
     */
    private synchronized SQLiteDatabase db() {
        if (mDb == null)
            mDb = SQLiteDatabase.openDatabase(AssertService.file_db, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return mDb;
    }

    public List<ContentValues> query(String sql, String... args) {
        List<ContentValues> rs = new ArrayList<>();
        // args bind to the ? placeholders in order; a query with no matching rows returns an empty
        // list, not null.
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String name = c.getColumnName(i);
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: v.put(name, c.getInt(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: v.put(name, c.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_STRING: v.put(name, c.getString(i)); break;
                        case Cursor.FIELD_TYPE_BLOB: v.put(name, c.getBlob(i)); break;
                        // A NULL column, the one remaining cursor type, is stored as an explicit
                        // null, so its key is still present in the row.
                        default: v.putNull(name);
                    }
                }
                rs.add(v);
            }
        } finally {
            c.close();
        }
        return rs;
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return db().update(table, values, where, args);
    }

    /** Returns the new row id, or -1 on failure. */
    public long insert(String table, ContentValues values) {
        return db().insert(table, null, values);
    }

    public int delete(String table, String where, String[] args) {
        return db().delete(table, where, args);
    }
}
