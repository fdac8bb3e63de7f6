/*
 * Flattens a notification title and its list of named targets into a variable-length extras array,
 * then rebuilds it on the receiving side. The second extra holds the entry count, which tells the
 * intent constructor how many name and id pairs follow it.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.model.NotificationTargets;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

import java.util.ArrayList;
import java.util.List;

public class SendNotification {

    private NotificationTargets notification;

    public SendNotification (NotificationTargets notification) {
        this.notification = notification;
    }

    SendNotification (BroadcastIntent intent) {
        String[] params = intent.getExtras();

        notification = new NotificationTargets();
        notification.title = params[0];

        int numEntries = Integer.valueOf(params[1]);
        for (int i = 0; i < numEntries; i++) {
            NotificationTargets.Entry entry = new NotificationTargets.Entry();
            // Entry i sits at 2 + 2i (name) and 3 + 2i (id). With two entries the extras are
            // title, "2", name0, id0, name1, id1.
            entry.name = params[2 + (i * 2)];
            entry.id = Long.valueOf(params[3 + (i * 2)]);
            notification.entries.add(entry);
        }
    }

    public NotificationTargets getNotification () {
        return notification;
    }

    public BroadcastIntent toMessage () {
        List<String> params = new ArrayList<String>();
        params.add(notification.title);
        params.add(Integer.toString(notification.entries.size()));

        for (NotificationTargets.Entry entry : notification.entries) {
            params.add(entry.name);
            params.add(Long.toString(entry.id));
        }

        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_SEND_NOTIFICATION",
                params.toArray(new String[] {}));
    }
}
