/*
 * Drives the home screen of the current team. start asks the games service to sync the games
 * config and the notifications, draws the screen at once from locally stored data, then registers
 * for three broadcasts that redraw parts of it when a sync ends or the session changes.
 * onGamesConfigLoaded sets the logo, title, home buttons and session state, and module flags read
 * through GamesConfigQuery decide which optional buttons appear. syncNotifications counts
 * delivered notifications asynchronously. Every button leads to session.navigateTo with a screen
 * object, and the presenter stays registered until unregister is called.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.helper.ConnectivityUtils;
import com.soltevex.teamleader.model.Game;
import com.soltevex.teamleader.model.GameConfig;
import com.soltevex.teamleader.query.GamesConfigQuery;
import com.soltevex.teamleader.query.NotificationQuery;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter implements BroadcastRegistry.ActionListener {

    /**
     * Last count delivered by onNotificationsLoaded; it stays at the int default 0 until the first
     * asynchronous load returns.
     */
    private int notificationCount;
    private final GamesManager session;
    private final HomeView view;

    /**
     * Handed to the broadcast registry through getActionReceiver. Each of the three actions that
     * start registers for maps to the method that redraws what it affects, and any other action is
     * ignored.
     */
    private final ActionReceiver eventListener = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent action) {
            switch (action.getAction()) {
                case "com.soltevex.teamleader.ACTION_SYNC_NOTIFICATIONS":
                    syncNotifications();
                    break;
                case "com.soltevex.teamleader.ACTION_SYNC_GAMES_CONFIG":
                    onGamesConfigLoaded();
                    break;
                case "com.soltevex.teamleader.ACTION_MODIFY_SESSION":
                    updateSessionState();
                    break;
            }
        }
    };

    HomePresenter(HomeView homeView, GamesManager manager) {
        view = homeView;
        session = manager;
    }

    private void openSurveys() {
        session.navigateTo(new Screen.SurveysScreen(), true);
    }

    private void openTransportation() {
        session.navigateTo(new Screen.ResourcesScreen("transportation"), true);
    }

    public void unregister() {
        session.unregisterAction(this);
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return eventListener;
    }

    /**
     * Reads the cached value only and runs no query.
     */
    int getNotificationCount() {
        return notificationCount;
    }

    /**
     * Dispatch opens at once while connected; when offline, the view's showDispatchNotConnectedDialog
     * first shows the not-connected dialog, whose Continue opens it.
     */
    private void onDispatchClicked() {
        if (ConnectivityUtils.isNetworkAvailable(view.getContext())) {
            openDispatch();
        } else {
            view.showDispatchNotConnectedDialog();
        }
    }

    void openNotifications() {
        session.navigateTo(new Screen.NotificationsScreen(), true);
    }

    /**
     * The sync requests go out first, so the service is already working while the screen is drawn
     * from what is stored locally; the later broadcasts redraw it with fresh data.
     */
    public void start() {
        requestGamesSync();
        requestNotificationSync();

        onGamesConfigLoaded();
        syncNotifications();

        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_GAMES_CONFIG", this);
        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_NOTIFICATIONS", this);
        session.registerAction("com.soltevex.teamleader.ACTION_MODIFY_SESSION", this);
    }

    /**
     * Values are read fresh on each call, so an ACTION_MODIFY_SESSION broadcast is enough to
     * refresh the admin controls. Admin access goes to the view's adminVisible parameter and
     * membership to toggleVisible.
     */
    private void updateSessionState() {
        // A membership record for the current team (id above zero) counts as membership.
        boolean isMember = session.getSession().getUserGame().id > 0L;
        boolean hasAdminAccess = session.getSession().hasAdminAccess();
        boolean adminMode = session.isAdminMode();
        view.showSessionState(hasAdminAccess, isMember, adminMode);
    }

    /**
     * One home screen entry: a string resource for the label, a drawable resource for the icon,
     * and the presenter method it runs.
     */
    static class HomeButton {
        HomeButton(int labelRes, int iconRes, HomeButtonAction action) {
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.action = action;
        }

        public interface HomeButtonAction {
            void run();
        }

        int labelRes;
        int iconRes;
        HomeButtonAction action;
    }

    public interface HomeView {

        void showNotificationCount(int count);

        void showSessionState(boolean adminVisible, boolean toggleVisible, boolean adminMode);

        void showDispatchNotConnectedDialog();

        void showTitle(String title);

        void showLogo(String logoUrl);

        Context getContext();

        void showHomeButtons(List<HomeButton> buttons);

        boolean hasLocationPermission();

        void showLocationPermissionDialog();
    }

    private void requestGamesSync() {
        session.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_GAMES_CONFIG"));
    }

    private void requestNotificationSync() {
        session.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_NOTIFICATIONS"));
    }

    /**
     * Only the first matching config row counts, and only the exact text "true" turns the module
     * on. No row, "false" or "TRUE" all leave it off, because equals is case-sensitive. Each call
     * runs a fresh query on the query provider.
     */
    private boolean isModuleEnabled(String key, long appId) {
        final List<GameConfig> modConfig = new GamesConfigQuery(key, appId).load(session.getQueryProvider());
        return !modConfig.isEmpty() && "true".equals(modConfig.get(0).value);
    }

    private boolean isDispatchEnabled(long appId) {
        return isModuleEnabled("mod.dispatch.enabled", appId);
    }

    /**
     * Only forwards the flag to the manager; showSessionState reads it back through isAdminMode
     * the next time updateSessionState runs.
     */
    public void setAdminMode(boolean enabled) {
        session.setAdminMode(enabled);
    }

    private void openTeamMovements(boolean showDisciplineList) {
        session.navigateTo(new Screen.TeamMovementsScreen(showDisciplineList), true);
    }

    /**
     * The number of delivered notifications is stored as notificationCount and shown.
     */
    private void onNotificationsLoaded(List list) {
        notificationCount = list.size();
        view.showNotificationCount(notificationCount);
    }

    /**
     * Nothing is drawn while there is no current team, so a broadcast that arrives before a team
     * is set leaves the screen unchanged.
     */
    private void onGamesConfigLoaded() {
        Game game = session.getCurrentTeam();
        if (game != null) {
            view.showLogo(game.logoUrl);
            view.showTitle(game.name);

            buildHomeButtons(game.gamesId);

            // The location permission dialog is shown only when the module is on and the
            // permission is not granted yet.
            if (isDispatchEnabled(game.gamesId) && !view.hasLocationPermission()) {
                view.showLocationPermissionDialog();
            }

            // Session state is refreshed here too, so a config sync also updates the admin
            // controls.
            updateSessionState();
        }
    }

    /**
     * Navigates without any connectivity check; onDispatchClicked decides when that check applies.
     */
    public void openDispatch() {
        session.navigateTo(new Screen.DispatchScreen(), true);
    }

    /**
     * Button order is fixed: contacts, locations, schedule, transportation, resources, surveys,
     * dispatch, team movements, with the optional ones left out when their condition fails. With
     * every module off the view gets four buttons; with every module on and team-manager access it
     * gets eight.
     */
    private void buildHomeButtons(long gamesId) {
        List<HomeButton> buttons = new ArrayList<>();

        buttons.add(new HomeButton(R.string.home_btn_contacts, R.drawable.ic_contacts,
                this::openContacts));
        buttons.add(new HomeButton(R.string.home_btn_locations, R.drawable.ic_locations,
                this::openLocations));
        buttons.add(new HomeButton(R.string.home_btn_schedule, R.drawable.ic_schedule,
                this::openSchedule));

        if (isModuleEnabled("mod.transportation.enabled", gamesId)) {
            buttons.add(new HomeButton(R.string.home_btn_transportation, R.drawable.ic_transportation,
                    this::openTransportation));
        }

        buttons.add(new HomeButton(R.string.home_btn_resources, R.drawable.ic_resources,
                this::openResources));

        if (isModuleEnabled("mod.surveys.enabled", gamesId)) {
            buttons.add(new HomeButton(R.string.home_btn_surveys, R.drawable.ic_surveys,
                    this::openSurveys));
        }

        if (isDispatchEnabled(gamesId)) {
            buttons.add(new HomeButton(R.string.home_btn_dispatch, R.drawable.ic_emergency_home,
                    this::onDispatchClicked));
        }

        boolean teamMovementsEnabled = isModuleEnabled("mod.teammovements.enabled", gamesId);
        boolean isTransportationManager = session.getSession().canManageTransport();
        boolean isTeamManager = session.getSession().hasAdminAccess();

        // Team movements needs the module on and a transportation-manager or team-manager role.
        // Only the team-manager role opens it with showDisciplineList set to true.
        if (teamMovementsEnabled && (isTransportationManager || isTeamManager)) {
            // isTeamManager is captured when the list is built, so a role change only shows after
            // the buttons are rebuilt on the next config load.
            buttons.add(new HomeButton(R.string.home_btn_team_movements, R.drawable.ic_whereabouts,
                    () -> openTeamMovements(isTeamManager)));
        }

        view.showHomeButtons(buttons);
    }

    /**
     * Only rows whose notification_status is "delivered" are counted. The load is asynchronous,
     * and its result arrives in onNotificationsLoaded.
     */
    private void syncNotifications() {
        BaseQuery q = new NotificationQuery();
        q.setSelection(Selection.equalTo("notification_status", "delivered"));
        q.loadAsync(session.getQueryProvider(), this::onNotificationsLoaded);
    }

    private void openContacts() {
        session.navigateTo(new Screen.ContactsScreen(), true);
    }

    private void openSchedule() {
        session.navigateTo(new Screen.OpenEventList(0L), true);
    }

    private void openLocations() {
        session.navigateTo(new Screen.LocationsScreen(), true);
    }

    /**
     * Resources and transportation use the same screen type and differ only in the key passed to
     * it.
     */
    private void openResources() {
        session.navigateTo(new Screen.ResourcesScreen("resources"), true);
    }
}
