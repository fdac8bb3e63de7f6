package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;
import com.soltevex.teamleader.storage.FileStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Resource implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("resources");

    public Resource() {
        // Epoch defaults matter: with updated at 0, any later cache date counts as newer, and a
        // lastAccess of 0 marks the resource as never opened.
        this.disciplines = new ArrayList<>();
        this.updated = new Date(0);
        this.lastAccess = new Date(0);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("resource_id", resourceId);
        values.put("resource_games_id", gamesId);
        values.put("resource_parent_id", parentId);
        values.put("resource_title", title);
        values.put("resource_detail", detail);
        values.put("resource_content_url", contentUrl);
        values.put("resource_image_url", imageUrl);
        values.put("resource_source_url", sourceUrl);
        values.put("resource_page_count", pageCount);
        values.put("resource_display_order", displayOrder);
        values.put("resource_type", type);
        values.put("resource_updated", updated.getTime());
        values.put("resource_key", key);
        values.put("resource_last_access", lastAccess.getTime());
        values.put("resource_contents", contents);
        return values;
    }

    public List<Discipline> getDisciplines() {
        return this.disciplines;
    }

    /**
     * @return true if a cache exists that was stored after the resource was last updated and its
     * local file is present, false otherwise.
     */
    public boolean isCached(FileStorage fileStorage) {
        // The cache must be strictly newer than updated; a cache stamped the same millisecond does
        // not count. fileStorage.exists is called only when a cache exists and passes that date
        // test.
        return (cache != null && cache.dateCached.after(updated)
                && fileStorage.exists(cache.getLocalPath()));
    }

    /**
     * @return true if the resource contents have been modified since it was last accessed by the
     * current user, false otherwise.
     */
    public boolean isLastAccessStale() {
        // A null or zero lastAccess means never opened, so it is always stale. Otherwise it is
        // stale only when updated is strictly later, so equal times count as seen.
        return lastAccess == null || lastAccess.getTime() == 0 || updated.after(lastAccess);
    }

    public String[] getPageUrls(FileStorage fileStorage) {
        int n = pageCount;
        // With zero pages, the result is a one-element array holding contentUrl, even when a
        // cached copy exists. A negative pageCount reaches new String[n] and throws
        // NegativeArraySizeException.
        if (n == 0) {
            return new String[] { contentUrl };
        } else {
            String[] urls = new String[n];
            String baseUrl = contentUrl;
            if (isCached(fileStorage)) {
                // Uses the absolute path of the cached copy, so every page URL points at local
                // storage instead of contentUrl.
                baseUrl = "file://" + fileStorage.getAbsolutePath(cache.getLocalPath());
            }
            for (int i=0; i<n; i++) {
                // Pages are numbered from 1 with five-digit zero padding; the US locale keeps the
                // digits ASCII. For example, pageCount 3 with base B gives B/pg00001.html,
                // B/pg00002.html and B/pg00003.html.
                urls[i] = baseUrl + String.format(Locale.US, "/pg%05d.html", i+1);
            }
            return urls;
        }
    }

    public String getContentUrl() {
        return this.contentUrl;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long resourceId;
    public long gamesId;
    public long parentId;
    public String title;
    public String detail;
    public String contentUrl;
    public String imageUrl;
    public String sourceUrl;
    public int pageCount;
    public int displayOrder;
    public String type;
    public String key;
    public Date updated;
    public Date lastAccess;
    public String contents;
    private List<Discipline> disciplines;
    /**
     * Optional; null means there is no local copy, and isCached checks for null before using it.
     */
    public ResourceCache cache;
}
