/*
 * Posts an access record for one resource with an "android" platform body. It then stamps the
 * locally stored copy of that resource with the current time.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.net.ApiResponse;
import com.soltevex.teamleader.query.ResourceQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceAccessRequest extends JsonApiRequest
{
    private long resourceId;
    private ContentGateway client;


    public ResourceAccessRequest(final long resourceId, final ContentGateway client)
    {
        super("api/resources/" + resourceId + "/access");

        this.resourceId = resourceId;
        this.client = client;

        try {
            JSONObject params = new JSONObject()
                    .put("platform", "android");
            setBody(params);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(final ApiResponse response)
    {
        // The local update runs for every response handed here and does not check isSuccessful.
        super.onResponse(response);

        BaseQuery<Resource> query = new ResourceQuery();
        query.setSelection(Selection.equalTo("resource_id", Long.toString(resourceId)));
        // Only the first matching row is changed. If the resource is not stored locally, nothing
        // is written.
        List<Resource> resources = query.load(client);
        if(!resources.isEmpty()) {
            Resource resource = resources.get(0);
            resource.lastAccess = new Date();

            ContentGateway.Batch batch = client.batch();
            // The loaded resource is written back through the batch with only lastAccess changed.
            batch.insert(resource);
            batch.commit();
        }
    }
}
