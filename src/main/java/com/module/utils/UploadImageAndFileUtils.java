package com.module.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for chat attachments.
 */
public class UploadImageAndFileUtils {

    /**
     * The last path segment of a URL, e.g. "http://h/files/3/report.pdf" gives "report.pdf".
     */
    public static String getFileNameAndExtensions(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        return segment == null ? url : segment;
    }

    /**
     * Copies the content at uri into the app's files dir under its display name.
     *
     * @return the copy's absolute path, or null when the content cannot be read
     */
    public static String createCopyAndReturnRealPath(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
            // No display name: fall back to the uri's last segment.
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            return null;
        }
        File file = new File(context.getFilesDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    /**
     * Saves the bitmap as a JPEG in the cache dir.
     */
    public static File convertBitmapToFile(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return file;
    }
}
