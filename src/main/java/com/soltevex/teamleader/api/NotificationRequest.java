package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.ResourceIndex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a notification message to every target listed in the index.
 */
public class NotificationRequest extends JsonApiRequest {

    public NotificationRequest(ResourceIndex targets) {
        super("api/notifications");
        // If building the JSON fails, the body is never set and the request is still constructed.
        try {
            setBody(buildBody(targets));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shape: {"targets":[{"targetType":name,"targetId":id},...],"message":title}. An index with no
     * entries sends an empty targets array.
     */
    private JSONObject buildBody(ResourceIndex targets) throws JSONException {
        JSONArray targetsArray = new JSONArray();
        for (ResourceIndex.Entry entry : targets.entries) {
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
