/*
 * Carries one resource id through a report-resource-access broadcast. toMessage sends it as a
 * decimal string and the intent constructor parses it back.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.service.broadcast.BroadcastIntent;

public class ReportResourceAccess {

    private long resourceId;

    public ReportResourceAccess (long resourceId) {
        this.resourceId = resourceId;
    }

    ReportResourceAccess (BroadcastIntent intent) {
        String[] params = intent.getExtras();
        // Throws NumberFormatException if the extra is not a decimal long.
        resourceId = Long.valueOf(params[0]);
    }

    public long getResourceId () {
        return resourceId;
    }

    public BroadcastIntent toMessage () {
        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_REPORT_RESOURCE_ACCESS",
                Long.toString(resourceId));
    }
}
