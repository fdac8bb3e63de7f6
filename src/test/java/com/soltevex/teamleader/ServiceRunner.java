/*
 * Drains the application's queue of started services one intent at a time, building each service
 * from the class named in the intent's component. The reflective handle on
 * IntentService.onHandleIntent runs an IntentService's work synchronously on the calling thread,
 * and each service is destroyed before the next intent is taken.
 */
package com.soltevex.teamleader;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for started services: Robolectric only records startService, so this runs
 * each recorded intent through its real service (an IntentService's worker, else onStartCommand), then idles the main looper so the local
 * broadcasts arrive. Receivers may start more intents; it repeats until none are left.
 */
public final class ServiceRunner {

    private ServiceRunner() {
    }

    public static void runAll() throws Exception {
        // onHandleIntent is protected, so it is looked up on IntentService and made accessible;
        // invoking it runs the subclass override.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        // Idled first so broadcasts already queued are delivered, and any services their receivers
        // start join the queue before it is read.
        ShadowLooper.idleMainLooper();
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
            if (service.get() instanceof IntentService) {
                onHandleIntent.invoke(service.get(), intent);
            } else {
                // Every command gets flags 0 and start id 1.
                service.startCommand(0, 1);
            }
            service.destroy();
            ShadowLooper.idleMainLooper();
        }
    }
}
