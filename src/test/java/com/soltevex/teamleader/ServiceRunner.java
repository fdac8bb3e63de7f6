package com.soltevex.teamleader;

import android.app.IntentService;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for started services: Robolectric only records startService, so this runs
 * each recorded intent through its real IntentService, then idles the main looper so the local
 * broadcasts arrive. Receivers may start more intents; it repeats until none are left.
 */
public final class ServiceRunner {

    private ServiceRunner() {
    }

    public static void runAll() throws Exception {
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        ShadowLooper.idleMainLooper();
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            ServiceController<? extends IntentService> service = Robolectric.buildService(cls, intent).create();
            onHandleIntent.invoke(service.get(), intent);
            service.destroy();
            ShadowLooper.idleMainLooper();
        }
    }
}
