/*
 * Adapts platform broadcasts to BroadcastIntent. The framework callback wraps the received Intent,
 * then posts the typed onReceive that subclasses implement through a Handler on the receiving
 * thread's looper.
 */
package com.soltevex.teamleader.service.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public abstract class ActionReceiver extends BroadcastReceiver {

    public abstract void onReceive (BroadcastIntent intent);

    @Override
    public void onReceive (Context context, Intent intent) {
        final BroadcastIntent bi = new BroadcastIntent(intent);
        // defer handling to a later pass of the message loop
        new Handler().post(new Runnable() {
            @Override
            public void run () {
                onReceive(bi);
            }
        });
    }
}
