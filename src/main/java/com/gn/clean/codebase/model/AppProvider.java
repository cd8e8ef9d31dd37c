/*
 * Stores app rows in one SQLite table, app_info, and serves them through the ContentProvider
 * calls. onCreate only builds the open helper; the helper creates the database file and table on
 * the first read or write. query, delete and update pass each URI through where and whereArgs,
 * which must agree on the match code so that the _id argument lines up with its placeholder.
 * insert and bulkInsert call where only to reject an unknown URI.
 */
package com.gn.clean.codebase.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app_info table in a local SQLite database. Subclasses register their authority in
 * uriMatcher after super.onCreate(): code 1 for the whole table, code 2 for one row by _id.
 */
public class AppProvider extends ContentProvider {

    /**
     * Starts empty, so until a subclass adds its URIs, every call that passes through where throws
     * IllegalArgumentException; getType does not.
     */
    protected UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1. Raising this number runs onUpgrade, which leaves the existing table as it is.
        helper = new SQLiteOpenHelper(getContext(), "app_info.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // app_size stays -1 until the size loader has measured the app.
                db.execSQL("CREATE TABLE app_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " package TEXT, app_name TEXT, app_type INTEGER, ver_name TEXT,"
                        + " ver_code INTEGER, install_time INTEGER, last_update_time INTEGER,"
                        + " app_size INTEGER DEFAULT -1, install_location INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Code 2 narrows the caller's selection to the row whose _id ends the URI; any other URI is
     * refused.
     */
    private String where(Uri uri, String selection) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return selection;
            case 2:
                // For a URI ending in /7 with selection "package=?", this gives "(_id=?) AND
                // (package=?)". whereArgs then yields {"7", pkg}, putting the id first to match.
                // With a null selection the clause is just "_id=?".
                return DatabaseUtils.concatenateWhere("_id=?", selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        // A null selectionArgs becomes an empty array, so appendSelectionArgs always gets two
        // arrays. Codes other than 2 pass the caller's args through unchanged, null included.
        return uriMatcher.match(uri) == 2
                ? DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()},
                        selectionArgs == null ? new String[0] : selectionArgs)
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query("app_info", projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return uriMatcher.match(uri) == 2 ? "vnd.android.cursor.item/app_info"
                : "vnd.android.cursor.dir/app_info";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that -1 is appended
        // to the URI as it is.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("app_info", null, values));
    }

    /**
     * All rows go in within one transaction, so a scan's new apps appear together.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        where(uri, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // A row that fails to insert is skipped and not counted, and the rest still go in,
                // so the result can be lower than values.length.
                if (db.insert("app_info", null, value) != -1) {
                    count++;
                }
            }
            // Without this mark, endTransaction rolls back. An exception in the loop therefore
            // leaves no row of the batch behind.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("app_info", where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("app_info", values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }
}
