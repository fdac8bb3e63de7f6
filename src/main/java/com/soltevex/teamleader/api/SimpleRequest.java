/*
 * Base for JSON requests that need no cache bookkeeping. touchCache and onResponse do nothing, so
 * subclasses only parse the body and report their error and success.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.net.ApiResponse;
import com.soltevex.teamleader.net.JsonRequest;

public abstract class SimpleRequest extends JsonRequest implements CacheableRequest {
    public SimpleRequest(String url) {
        super(url);
    }

    @Override
    public void touchCache() {

    }

    @Override
    public void onResponse(ApiResponse response) {

    }
}
