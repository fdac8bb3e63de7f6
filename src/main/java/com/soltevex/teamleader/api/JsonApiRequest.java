/*
 * Base for JSON requests to the app server. The endpoint is appended to a fixed base address, and
 * POST is the default method. An optional JSONObject body replaces the default values, and the
 * reply's "success" and "error" keys drive isSuccessful and getErrorMessage.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.JsonObjectReader;
import com.soltevex.teamleader.net.JsonObjectReader.BooleanField;
import com.soltevex.teamleader.net.JsonObjectReader.StringField;

import java.io.IOException;

import org.json.JSONObject;

public class JsonApiRequest extends SimpleRequest
{
    private JSONObject body;
    /**
     * This is false until a reply sets it, so a reply without a "success" key counts as failed.
     */
    private boolean success;
    private String errorMessage;


    public JsonApiRequest(final String endpoint)
    {
        super("https://server.example/app/" + endpoint);
        setMethod(HttpMethod.POST);
    }


    @Override
    public boolean isSuccessful()
    {
        return success;
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public ApiRequest asRequest()
    {
        return this;
    }

    @Override
    public String buildJsonBody(final JSONObject values)
    {
        // A body from setBody wins; otherwise the caller's values are sent.
        return (body != null) ? body.toString() : values.toString();
    }

    @Override
    public void parseBody(final JsonReader reader)
            throws IOException
    {
        // A new parser is built per call. An override of defineParser that does not start from
        // super.defineParser() loses the success and error handlers.
        JsonObjectReader parser = defineParser();
        parser.readObject(reader);
    }

    protected JsonObjectReader defineParser()
    {
        JsonObjectReader parser = new JsonObjectReader();
        parser.putField("success", new BooleanField() {
            @Override
            public void setBoolean(final String key, final boolean value)
            {
                success = value;
            }
        });
        parser.putField("error", new StringField() {
            @Override
            public void setString(final String key, final String value)
            {
                errorMessage = value;
            }
        });

        return parser;
    }

    public void setBody(final JSONObject value)
    {
        body = value;
    }
}
