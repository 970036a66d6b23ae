/*
 * An SQLiteOpenHelper for applist.db with one table keyed by a UNIQUE package name; open() must
 * run first to set db. inserAppList never overwrites an existing row, and the lock flag changes
 * only through updateAppList, so re-adding apps keeps existing lock choices. Lookups return raw
 * cursors, which callers must close.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app list: one row per package. Columns: 0 _id, 1 packagename, 2 flag ("1" locked),
 * 3 name (' stored as ^), 4 type (the fourth inserAppList value).
 */
public class DataBaseNew extends SQLiteOpenHelper {
    private static final String TABLE = "applist";
    private SQLiteDatabase db;

    public DataBaseNew(Context context) {
        super(context, "applist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // flag is TEXT, so queries must compare against the string "1", not the integer.
        db.execSQL("CREATE TABLE applist (_id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT UNIQUE, flag TEXT, name TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public Cursor getPackageList() {
        return db.query(TABLE, null, null, null, null, null, null);
    }

    public Cursor getPackageList(String packagename) {
        // Returns zero or one row, since packagename is UNIQUE.
        return db.query(TABLE, null, "packagename=?", new String[]{packagename}, null, null, null);
    }

    public Cursor getPackageListUnique(String packagename, String flag) {
        // Returns the row only when the flag matches too. For example, (pkg, "1") finds a locked
        // package, and an empty cursor means the package is not locked.
        return db.query(TABLE, null, "packagename=? and flag=?", new String[]{packagename, flag}, null, null, null);
    }

    /** A package that already has a row is left as it is (its lock flag is kept). */
    public void inserAppList(String packagename, String flag, String name, String type) {
        ContentValues cv = new ContentValues();
        cv.put("packagename", packagename);
        cv.put("flag", flag);
        cv.put("name", name);
        cv.put("type", type);
        db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateAppList(String packagename, String flag) {
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        // Changes nothing when the package has no row; it never inserts one.
        db.update(TABLE, cv, "packagename=?", new String[]{packagename});
    }

    public void delete(String packagename) {
        db.delete(TABLE, "packagename=?", new String[]{packagename});
    }
}
