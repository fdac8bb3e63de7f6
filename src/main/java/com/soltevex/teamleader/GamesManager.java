/*
 * Coordinates the main screen, the session store, content queries and the background services.
 * Public calls start GamesService or LongRunningService with a BroadcastIntent. When one of the
 * four registered actions comes back through actionReceiver, the manager reloads the session's
 * user record, clears or reuses the cached current team, notifies team listeners and rebuilds the
 * screen stack. The view is nullable and supplied through setView, and every screen or dialog step
 * is skipped while it is absent. registerActions must run before those broadcasts can reach
 * actionReceiver.
 */
package com.soltevex.teamleader;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.api.SessionStore;
import com.soltevex.teamleader.content.AccountOperations;
import com.soltevex.teamleader.helper.DateFormatUtils;
import com.soltevex.teamleader.model.AppConfig;
import com.soltevex.teamleader.model.AppUser;
import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.query.AppConfigQuery;
import com.soltevex.teamleader.query.GamesQuery;
import com.soltevex.teamleader.query.UserQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.ContentGateway;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.ModifySession;
import com.soltevex.teamleader.service.GamesService;
import com.soltevex.teamleader.service.LongRunningService;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;
import com.soltevex.teamleader.service.broadcast.ServiceStarter;
import com.soltevex.teamleader.storage.FileStorage;
import com.soltevex.teamleader.ui.MainView;
import com.soltevex.teamleader.ui.Screen;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class GamesManager implements BroadcastRegistry.ActionListener {

	@Nullable
	private MainView view;
	private final SessionStore session;
	private final ServiceStarter serviceStarter;
	private final ContentGateway queryProvider;
	private final FileStorage fileStorage;
	private final BroadcastRegistry broadcastRegistry;
	private final AnalyticsTracker analytics;
	private Game currentTeam;
	private final List<TeamChangeListener> listeners;
	private final AccountOperations syncScheduler;

	/**
	 * On logout the screen stack is cleared before the team cache, leaving Login as the only
	 * screen. A configs sync may offer an update. A session change reloads the user record, then
	 * drops the team cache and rebuilds Home. A games sync reloads the record and tells listeners
	 * about the team.
	 */
	private final ActionReceiver actionReceiver = new ActionReceiver() {
		@Override
		public void onReceive(BroadcastIntent intent) {
			switch (intent.getAction()) {
				case "com.soltevex.teamleader.ACTION_LOGOUT":
					resetView();
					currentTeam = null;
					navigateTo(new Screen.LoginScreen(), false);
					break;
				case "com.soltevex.teamleader.ACTION_SYNC_APP_CONFIGS":
					showUpdateDialog();
					break;
				case "com.soltevex.teamleader.ACTION_MODIFY_SESSION":
					session.setAppUser(getSessionRecord());
					modifySession();
					break;
				case "com.soltevex.teamleader.ACTION_SYNC_GAMES":
					session.setAppUser(getSessionRecord());
					notifyListeners();
					break;
			}
		}
	};

	public GamesManager(
			ServiceStarter serviceStarter,
			BroadcastRegistry broadcastRegistry,
			SessionStore session,
			ContentGateway queryProvider,
			FileStorage fileStorage,
			AnalyticsTracker analytics,
			AccountOperations syncScheduler
	) {
		this.session = session;
		this.serviceStarter = serviceStarter;
		this.broadcastRegistry = broadcastRegistry;
		this.queryProvider = queryProvider;
		this.fileStorage = fileStorage;
		this.analytics = analytics;
		this.syncScheduler = syncScheduler;
		listeners = new ArrayList<>();
	}

	/**
	 * Opens the configured update URL in any activity that can view it. If no URL is configured,
	 * nothing happens. If no app can handle the URL, the failure is logged instead of crashing.
	 */
	private void onUpdateClicked(DialogInterface dialogInterface, int button) {
		String updateUrl = getUpdateUrl();
		if (updateUrl != null) {
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
			downloadIntent.setData(Uri.parse(updateUrl));
			try {
				view.getHostActivity().startActivity(downloadIntent);
			} catch (ActivityNotFoundException e) {
				Log.w("TL", "Could not find activity to load app update URL", e);
			}
		}
	}

	/**
	 * The team is resolved once, so every listener receives the same instance. That lookup may
	 * query again if the session's game id has changed.
	 */
	private void notifyListeners() {
		Game team = getCurrentTeam();
		for (TeamChangeListener listener : listeners) {
			listener.onTeamChanged(team);
		}
	}

	private void resetAndRefreshScreen() {
		resetView();
		navigateTo(new Screen.HomeDestination(), false);
	}

	/**
	 * Clearing currentTeam first forces getCurrentTeam to query again, so listeners get the team
	 * for the session's current game id rather than the stale cached one.
	 */
	private void modifySession() {
		currentTeam = null;
		notifyListeners();
		resetAndRefreshScreen();
	}

	/**
	 * A view is required because the dialog is built on its host activity. The neutral button has
	 * no handler and only dismisses the dialog.
	 */
	private void showUpdateDialog() {
		if (view != null && isUpdateAvailable()) {
			new AlertDialog.Builder(view.getHostActivity())
					.setTitle(R.string.app_dialog_update_title)
					.setMessage(R.string.app_dialog_update_msg)
					.setPositiveButton(
							R.string.app_dialog_update_btn_update,
							(dialog, which) -> onUpdateClicked(dialog, which)
					)
					.setNeutralButton(R.string.app_dialog_update_btn_later, null)
					.show();
		}
	}

	/**
	 * Returns the value of the first matching config row, or null when there is none.
	 */
	private String getUpdateUrl() {
		AppConfigQuery query = new AppConfigQuery("update.android.url");
		List<AppConfig> configs = query.load(getQueryProvider());
		if (!configs.isEmpty()) {
			return configs.get(0).value;
		} else {
			return null;
		}
	}

	/**
	 * For example, a stored value of "60" parses to 60, and 60 > 54 gives true. An empty value
	 * gives false. "abc" fails to parse, is logged and also gives false.
	 */
	private boolean isUpdateAvailable() {
		AppConfigQuery query = new AppConfigQuery("update.android.version");
		List<AppConfig> configs = query.load(getQueryProvider());

		if (!configs.isEmpty()) {
			String storeVersion = configs.get(0).value;
			if (!TextUtils.isEmpty(storeVersion)) {
				try {
					int latestVersion = Integer.parseInt(storeVersion);
					return latestVersion > 54;
				} catch (NumberFormatException e) {
					Log.w("TL", "unable to parse store version", e);
				}
			}
		}

		return false;
	}

	/**
	 * The page is tracked only when a view exists and the screen has a title. Without a view,
	 * neither the screen change nor the tracking happens.
	 */
	public void navigateTo(Screen screen, boolean addToBackStack) {
		if (view != null) {
			view.showScreen(screen, addToBackStack);

			String pageName = screen.getTitle();
			if (pageName != null) {
				analytics.trackPage(pageName);
			}
		}
	}

	public void dismissScreen() {
		if (view != null) {
			view.goBack();
		}
	}

	public void unregisterActions() {
		broadcastRegistry.unregister(this);
	}

	/**
	 * These are exactly the four actions that actionReceiver's switch handles. unregisterActions
	 * removes this listener from the registry again.
	 */
	public void registerActions() {
		broadcastRegistry.register("com.soltevex.teamleader.ACTION_SYNC_APP_CONFIGS", this);
		broadcastRegistry.register("com.soltevex.teamleader.ACTION_LOGOUT", this);
		broadcastRegistry.register("com.soltevex.teamleader.ACTION_MODIFY_SESSION", this);
		broadcastRegistry.register("com.soltevex.teamleader.ACTION_SYNC_GAMES", this);
	}

	/**
	 * The app-configs sync starts whether or not the user is signed in. When signed in, Home
	 * becomes the root screen and the games sync starts. For example, syncAll(7) also pushes
	 * Notifications onto the back stack, while 0 does not. These direct showScreen calls bypass
	 * the page tracking that navigateTo does.
	 */
	public void syncAll(int viewAppUserId) {
		analytics.trackAppOpen();

		startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_APP_CONFIGS"));
		if (session.hasCredentials()) {
			session.setAppUser(getSessionRecord());
			if (view != null) {
				view.showScreen(new Screen.HomeDestination(), false);
				if (viewAppUserId > 0) {
					view.showScreen(new Screen.NotificationsScreen(), true);
				}
			}
			startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_GAMES"));
		} else {
			if (view != null) {
				view.showScreen(new Screen.LoginScreen(), false);
			}
		}
	}

	public void registerAction(String action, BroadcastRegistry.ActionListener listener) {
		broadcastRegistry.register(action, listener);
	}

	public void setView(MainView view) {
		this.view = view;
	}

	public void removeListener(TeamChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * If the team is already current, only the screens are rebuilt. Otherwise the change is handed
	 * to GamesService, and local state changes only when an ACTION_MODIFY_SESSION broadcast is
	 * later handled.
	 */
	public void switchTeam(Game team) {
		if (team.gamesId == getCurrentTeam().gamesId) {
			resetAndRefreshScreen();
		} else {
			BroadcastIntent changeTeam = new ModifySession(team.gamesId, 0).toMessage();
			startGamesService(changeTeam);
		}
	}

	/**
	 * scheduleSync, cancelSync and isSyncing all key the sync account on the session's email.
	 */
	public void scheduleSync() {
		syncScheduler.addAccount(session.getEmail());
	}

	public void setAdminMode(boolean enabled) {
		// A message is sent only while signed in and when the requested state differs from the
		// current one; admin mode sends 0 in place of the user id.
		if (session.hasCredentials() && enabled != isAdminMode()) {
			BroadcastIntent adminModeMessage = enabled
					? new ModifySession(getCurrentTeam().gamesId, 0).toMessage()
					: new ModifySession(getCurrentTeam().gamesId, session.getUserId()).toMessage();

			startGamesService(adminModeMessage);
		}
	}

	public void unregisterAction(BroadcastRegistry.ActionListener listener) {
		broadcastRegistry.unregister(listener);
	}

	/**
	 * The user record is refreshed before the screens are rebuilt, so Home is built after the
	 * session already holds the current record.
	 */
	public void resetSessionAndRefresh() {
		session.setAppUser(getSessionRecord());
		resetView();
		navigateTo(new Screen.HomeDestination(), false);
	}

	/**
	 * After a successful login: the signed-in user's record is loaded, Home becomes the root, and
	 * the games sync starts as it does at app start.
	 */
	public void onAuthenticated() {
		resetSessionAndRefresh();
		startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_GAMES"));
	}

	@Override
	public ActionReceiver getActionReceiver() {
		return actionReceiver;
	}

	public void addListener(TeamChangeListener listener) {
		listeners.add(listener);
	}

	public void resetView() {
		if (view != null) {
			view.popAllScreens();
		}
	}

	public void cancelSync() {
		syncScheduler.removeAccount(session.getEmail());
	}

	public void startGamesService(BroadcastIntent broadcastIntent) {
		serviceStarter.start(broadcastIntent, GamesService.class);
	}

	public void startLongRunningService(BroadcastIntent broadcastIntent) {
		serviceStarter.start(broadcastIntent, LongRunningService.class);
	}

	/**
	 * The cached team is reused only while its gamesId matches the session's game id. When the
	 * query finds nothing, a new empty Game is returned but not cached, so the next call queries
	 * again.
	 */
	public Game getCurrentTeam() {
		if (currentTeam == null || currentTeam.gamesId != session.getGameId()) {
			BaseQuery<Game> query = new GamesQuery();
			query.setSelection(Selection.equalTo("games_id", Long.toString(session.getGameId())));
			List<Game> results = query.load(queryProvider);
			if (results.isEmpty()) {
				return new Game();
			} else {
				currentTeam = results.get(0);
			}
		}
		return currentTeam;
	}

	public interface TeamChangeListener {
		void onTeamChanged(Game games);
	}

	public FileStorage getFileStorage() {
		return fileStorage;
	}

	/**
	 * An identifier such as "Europe/Paris" wins. Otherwise a name with a millisecond offset, for
	 * example 3600000 with "CET", builds a fixed-offset zone. Otherwise the device default is
	 * used.
	 */
	public TimeZone getTimeZone() {
		Game team = getCurrentTeam();
		if (!TextUtils.isEmpty(team.timeZoneIdentifier)) {
			return TimeZone.getTimeZone(team.timeZoneIdentifier);
		} else if (!TextUtils.isEmpty(team.timeZoneName)) {
			return new SimpleTimeZone(team.timeZoneUtcOffsetMillis, team.timeZoneName);
		}
		return TimeZone.getDefault();
	}

	public DateFormat getTimeZoneNameFormat() {
		return DateFormatUtils.createZonedFormat("zzzz", getTimeZone());
	}

	public DateFormat getTimeFormat() {
		return DateFormatUtils.createZonedFormat("h:mm a", getTimeZone());
	}

	public ContentGateway getQueryProvider() {
		return queryProvider;
	}

	public SessionStore getSession() {
		return session;
	}

	/**
	 * Returns the first user row matching the session's user id, or a new AppUser when none is
	 * found.
	 */
	public AppUser getSessionRecord() {
		List<AppUser> users = new UserQuery(session.getUserId()).load(queryProvider);
		if (!users.isEmpty()) {
			return users.get(0);
		}
		return new AppUser();
	}

	public long getAccountId() {
		return session.getUserId();
	}

	public MainView getView() {
		return view;
	}

	/**
	 * True whenever the viewed user id differs from the signed-in account id. For example,
	 * viewAppUserId 0 with account id 12 counts as admin mode.
	 */
	public boolean isAdminMode() {
		return getSession().getViewAppUserId() != getAccountId();
	}

	public boolean isSyncing() {
		return syncScheduler.hasAccount(session.getEmail());
	}

}
