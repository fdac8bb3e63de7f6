/*
 * Posts a device registration whose JSON body carries the app key, device id, registration token
 * and a fixed "fcm" platform.
 */
package com.soltevex.teamleader.api;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegisterRequest extends JsonApiRequest
{

    public DeviceRegisterRequest(final String appKey, final String deviceId,
                                 final String registrationId)
    {
        super("api/devices/register");

        try {
            JSONObject params = new JSONObject()
                    .put("app_key", appKey)
                    .put("device_id", deviceId)
                    .put("registration_token", registrationId)
                    .put("platform", "fcm");
            setBody(params);
        }
        catch (JSONException ex) {
            // If building fails, no body is set, and buildJsonBody falls back to the values passed
            // to it.
            ex.printStackTrace();
        }
    }
}
