/*
 * Checks that SessionStore keeps its values in the shared preferences rather than in the instance.
 * Values written through one store are read by a second store built on the same context, and clear
 * on either store empties them for every later store.
 */
package com.soltevex.teamleader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soltevex.teamleader.storage.SharedPreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
  @Test
  public void valuesSurviveANewStoreAndClearEmptiesThem() {
    Context context = RuntimeEnvironment.getApplication();
    SessionStore store = new SessionStore(new SharedPreferencesStore(context));
    store.setCredentials("ann@example.org", "secret");
    store.setSessionToken("session");
    // The game id is read back as exactly 7, while after clear the test expects 0 rather than a
    // failure.
    store.setGameId(7);

    // Like the push service, a second store on the context reads the same values.
    SessionStore other = new SessionStore(new SharedPreferencesStore(context));
    assertTrue(other.hasCredentials());
    assertEquals("session", other.getSessionToken());
    assertEquals(7, other.getGameId());

    other.clear();
    // A fresh store is built after clear, so the empty values must come from preferences and not
    // from state kept in an older instance.
    store = new SessionStore(new SharedPreferencesStore(context));
    assertFalse(store.hasCredentials());
    assertNull(store.getSessionToken());
    assertEquals(0, store.getGameId());
  }
}
