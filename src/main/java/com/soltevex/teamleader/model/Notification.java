/*
 * A message record with its sent time, status, author and a reference pair (a content type string
 * and a content id). toValues writes these to columns, mostly unprefixed, and stores timeSent as
 * epoch milliseconds. It has no games id field.
 */
package com.soltevex.teamleader.model;

import android.content.ContentValues;
import android.net.Uri;

import com.soltevex.teamleader.network.query.Entity;
import com.soltevex.teamleader.provider.GamesContentProvider;

import java.util.Date;

public class Notification implements Entity {
    public static final Uri contentUri = GamesContentProvider.gamesUri("notifications");

    public Notification() {
        // An epoch default lets toValues call getTime safely; an unset send time is stored as 0.
        this.timeSent = new Date(0);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("notification_id", notificationId);
        values.put("time_sent", timeSent.getTime());
        values.put("message", message);
        values.put("notification_status", status);
        values.put("content_type", contentType);
        values.put("content_id", contentId);
        values.put("author_id", authorId);
        values.put("author_name", authorName);
        return values;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    public long notificationId;
    public Date timeSent;
    public String message;
    public String status;
    public String contentType;
    public long contentId;
    public long authorId;
    public String authorName;
}
