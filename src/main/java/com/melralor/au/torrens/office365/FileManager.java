package com.melralor.au.torrens.office365;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.melralor.au.torrens.office365.model.AttachmentVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The files attached to the mail being written, within the service's 4 MB limit.
 */
public class FileManager {
    private static final long MAX_SIZE = 4000000L;
    private static FileManager instance;
    private final List<AttachmentVO> files = new ArrayList<>();

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public List<AttachmentVO> getFiles() {
        return files;
    }

    public void addFile(AttachmentVO file) {
        files.add(file);
    }

    /**
     * Removes the file, or the one with its path and name when it is a copy (a dialog's
     * arguments may hold one).
     */
    public void removeFile(AttachmentVO file) {
        if (files.remove(file)) return;
        for (AttachmentVO attached : files) {
            if (Objects.equals(attached.getPath(), file.getPath()) && Objects.equals(attached.getName(), file.getName())) {
                files.remove(attached);
                return;
            }
        }
    }

    public void clearFiles() {
        files.clear();
    }

    public int getTotalItems() {
        return files.size();
    }

    public long getTotalSize() {
        long total = 0;
        for (AttachmentVO file : files) total += file.getSize();
        return total;
    }

    public boolean hasSizeAvailable(long size) {
        return getTotalSize() + size <= MAX_SIZE;
    }

    /**
     * "0 bytes", "512 bytes", "1.5 kB", "4.0 MB": powers of 1000 when si, else of 1024.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " bytes";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * The file name without its extension.
     */
    public static String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * The text after the file name's last dot, or "" when there is none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 ? fileName.substring(dot + 1) : "";
    }

    /**
     * A path to the picked file: its own for a file URI, else a copy in the cache; null when it
     * can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = "attachment";
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = new File(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))).getName();
                if (name.isEmpty() || ".".equals(name) || "..".equals(name)) name = "attachment";
            }
        } catch (Exception e) {
            return null;
        }
        File copy;
        try {
            copy = new File(Files.createTempDirectory(context.getCacheDir().toPath(), "pick").toFile(), name);
        } catch (IOException e) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            return null;
        }
        return copy.getPath();
    }

    public static String getBytesEncoded(File file) {
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
