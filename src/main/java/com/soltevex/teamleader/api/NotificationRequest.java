/*
 * Builds the body for the api/notifications endpoint from a NotificationTargets value. Each entry
 * becomes a target object, and the title becomes the message.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.NotificationTargets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRequest extends JsonApiRequest {

    public NotificationRequest(NotificationTargets targets) {
        super("api/notifications");
        try {
            setBody(buildBody(targets));
        } catch (JSONException e) {
            // On JSONException the trace is printed, and this constructor sets no body.
            e.printStackTrace();
        }
    }

    /**
     * Two entries give {targets: [{targetType, targetId}, {targetType, targetId}], message:
     * title}. No entries give an empty targets array.
     */
    private JSONObject buildBody(NotificationTargets targets) throws JSONException {
        JSONArray targetsArray = new JSONArray();
        for (NotificationTargets.Entry entry : targets.entries) {
            targetsArray.put(new JSONObject()
                    .put("targetType", entry.name)
                    .put("targetId", entry.id));
        }
        JSONObject body = new JSONObject();
        body.put("targets", targetsArray)
                .put("message", targets.title);
        return body;
    }

}
