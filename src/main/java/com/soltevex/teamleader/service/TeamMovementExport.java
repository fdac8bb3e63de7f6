/*
 * Carries a single date through an export-team-movements broadcast. It is encoded as epoch
 * milliseconds in the only extra, and the intent constructor decodes it back into a new Date.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

import java.util.Date;

public class TeamMovementExport {

    private Date date;

    public TeamMovementExport (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        this.date = new Date(Long.valueOf(params[0]));
    }

    public TeamMovementExport (Date date) {
        this.date = date;
    }

    public Date getDate () {
        return date;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_EXPORT_TEAM_MOVEMENTS",
                Long.toString(date.getTime()));
    }
}
