package com.zalvebex.youyou.call.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The caller-show database behind CallProvider: table video holds, per number ("unknown" for any
 * caller), the path of the video shown on an incoming call.
 */
public class VideoDbHelper extends SQLiteOpenHelper {
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalvebex.youyou.call.provider/video");
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_PATH = "path";

    public VideoDbHelper(Context context) {
        super(context, "call_video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NUMBER + " TEXT, " + COLUMN_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
