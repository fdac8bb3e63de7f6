package com.soltevex.teamleader.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

import c.a.a.c.i.i;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.p;
import com.soltevex.teamleader.GamesManager;

public class PushTokenRegistrar {
    /**
     * The token is stored on the session before the callback runs, so the callback can read it. A
     * failed task stores no token and the callback still runs. A null callback is allowed.
     */
    private void registerToken(final GamesManager gamesManager, final TokenCallback callback) {
        FirebaseInstanceId.i().j().b(new c.a.a.c.i.d_2<p>() {
            @Override
            public void a(@NonNull i<p> task) {
                try {
                    // Reading the result of a failed task (offline, services unavailable) throws.
                    String token = task.j().a();
                    gamesManager.getSession().setRegistrationToken(token);
                } catch (RuntimeException e) {
                    // No token now; the stored one, if any, stays.
                }
                if (callback != null) {
                    callback.onTokenReady();
                }
            }
        });
    }

    private void clearNotifications(final Activity activity) {
        cancelNotifications(activity);
    }

    /**
     * Registration finishes later, while notifications are cleared immediately.
     */
    public void setUpPush(Activity activity, GamesManager gamesManager, TokenCallback callback) {
        registerToken(gamesManager, callback);
        clearNotifications(activity);
    }

    public void cancelNotifications(Activity activity) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification posted by the app is cancelled.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public interface TokenCallback {
        void onTokenReady();
    }
}
