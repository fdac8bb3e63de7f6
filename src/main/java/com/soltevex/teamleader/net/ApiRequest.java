package com.soltevex.teamleader.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * Represents an HTTP request that will be executed by an API client. Provides a way to define the URL, method,
 * extra headers, and the body sent with POST, PUT, etc... methods.
 * <p>
 * A sub-class must override the readResponse method to read the response data as is needed.
 */
public abstract class ApiRequest {
  private String url;
  private HttpMethod method;
  /**
   * TreeMap gives a stable, name-sorted header order. Keys are case-sensitive, so "content-type"
   * and "Content-Type" stay separate entries.
   */
  private TreeMap<String, String> headers;

  public ApiRequest(String url) {
    this.url = url;
    headers = new TreeMap<String, String>();
    // Stays GET until setMethod is called.
    method = HttpMethod.GET;
  }

  /**
   * Empty by default, so HttpClient sends no body.
   */
  public String getBody() { return ""; }
  public TreeMap<String, String> getHeaders() { return headers; }
  public HttpMethod getMethod() { return method; }
  public String getUrl() { return url; }

  public abstract void readResponse(InputStream in) throws IOException;

  public void addHeader(String name, String value) {
    // A null value is ignored, leaving any earlier value for that name in place.
    if (value != null) {
      headers.put(name, value);
    }
  }
  public void setMethod(HttpMethod method) {
    this.method = method;
  }
  public void setUrl(String url) {
    this.url = url;
  }

  public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE;
  }
}
