/*
 * Builds a request to the devices/unregister endpoint whose JSON body carries the device id,
 * registration token, app key and a fixed "fcm" platform.
 */
package com.soltevex.teamleader.api;

import org.json.JSONException;
import org.json.JSONObject;

public class UnregisterDeviceRequest extends JsonApiRequest {
    public UnregisterDeviceRequest(String deviceId, String registrationToken, String appKey) {
        super("api/devices/unregister");
        try {
            setBody(new JSONObject()
                    .put("device_id", deviceId)
                    .put("registration_token", registrationToken)
                    .put("app_key", appKey)
                    .put("platform", "fcm"));
        } catch (JSONException e) {
            // If building the body fails, the exception is only printed and no body is set by this
            // constructor.
            e.printStackTrace();
        }
    }
}
