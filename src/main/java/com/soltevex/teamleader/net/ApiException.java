package com.soltevex.teamleader.net;

/**
 * Exception occurring during an API call.
 */
public class ApiException extends Exception {
  /**
   * Wraps the underlying failure of an HTTP call as its cause.
   */
  public ApiException(Throwable cause) {
    super(cause);
  }
}
