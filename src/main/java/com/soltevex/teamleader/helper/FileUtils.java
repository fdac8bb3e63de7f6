/*
 * Moves bytes between streams and files for the resource cache. unzipStream and copyStreamToFile
 * write downloaded data to disk, log any failure and report it as false. readFileAsString loads a
 * cached file as text, and deleteRecursively clears a folder tree. All copying goes through one
 * private loop that reads to the end of the stream with an 8 KB buffer.
 */
package com.soltevex.teamleader.helper;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the local resource cache. Streams passed in are read to their end and left
 * open for the caller to close.
 */
public class FileUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes every entry of the zip under dir, creating folders as needed.
     * @return false if reading or writing failed part way
     */
    public static boolean unzipStream(ZipInputStream zip, File dir) {
        try {
            ZipEntry entry;
            // getNextEntry moves the stream to the next entry's data, so copy, which reads until
            // -1, takes only that entry's bytes.
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    // mkdirs returns false when the folder already exists; the result is ignored,
                    // so a repeated folder entry does no harm.
                    file.mkdirs();
                } else {
                    // An archive may list a file before its folder entry, or have no folder
                    // entries at all, so the parent folders are created here as well.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zip, out);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("TL", "error extracting zip", e);
            return false;
        }
    }

    /**
     * @return false if reading or writing failed
     */
    public static boolean copyStreamToFile(InputStream in, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e("TL", "error writing " + file, e);
            return false;
        }
    }

    /**
     * Reads the file as UTF-8 text.
     */
    public static String readFileAsString(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Deletes the file, or the folder with everything in it; a missing file is no error.
     */
    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, and that ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first because a folder is only removed once it is empty; the result
        // of delete is ignored.
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            // Only count bytes are written, because the last read usually fills just part of the
            // buffer.
            out.write(buffer, 0, count);
        }
    }
}
