/*
 * Routes BroadcastIntent messages through an in-process LocalBroadcastManager. send turns a
 * message into an Intent and broadcasts it, register subscribes a listener's receiver to one
 * action, and unregister removes it.
 */
package com.soltevex.teamleader.service.broadcast;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastRegistry {

    public interface ActionListener {
        ActionReceiver getActionReceiver ();
    }

    private LocalBroadcastManager manager;

    public BroadcastRegistry (LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public void send (BroadcastIntent message) {
        Intent intent = new Intent();
        message.fillIntent(intent);
        manager.sendBroadcast(intent);
    }

    public void register (String action, ActionListener listener) {
        IntentFilter intentFilter = new IntentFilter(action);
        manager.registerReceiver(listener.getActionReceiver(), intentFilter);
    }

    public void unregister (ActionListener listener) {
        // getActionReceiver must return the same instance that was given to register, or the
        // receiver stays subscribed.
        manager.unregisterReceiver(listener.getActionReceiver());
    }
}
