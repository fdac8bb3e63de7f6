package com.soltevex.teamleader.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.soltevex.teamleader.GamesManager;

public class PushTokenRegistrar {
    /**
     * The token is stored on the session before the callback runs, so the callback can read it. A
     * failed task stores no token and the callback still runs. A null callback is allowed.
     */
    private void registerToken(final GamesManager gamesManager, final TokenCallback callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                try {
                    // Reading the result of a failed task (offline, services unavailable) throws.
                    String token = task.getResult().getToken();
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
