/*
 * Sorts files into kinds by extension, copies streams, assets and whole files, and holds a static
 * slot for a pending page upload. getFileType() looks up the lowercased extension in EXTENSIONS,
 * whose positions equal the TYPE_ constants, so the order of the lists and the constants must stay
 * in step. This class only reads, clears or cancels the upload slot; it never sets it.
 */
package com.renlalio.exam.utils;

import android.app.Activity;
import android.content.Context;

import com.renlalio.exam.upload.UploadHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    public static final int TYPE_APK = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_DOCUMENT = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_OTHER = -1;

    // Index in this list is the type number.
    private static final List<List<String>> EXTENSIONS = Arrays.asList(
            Arrays.asList("apk"),
            Arrays.asList("mp4", "3gp", "avi", "mkv", "rm", "rmvb", "flv", "wmv", "mov", "mpg", "mpeg", "m4v", "webm"),
            Arrays.asList("mp3", "wav", "wma", "ogg", "aac", "flac", "m4a", "amr", "ape", "mid"),
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"),
            Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "chm", "epub"),
            Arrays.asList("zip", "rar", "7z", "tar", "gz", "bz2"));

    private static UploadHandler sFileUploadHandler;

    /** The kind of file by its extension: TYPE_APK .. TYPE_ARCHIVE, else TYPE_OTHER. */
    public static int getFileType(String fileName) {
        if (fileName == null) {
            return TYPE_OTHER;
        }
        // With no dot, lastIndexOf gives -1 and the whole name is taken as the extension, so a
        // bare "apk" counts as TYPE_APK. "Movie.MP4" gives "mp4" and TYPE_VIDEO. A trailing dot
        // gives an empty extension and TYPE_OTHER. Locale.US keeps lowercasing independent of the
        // device language.
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (int type = 0; type < EXTENSIONS.size(); type++) {
            if (EXTENSIONS.get(type).contains(ext)) {
                return type;
            }
        }
        return TYPE_OTHER;
    }

    /** Copies the asset to dest, replacing it. */
    public static void copyAssetsFile(Context context, String assetName, File dest) throws IOException {
        // FileOutputStream truncates an existing dest, and try-with-resources closes both streams
        // even when copy throws.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // A single read may return fewer bytes than asked for, so this loops until the buffer
            // is full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            SimpleLog.e(e);
            return null;
        }
    }

    /**
     * Neither closes nor flushes the streams; the caller owns them.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Stops at end of stream, where read returns -1; a non-empty buffer never gets 0 back.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    public static UploadHandler getFileUploadHandler() {
        return sFileUploadHandler;
    }

    public static void resetFileUploadHandler() {
        sFileUploadHandler = null;
    }

    /** Tells a pending upload that no file was chosen. */
    public static void dismissFileUploadHandler() {
        // A cancelled result with a null intent makes the handler pass null to the page's
        // callback, which ends that page's wait for a file. The slot itself stays set until
        // resetFileUploadHandler() clears it.
        if (sFileUploadHandler != null) {
            sFileUploadHandler.onActivityResult(UploadHandler.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }
}
