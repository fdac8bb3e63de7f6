/*
 * Collects a dispatch request in a Place, using the message as its name and the coordinates from
 * the device location, and sends it to the background service through GamesManager, reporting to
 * SendDispatchView. start registers for the send-result broadcast. sendRequest dispatches the
 * request, shows progress and disables sending, and the result re-enables sending, hides progress
 * and shows success or error. buildDisclaimer joins a string resource with an optional per-games
 * config value.
 */
package com.soltevex.teamleader.ui;

import android.content.res.Resources;
import android.text.TextUtils;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.GameConfig;
import com.soltevex.teamleader.model.Place;
import com.soltevex.teamleader.query.GamesConfigQuery;
import com.soltevex.teamleader.service.CommandResult;
import com.soltevex.teamleader.service.SendDispatchRequest;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.List;

class SendDispatchRequestPresenter implements BroadcastRegistry.ActionListener {

    public interface SendDispatchView {

        void hideProgress();

        void showProgress();

        void showSendError(String message);

        void showSendSuccess();

        void setSendEnabled(boolean enabled);
    }

    private final SendDispatchView view;

    /**
     * One Place is reused for every send, and the setters overwrite its fields in place.
     */
    private final Place place;

    private final GamesManager session;

    private final ActionReceiver receiver = new ActionReceiver() {

        @Override
        public void onReceive(final BroadcastIntent action) {

            if ("com.soltevex.teamleader.ACTION_SEND_DISPATCH_REQUEST".equals(action.getAction())) {
                handleSendResponse(new CommandResult(action));
            }
        }
    };


    SendDispatchRequestPresenter(SendDispatchView view, GamesManager session) {
        this.view = view;
        this.session = session;
        this.place = new Place();
    }

    private void handleSendResponse(final CommandResult response) {

        // Sending is re-enabled for both outcomes, so a failed send can be retried.
        view.setSendEnabled(true);
        view.hideProgress();
        if (response.isSuccess()) {
            view.showSendSuccess();
        } else {
            view.showSendError(response.getMessage());
        }
    }

    private void registerReceiver() {
        session.registerAction("com.soltevex.teamleader.ACTION_SEND_DISPATCH_REQUEST", this);
    }


    @Override
    public ActionReceiver getActionReceiver() {
        return receiver;
    }

    /**
     * Loads synchronously and uses only the first config row. For example, base text "A" and value
     * "B" give "A\n\nB", while an empty value leaves "A" unchanged.
     */
    String buildDisclaimer(final Resources resources) {

        String disclaimer = resources.getString(R.string.send_dispatch_request_disclaimer);
        GamesConfigQuery query = new GamesConfigQuery("mod.dispatch.disclaimer", session.getCurrentTeam().gamesId);

        List<GameConfig> configs = query.load(session.getQueryProvider());
        if (!configs.isEmpty()) {
            final GameConfig config = configs.get(0);
            String customMessage = config.value;
            if (!TextUtils.isEmpty(customMessage)) {
                disclaimer += "\n\n" + customMessage;
            }
        }
        return disclaimer;
    }

    public void unregister() {
        session.unregisterAction(this);
    }

    void setCoordinates(final double latitude, final double longitude) {

        place.latitude = latitude;
        place.longitude = longitude;
    }

    void setMessage(final String message) {
        place.name = message;
    }

    public void start() {
        registerReceiver();
    }

    void sendRequest() {

        // The request is built from the place as it stands at this moment.
        final SendDispatchRequest request = new SendDispatchRequest(place);
        session.startGamesService(request.toMessage());
        view.showProgress();
        // Sending stays disabled until the result broadcast arrives, which blocks repeated sends.
        view.setSendEnabled(false);
    }
}
