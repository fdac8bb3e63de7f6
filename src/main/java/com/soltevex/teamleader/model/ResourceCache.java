package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.storage.FileStorage;

import java.io.File;
import java.util.Date;

/**
 * Represents a row in the resource_caches table.
 */
public class ResourceCache implements Entity {
    /**
     * Row of the resource_caches table; one row per cached resource.
     */
    public static final Uri contentUri = GamesContentProvider.gamesUri("resource_caches");

    /**
     * Every cached file sits under this folder, relative to the FileStorage root.
     */
    public static String getDirectoryName() {
        return "Resources";
    }

    public ResourceCache() {
        // Both dates default to the epoch, so a fresh cache has no download pending.
        this.dateRequested = new Date(0);
        this.dateCached = new Date(0);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("resource_cache_resource_id", resourceId);
        values.put("resource_cache_date_requested", dateRequested.getTime());
        values.put("resource_cache_date_cached", dateCached.getTime());
        values.put("resource_cache_local_file_path", localFilePath);
        return values;
    }

    public String getLocalPath() {
        // E.g. localFilePath "42" gives "Resources/42" on Unix; a null path gives
        // "Resources/null".
        return getDirectoryName() + java.io.File.separator + localFilePath;
    }

    public File getLocalFile(FileStorage fileStorage) {
        return new File(fileStorage.getAbsolutePath(getLocalPath()));
    }

    /**
     * @return true if a download was requested after the last one that completed, false otherwise.
     */
    public boolean isDownloadPending() {
        // Equal timestamps count as done; only a request strictly later than the last cache marks
        // it pending.
        return this.dateRequested.after(this.dateCached);
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long resourceId;
    public Date dateRequested;
    public Date dateCached;
    public String localFilePath;
}
