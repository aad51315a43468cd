/*
 * Registers an audio file with MediaStore and makes it the default phone ringtone. It builds the
 * row's values, then reuses a row whose DATA column matches the file's path or inserts a new one.
 * On Android Q and later it copies the file's bytes into that row, and it then points the ringtone
 * setting at the row's URI. Nothing is returned; an empty path, a null context, a null table URI
 * or a failed insert ends the call without changing the ringtone.
 */
package com.zalvebex.youyou.phone.ringtone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneHelper {
    public static void setRingtone(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File sourceFile = new File(filePath);

        // 1. 先查询目标文件是否已经存入数据库 (比对路径)
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Scoped storage takes no file path: the row is named in Ringtones/ and the file's bytes
            // are copied into it below.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        } else {
            values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
        }
        values.put(MediaStore.MediaColumns.TITLE, sourceFile.getName());
        // The MIME type is fixed as audio/mp4, whatever the file holds.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Picks the internal or external audio table from the path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
        if (uri == null) return;

        Uri index = null;

        String pathSelection = MediaStore.Audio.Media.DATA + "=?";
        Cursor cursor = context.getContentResolver().query(uri, null, pathSelection, new String[]{sourceFile.getAbsolutePath()}, null);
        if (cursor != null) {
            // 2. 如果文件存在数据库, 获取文件id, 返回对应的uri
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The row URI is the table URI plus the row's id, for example .../audio/media/42.
                index = Uri.parse(uri.toString() + "/" + id);
            }
            else {
                // 3. 如果数据库中没有存储该文件, 则加入数据库, 并返回对应的uri
                index = context.getContentResolver().insert(uri, values);
            }
            cursor.close();
        }
        else {
            // 3'. 同上
            index = context.getContentResolver().insert(uri, values);
        }

        // A failed insert leaves the ringtone as it was rather than setting none (silent).
        if (index == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Runs for a reused row as well, overwriting its content with the source file.
            copyFile(context, index, sourceFile);
        }
        // 将新添加到数据库中的媒体文件设置为铃声
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, index);
    }

    /**
     * An IOException is only printed, so setRingtone sets the ringtone whether or not the copy
     * finished.
     */
    private static void copyFile(Context context, Uri target, File source) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = context.getContentResolver().openOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // With a non-empty buffer, read never returns 0, so the loop ends only at end of file,
            // when read returns -1.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
