/*
 * Starts an IntentService subclass with a message packed into its Intent by fillIntent.
 */
package com.soltevex.teamleader.service.broadcast;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceStarter {

    private Context context;

    public ServiceStarter (Context context) {
        this.context = context;
    }

    public void start (BroadcastIntent msg, Class<? extends IntentService> cls) {
        try {
            Intent intent = new Intent(context, cls);
            msg.fillIntent(intent);
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.e("Teamleader", "unable to dispatch service message", e);
        }
    }
}
