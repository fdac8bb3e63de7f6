/*
 * Base for requests that send a JSON body and parse a JSON reply. The body comes from
 * buildJsonBody, and a response stream is wrapped in a UTF-8 JsonReader that is handed to
 * parseBody.
 */
package com.soltevex.teamleader.net;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest extends ApiRequest {

  public JsonRequest(String url) {
    super(url);
    addHeader("Content-Type", "application/json; charset=utf-8");
  }

  @Override
  public String getBody() {
    String r = "";
    try {
      // On a JSONException the error is logged and an empty body is returned, which HttpClient
      // treats as no body to send.
      r = buildJsonBody(new JSONObject());
    } catch (JSONException ex) {
      Log.e("json", "error building JSON body", ex);
    }
    return r;
  }

  @Override
  public void readResponse(InputStream in) throws IOException {
    JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
    try {
      parseBody(reader);
    } finally {
      // The reader is closed even when parseBody throws, and closing it also closes the wrapped
      // stream.
      reader.close();
    }
  }

  public abstract void parseBody(JsonReader reader) throws IOException;

  /**
   * The default builds nothing, so a request that doesn't override it sends no body.
   */
  public String buildJsonBody(JSONObject json) throws JSONException {
    return "";
  }
}
