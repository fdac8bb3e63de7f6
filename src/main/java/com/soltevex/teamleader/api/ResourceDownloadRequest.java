/*
 * Downloads one resource into file storage and keeps its local cache row in step. The constructor
 * looks the resource up locally and chooses either its own source URL or the zip endpoint.
 * readResponse saves the stream or extracts the zip into "Resources" and records whether the write
 * worked. touchCache stamps the request date, while onResponse either stamps the cached date and
 * local path or deletes the cache row.
 */
package com.soltevex.teamleader.api;

import android.net.Uri;
import android.text.TextUtils;

import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.model.ResourceCache;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.ApiResponse;
import com.soltevex.teamleader.query.ResourceQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.storage.FileStorage;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

public class ResourceDownloadRequest extends ApiRequest implements CacheableRequest {
    private final long resourceId;
    private final ContentGateway client;
    private final FileStorage storage;
    private boolean downloaded;
    private final Resource resource;
    private boolean zipped;

    public ResourceDownloadRequest(long resourceId, ContentGateway client, FileStorage storage) {
        super("https://api.example/service/api/resources/" + resourceId + "/zip");
        this.resourceId = resourceId;
        this.client = client;
        this.storage = storage;
        // The lookup runs in the constructor, so a direct file download needs the resource row to
        // exist locally already; a null result falls back to the zip URL.
        this.resource = findResource(resourceId);
        // Only a resource of type "File" with a non-empty sourceUrl is fetched from that URL and
        // saved under its own name. Anything else, including an unknown id, goes to the zip
        // endpoint and is extracted.
        if (resource != null && "File".equals(resource.type) && !TextUtils.isEmpty(resource.sourceUrl)) {
            setUrl(resource.sourceUrl);
        } else {
            zipped = true;
        }
    }

    private Resource findResource(long resourceId) {
        BaseQuery<Resource> query = new ResourceQuery();
        query.setSelection(Selection.equalTo("resource_id", Long.toString(resourceId)));
        List<Resource> resources = query.load(client);
        // When several rows match the id, the first is used.
        if (resources != null && resources.size() > 0) {
            return resources.get(0);
        }
        return null;
    }

    /**
     * Returns the text after the last slash of sourceUrl, so ".../docs/guide.pdf" gives
     * "guide.pdf"; without a slash lastIndexOf gives -1 and the whole string is returned. It is
     * only reached on the non-zipped path, where sourceUrl is non-empty.
     */
    private String getFileName() {
        String url = resource.sourceUrl;
        final int slashPos = url.lastIndexOf('/');
        return url.substring(slashPos + 1);
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    /**
     * Records the request date in the resource's cache entry.
     */
    @Override
    public void touchCache() {
        if (resource != null) {
            resource.cache.dateRequested = new Date();
            // Copies the id into the cache entry so the inserted row carries this resource's id.
            resource.cache.resourceId = resource.resourceId;
            client.insert(resource.cache);
        }
    }

    @Override
    public void onResponse(ApiResponse response) {
        // Success needs both a 200 status and a completed write. Otherwise the cache entry is
        // deleted, so the resource does not count as cached. As in touchCache, nothing is recorded
        // for a resource that is not in the cache.
        if (resource != null && response.statusCode == HttpURLConnection.HTTP_OK && downloaded) {
            resource.cache.dateCached = new Date();
            if (zipped) {
                // For zipped downloads the recorded path is the last segment of contentUrl, for
                // example "pack" from "a/b/pack", not a name taken from the archive.
                Uri uri = Uri.parse(resource.contentUrl);
                resource.cache.localFilePath = uri.getLastPathSegment();
            } else {
                resource.cache.localFilePath = getFileName();
            }
            client.insert(resource.cache);
        } else {
            // Deletes by the constructor's resourceId rather than through the resource, so it also
            // runs when the resource was never found.
            ContentGateway.Batch batch = client.batch();
            Selection where = Selection.equalTo("resource_cache_resource_id", Long.toString(resourceId));
            batch.deleteWhere(ResourceCache.contentUri, where);
            batch.commit();
        }
    }

    @Override
    public boolean isSuccessful() {
        return downloaded;
    }

    @Override
    public void readResponse(InputStream input) {
        BufferedInputStream bufferedInput = new BufferedInputStream(input);
        if (zipped) {
            // downloaded keeps the storage call's result, which both onResponse and isSuccessful
            // read; it stays false if readResponse never runs.
            downloaded = storage.extractZip(bufferedInput, "Resources");
        } else {
            downloaded = storage.saveStream(bufferedInput, "Resources", getFileName());
        }
    }

    @Override
    public ApiRequest asRequest() {
        return this;
    }
}
