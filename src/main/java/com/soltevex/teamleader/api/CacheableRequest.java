/*
 * Contract for requests that report an error message and success, expose the ApiRequest to send,
 * and update cache bookkeeping through touchCache and onResponse.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.ApiResponse;

public interface CacheableRequest {
    String getErrorMessage();

    void touchCache();

    ApiRequest asRequest();

    void onResponse(ApiResponse response);

    /*
     * Indicates whether the request completed successfully.
     */
    boolean isSuccessful();
}
