package com.talralix.webcast.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.talralix.webcast.file.SEFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for downloaded media and for resolving document Uris.
 */
public class FileUtils {

    private static final String OFFLINE_FOLDER = "Sadguru Enlightens";
    private static final String DOCUMENTS_DIR = "documents";

    /**
     * Copies a finished download into the "Sadguru Enlightens" folder of the chosen download
     * location under fileName, and returns the absolute path of the copy.
     */
    public static String copyFileBeforeUpload(Context context, String srcPath, String fileName) throws IOException {
        if (srcPath == null) {
            throw new IOException("Downloaded file not found");
        }
        String destPath = SEFileManager.getInstance(context).getFilePath(fileName, OFFLINE_FOLDER);
        if (destPath == null || destPath.isEmpty()) {
            throw new IOException("No download location selected");
        }
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
            return dest.getAbsolutePath();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return dest.getAbsolutePath();
    }

    /**
     * Returns the "_data" column of the first row the query finds, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = "_data";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The display name of a content Uri, else the last segment of its path.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    public static File getDocumentCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), DOCUMENTS_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A file in directory named after name that does not exist yet: "a.pdf", then "a(1).pdf" and so
     * on. Returns null for a null name.
     */
    public static File generateFileName(String name, File directory) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(directory, name);
        for (int index = 1; file.exists(); index++) {
            file = new File(directory, base + "(" + index + ")" + ext);
        }
        return file;
    }
}
