package com.soltevex.teamleader.net;

/**
 * Holds the response status of an API request.
 */
public class ApiResponse {
  /**
   * HTTP status code. It stays 0 if no response code was read.
   */
  public int statusCode;
}
