/*
 * Reads the reply's "notifications" array into Notification objects. A nested object reader
 * handles each element: its start listener creates a notification and appends it to the list at
 * once, each key handler fills a field of that current notification, and the array end sets the
 * loaded flag. Times arrive as strings and are parsed in UTC as two-digit month, day, four-digit
 * year, hours and minutes.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.Notification;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NotificationsReader extends ListReader<Notification>
{
    private List<Notification> notifications;
    /**
     * The element being filled. It is already in the list, so the field handlers edit the listed
     * object.
     */
    private Notification current;

    /**
     * UTC makes the same string give the same instant in any device time zone. DateFormat.parse
     * ignores trailing text, so a time with extra ":ss" still parses, and the seconds are dropped.
     */
    private DateFormat dateFormat = DateFormatUtils.createUtcFormat("MM/dd/yyyy HH:mm");


    public NotificationsReader()
    {
        notifications = new ArrayList<>();

        defineParser();
    }

    private void defineParser()
    {
        JsonObjectReader parser = new JsonObjectReader();
        parser.setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(final JsonObjectReader reader)
            {
                current = new Notification();
                // Appending at start lists an element even when none of its keys are known.
                notifications.add(current);
            }
        });


        parser.putField("notificationId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                current.notificationId = value;
            }
        });

        parser.putField("timeSent", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                try {
                    current.timeSent = dateFormat.parse(value);
                }
                catch (ParseException ex) {
                    // an unparseable time leaves the field unset
                }
            }
        });

        parser.putField("message", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                current.message = value;
            }
        });

        parser.putField("status", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                current.status = value;
            }
        });

        parser.putField("contentType", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                current.contentType = value;
            }
        });

        parser.putField("contentId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                current.contentId = value;
            }
        });

        // "authorUserId" is stored as authorId.
        parser.putField("authorUserId", new LongField() {
            @Override
            public void setLong(final String key, final long value)
            {
                current.authorId = value;
            }
        });

        parser.putField("authorName", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                current.authorName = value;
            }
        });


        // The reader itself maps only the outer "notifications" key, and each element goes to the
        // local parser above.
        JsonArrayReader arrayReader = new JsonArrayReader();
        arrayReader.setElementReader(parser);
        arrayReader.setEndListener(new JsonArrayReader.ArrayEndListener() {
            @Override
            public void onArrayEnd(final int count, final JsonArrayReader array)
            {
                setLoaded(true);
            }
        });

        putArray("notifications", arrayReader);
    }


    @Override
    public List<Notification> getItems()
    {
        return notifications;
    }
}
