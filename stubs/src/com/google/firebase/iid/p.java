// Stand-in for Firebase Instance ID: p is InstanceIdResult.
package com.google.firebase.iid;

/** The result of {@link FirebaseInstanceId#j()}. */
public class p {

  private final String token;

  p(String token) {
    this.token = token;
  }

  /** getToken. */
  public String a() {
    return token;
  }
}
