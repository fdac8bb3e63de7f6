/*
 * Lists notifications from the Notification content URI, newest time_sent first, and maps each row
 * to a Notification by column position in the setColumns order.
 */
package com.soltevex.teamleader.query;

import android.database.Cursor;

import com.soltevex.teamleader.model.Notification;
import com.soltevex.teamleader.network.query.BaseQuery;

import java.util.Date;

public class NotificationQuery extends BaseQuery<Notification> {

    public NotificationQuery() {
        super(Notification.contentUri);
        setColumns(new String[]{"notification_id", "time_sent", "message", "notification_status", "content_type",
                "content_id", "author_id", "author_name"});
        addOrder("time_sent", false); // descending
    }

    @Override
    public Notification readRow(Cursor cursor) {

        Notification notification = new Notification();

        int field = 0;

        notification.notificationId = cursor.getLong(field++);
        // time_sent is stored as a long and read as epoch milliseconds.
        notification.timeSent = new Date(cursor.getLong(field++));
        notification.message = cursor.getString(field++);
        // Status and content type stay as the raw strings from the row, while the content and
        // author ids are read as longs.
        notification.status = cursor.getString(field++);
        notification.contentType = cursor.getString(field++);
        notification.contentId = cursor.getLong(field++);
        notification.authorId = cursor.getLong(field++);
        notification.authorName = cursor.getString(field++);

        return notification;

    }

}
