/*
 * An SQLiteOpenHelper for applock.db. Callers must call open() before insert, delete or fetchAll,
 * because those use the db field it fills. The table name and where clause come from the caller as
 * raw strings, and onUpgrade is empty at version 1.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The locked apps: table getapppackage (packagename, flag 1 = locked), read by the lock services.
 */
public class DataBase extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public DataBase(Context context) {
        super(context, "applock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE getapppackage (_id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT, flag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    public int delete(String table, String whereClause) {
        // whereClause has no bound arguments, so any values must be written into it. A null clause
        // deletes every row.
        return db.delete(table, whereClause, null);
    }

    public Cursor fetchAll(String table) {
        // Returns every column and row; the caller owns the cursor and must close it.
        return db.query(table, null, null, null, null, null, null);
    }
}
