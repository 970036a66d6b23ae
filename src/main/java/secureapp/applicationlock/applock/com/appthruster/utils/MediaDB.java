/*
 * Remembers, for each hidden file name, the path the file came from, using a photo table and a
 * video table in media.db. open() must run before any other method. Both tables share the private
 * insert and path helpers, which take the table name, so each public pair differs only in the
 * table it passes.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Where each hidden photo or video came from: file name -> original path, one table each.
 */
public class MediaDB extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public MediaDB(Context context) {
        super(context, "media.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE photo (name TEXT PRIMARY KEY, path TEXT)");
        db.execSQL("CREATE TABLE video (name TEXT PRIMARY KEY, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    private void insert(String table, String name, String path) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("path", path);
        // With CONFLICT_REPLACE, inserting a name again overwrites its stored path. For example,
        // hiding a second file with the same name keeps only the newer path.
        db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String path(String table, String name) {
        Cursor c = db.query(table, new String[]{"path"}, "name=?", new String[]{name}, null, null, null);
        try {
            // Returns null for an unknown name. The cursor is closed in finally even if reading
            // throws.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void insertImage(String name, String path) {
        insert("photo", name, path);
    }

    public String originalPath(String name) {
        return path("photo", name);
    }

    public void deletePath(String name) {
        // Deleting an unknown name changes nothing.
        db.delete("photo", "name=?", new String[]{name});
    }

    public void insertVideo(String name, String path) {
        insert("video", name, path);
    }

    public String originalPathVideo(String name) {
        return path("video", name);
    }

    public void deletePathVideo(String name) {
        db.delete("video", "name=?", new String[]{name});
    }
}
