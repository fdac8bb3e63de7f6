/*
 * Declares file operations on paths given relative to a storage root: saving a stream or unzipping
 * it into a directory, resolving an absolute path, reading text, checking existence and deleting.
 */
package com.soltevex.teamleader.storage;

import java.io.IOException;
import java.io.InputStream;

public interface FileStorage {
    public boolean extractZip(InputStream in, String pathSuffix);
    public boolean saveStream(InputStream in, String pathSuffix, String filename);

    public String getAbsolutePath(String pathSuffix);
    public String readText(String path) throws IOException;

    public boolean delete(String pathSuffix);
    public boolean exists(String pathSuffix);
}
