/*
 * Base class for IntentService workers that take BroadcastIntent messages. Each started Intent is
 * wrapped and passed to the subclass's handle on the worker thread, and results can be broadcast
 * back through send.
 */
package com.soltevex.teamleader.service.broadcast;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class BroadcastService extends IntentService {

    private BroadcastRegistry registry;

    public BroadcastService (String name) {
        super(name);
    }

    public void send (BroadcastIntent message) {
        registry.send(message);
    }

    protected abstract void handle (BroadcastIntent intent);

    @Override
    public void onCreate () {
        super.onCreate();

        // The registry is built here, so send works only after onCreate has run.
        registry = new BroadcastRegistry(LocalBroadcastManager.getInstance(this));
    }

    @Override
    protected void onHandleIntent (Intent intent) {
        handle(new BroadcastIntent(intent));
    }
}
