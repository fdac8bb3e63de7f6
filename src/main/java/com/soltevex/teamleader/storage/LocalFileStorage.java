/*
 * Implements FileStorage on the app's internal files directory. Every path suffix, including the
 * one passed to readText, is resolved under Context.getFilesDir(), and the copying, unzipping,
 * reading and deleting are done by FileUtils.
 */
package com.soltevex.teamleader.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.soltevex.teamleader.helper.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class LocalFileStorage implements FileStorage {

    private Context context;

    public LocalFileStorage(Context context) {
        this.context = context;
    }

    @NonNull
    private File resolveFile(String pathSuffix) {
        File root = context.getFilesDir();
        return new File(root, pathSuffix);
    }

    @Override
    public boolean extractZip(InputStream in, String pathSuffix) {
        // Returns false without writing anything when FileUtils reports that external storage is
        // unavailable.
        if (!FileUtils.isExternalStorageAvailable()) {
            return false;
        }

        File dir = resolveFile(pathSuffix);
        // mkdir creates only the final path element, and an existing directory is left as it is.
        dir.mkdir();

        FileUtils.unzipStream(new ZipInputStream(in), dir);
        // The true result reflects only the storage check above; the unzip outcome is not
        // inspected.
        return true;
    }

    @Override
    public boolean saveStream(InputStream in, String pathSuffix, String filename) {
        if (!FileUtils.isExternalStorageAvailable()) {
            return false;
        }

        File dir = resolveFile(pathSuffix);
        dir.mkdir();
        File file = new File(dir, filename);
        FileUtils.copyStreamToFile(in, file);
        return true;
    }

    @Override
    public String getAbsolutePath(String pathSuffix) {
        return resolveFile(pathSuffix).getAbsolutePath();
    }

    @Override
    public String readText(String path) throws IOException {
        // The path is treated as a suffix under the files directory like every other argument
        // here, not as an absolute path.
        return FileUtils.readFileAsString(resolveFile(path));
    }

    @Override
    public boolean delete(String pathSuffix) {
        FileUtils.deleteRecursively(resolveFile(pathSuffix));
        // True is returned whatever deleteRecursively did.
        return true;
    }

    @Override
    public boolean exists(String pathSuffix) {
        return resolveFile(pathSuffix).exists();
    }
}
