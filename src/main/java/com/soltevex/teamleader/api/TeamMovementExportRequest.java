/*
 * Builds the team movement export request, passing the date as a query parameter formatted
 * MM/dd/yyyy.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.helper.DateFormatUtils;

import java.util.Date;

public class TeamMovementExportRequest extends JsonApiRequest {

    public TeamMovementExportRequest(Date date) {
        super("api/teamMovements/export?date=" +
                DateFormatUtils.createFormat("MM/dd/yyyy").format(date));
    }

}
