/*
 * Drives a notification list view. register listens for the notification sync action, asks the
 * games service to sync and loads the stored notifications. Each sync broadcast reloads the list
 * and then sends a request to mark all notifications read. The navigation helpers route to the
 * compose screen or, for survey notifications, to the survey list.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.Notification;
import com.soltevex.teamleader.query.NotificationQuery;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.List;

public class NotificationsPresenter implements BroadcastRegistry.ActionListener {

    /**
     * Only ACTION_SYNC_NOTIFICATIONS is registered, so this runs after a notification sync: reload
     * first, then mark read.
     */
    private ActionReceiver listener = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            loadNotifications();
            markAllRead();
        }
    };
    private GamesManager repository;
    private NotificationsView view;

    NotificationsPresenter(NotificationsView view, GamesManager repository) {
        this.view = view;
        this.repository = repository;
    }

    private void renderNotifications(List objects) {
        view.showNotifications(objects);
    }

    private void loadNotifications() {
        new NotificationQuery().loadAsync(repository.getQueryProvider(), objects -> renderNotifications(objects));
    }

    private void markAllRead() {
        BroadcastIntent intent = new BroadcastIntent("com.soltevex.teamleader.ACTION_SET_ALL_NOTIFICATIONS_READ");
        repository.startGamesService(intent);
    }

    private void syncNotifications() {
        BroadcastIntent intent = new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_NOTIFICATIONS");
        repository.startGamesService(intent);
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return listener;
    }

    void openSendNotification() {
        repository.navigateTo(new Screen.SendNotificationScreen(), true);
    }

    /**
     * Only the "survey" content type navigates. Any other type, including null, does nothing.
     */
    void handleNotification(Notification notification) {
        String contentType = notification.contentType;

        if ("survey".equals(contentType)) {
            repository.navigateTo(new Screen.SurveysScreen(), true);
        }
    }

    public void unregister() {
        repository.unregisterAction(this);
    }

    public void register() {
        // Registers before starting the sync so the completion broadcast is received.
        repository.registerAction("com.soltevex.teamleader.ACTION_SYNC_NOTIFICATIONS", this);

        syncNotifications();
        loadNotifications();
    }

    /**
     * Sending is allowed only for an admin session.
     */
    boolean canSendNotifications() {
        return repository.getSession().isAdmin();
    }

    interface NotificationsView {
        void showNotifications(List<Notification> items);
    }
}
