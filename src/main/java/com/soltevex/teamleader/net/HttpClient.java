package com.soltevex.teamleader.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * A very simple HTTP client that handles working with the HttpURLConnection API to manage making HTTP
 * requests of different HTTP methods, including streaming data associated with the method body for put/post.
 */
public class HttpClient {
  private String methodName(ApiRequest.HttpMethod method) {
    String name = "";
    switch (method) {
      case GET:
        name = "GET";
        break;
      case POST:
        name = "POST";
        break;
      case PUT:
        name = "PUT";
        break;
      case DELETE:
        name = "DELETE";
        break;
    }
    return name;
  }
  /**
   * Execute an API request and return the response status. A successful response body is passed to the request
   * to read; running out of memory is swallowed and an empty response returned.
   *
   * @param request Request to send.
   * @return Response holding the HTTP status code.
   * @throws ApiException If the request fails.
   */
  public ApiResponse execute(ApiRequest request) throws ApiException {
    ApiResponse response = new ApiResponse();
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
      // Connecting and reading each time out after 30 seconds.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(30000);

      TreeMap<String, String> headers = request.getHeaders();
      for (String key : headers.keySet()) {
        connection.setRequestProperty(key, headers.get(key));
      }
      connection.setRequestMethod(methodName(request.getMethod()));
      String body = request.getBody();
      // Only a non-empty body enables output. Fixed-length mode needs the UTF-8 byte count, not
      // the character count: "é" is 1 char but 2 bytes.
      if (body != null && body.length() > 0) {
        byte[] bodyBytes = body.getBytes("UTF-8");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bodyBytes.length);
        OutputStream out = new BufferedOutputStream(connection.getOutputStream(), 8192);
        out.write(bodyBytes);
        out.close();
      }

      // Handle the response and hook up a stream that will be read by the request.
      response.statusCode = connection.getResponseCode();
      connection.getResponseMessage();
      // Only a 200 body is read. Any other status, including other 2xx codes, returns just the
      // code for the caller to check.
      if (HttpURLConnection.HTTP_OK == response.statusCode) {
        BufferedInputStream in = new BufferedInputStream(connection.getInputStream(), 8192);
        request.readResponse(in);
        in.close();
      }
    } catch (OutOfMemoryError ex) {
      // An empty response (status 0) is returned, so a body read only in part is not taken for a
      // 200.
      response = new ApiResponse();
      System.gc();
    } catch (Exception ex) {
      // Any other failure, including a parse error thrown by readResponse, surfaces as
      // ApiException.
      throw new ApiException(ex);
    } finally {
      // Runs on every path, including after a swallowed out-of-memory error.
      if (connection != null) {
        connection.disconnect();
      }
    }
    return response;
  }
}
