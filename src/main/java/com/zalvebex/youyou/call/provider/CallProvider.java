/*
 * Exposes one SQLite table, video, from the database that onCreate opens through VideoDbHelper.
 * Query, insert and delete pass their arguments straight to that table whatever the URI; update
 * changes nothing and returns 0.
 */
package com.zalvebex.youyou.call.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CallProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return db.delete("video", selection, selectionArgs);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Log.d("LLL", "values = " + values);
        // The new row id from SQLiteDatabase.insert is appended to the caller's URI. A failed
        // insert returns -1, giving a URI that ends in /-1.
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public boolean onCreate() {
        VideoDbHelper helper = new VideoDbHelper(getContext());
        // One writable connection is kept for the provider's lifetime and shared by every
        // operation.
        db = helper.getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
