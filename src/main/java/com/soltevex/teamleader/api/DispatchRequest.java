/*
 * Posts a dispatch request built from a Place: its name as the message, its coordinates when
 * known, and an "android" platform tag.
 */
package com.soltevex.teamleader.api;

import android.text.TextUtils;

import com.soltevex.teamleader.model.Place;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatchRequest extends JsonApiRequest
{

    public DispatchRequest(final Place location)
    {
        super("api/dispatchRequests");

        try {
            setBody(buildBody(location));
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private JSONObject buildBody(final Place location)
            throws JSONException
    {
        JSONObject params = new JSONObject();

        // TextUtils.isEmpty is true for null or "", so a nameless place sends no "message" key.
        if(!TextUtils.isEmpty(location.name))
            params.put("message", location.name);

        // Coordinates go out only when both are non-zero: latitude 0 with longitude 12.5 sends
        // neither key.
        if((location.latitude != 0) && (location.longitude != 0)) {
            params.put("latitude", location.latitude);
            params.put("longitude", location.longitude);
        }

        params.put("platform", "android");

        return params;
    }
}
