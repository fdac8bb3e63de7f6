/*
 * Builds one GamesManager when the application process starts. It wires the manager to a service
 * starter, a local broadcast registry, a session store backed by shared preferences, a query
 * gateway over the content resolver, local file storage, the analytics tracker, and account
 * operations for the sync account type read from resources. Other components reach the manager
 * through getManager, which returns null until onCreate has run.
 */
package com.soltevex.teamleader;

import android.app.Application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.api.SessionStore;
import com.soltevex.teamleader.content.AndroidAccountOperations;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;
import com.soltevex.teamleader.service.broadcast.ServiceStarter;
import com.soltevex.teamleader.storage.LocalFileStorage;
import com.soltevex.teamleader.storage.SharedPreferencesStore;

public class GamesApplication extends Application {

	private GamesManager manager;

	public GamesManager getManager() {
		return manager;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		manager = new GamesManager(
				new ServiceStarter(this),
				new BroadcastRegistry(LocalBroadcastManager.getInstance(this)),
				new SessionStore(new SharedPreferencesStore(this)),
				new ContentGateway(getContentResolver()),
				new LocalFileStorage(this),
				new FirebaseTracker(this),
				new AndroidAccountOperations(this, getString(R.string.sync_account_type))
		);
	}

}
