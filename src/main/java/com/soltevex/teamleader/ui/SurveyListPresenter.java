/*
 * Loads the current team's surveys for a SurveyListView and decides what a tap on a survey opens.
 * start registers for two sync actions, asks the games service to sync surveys and loads the local
 * copy at once. The broadcast listener then chains the survey sync into a response sync and
 * reloads when that one finishes. Survey lists arrive asynchronously. Responses and the response
 * base URL are read with blocking load calls, both on each tap and for each row through
 * isAnswered.
 */
package com.soltevex.teamleader.ui;

import android.os.Handler;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.AppConfig;
import com.soltevex.teamleader.model.Survey;
import com.soltevex.teamleader.model.SurveyResponse;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.query.AppConfigQuery;
import com.soltevex.teamleader.query.SurveyQuery;
import com.soltevex.teamleader.query.SurveyResponseQuery;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.List;

public class SurveyListPresenter implements QueryCallback<Survey>, BroadcastRegistry.ActionListener {

    private SurveyListView view;

    private GamesManager session;


    SurveyListPresenter(SurveyListView view, GamesManager session) {
        this.view = view;
        this.session = session;
    }

    // after the surveys are synced the responses are synced, then the list is reloaded
    private ActionReceiver broadcastListener = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            if (intent.getAction().equals("com.soltevex.teamleader.ACTION_SYNC_SURVEYS")) {
                session.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_SURVEY_RESPONSES"));

            } else if (intent.getAction().equals("com.soltevex.teamleader.ACTION_SYNC_SURVEY_RESPONSES")) {
                loadSurveys();
            }
        }
    };

    private String getResponseBaseUrl() {
        // Stays null when no config row has that key; otherwise the first row's value is used.
        String baseUrl = null;

        AppConfigQuery query = new AppConfigQuery("survey.response.baseurl");
        List<AppConfig> configs = query.load(session.getQueryProvider());
        if (!configs.isEmpty()) {
            baseUrl = configs.get(0).value;
        }
        return baseUrl;
    }

    private List<SurveyResponse> loadResponses(Survey survey) {
        BaseQuery<SurveyResponse> query = new SurveyResponseQuery();
        query.setSelection(Selection.equalTo("survey_id", Long.toString(survey.surveyId)));
        return query.load(session.getQueryProvider());
    }

    private void deliverSurveys(List<Survey> surveys) {
        view.onSurveysLoaded(surveys);
    }

    private void loadSurveys() {
        BaseQuery<Survey> query = new SurveyQuery();
        query.setSelection(Selection.equalTo("survey_games_id", Long.toString(session.getCurrentTeam().gamesId)));
        query.loadAsync(session.getQueryProvider(), this);
    }

    private void requestSync() {
        session.startGamesService(new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_SURVEYS"));
    }

    @Override
    public void onResult(final List<Survey> surveys) {
        // The Handler is created on the thread that runs onResult and posts to that thread's
        // looper, so delivery to the view happens after this callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                deliverSurveys(surveys);
            }
        });
    }

    @Override
    public ActionReceiver getActionReceiver() {
        return broadcastListener;
    }

    void openSurvey(Survey survey) {
        // The built URL is used both as the single entry of the URL array and as the start URL of
        // the web screen.
        String surveyUrl = survey.buildUrl(getResponseBaseUrl(), session.getSessionRecord().token);
        session.navigateTo(new Screen.WebContentScreen(survey.title, new String[]{surveyUrl}, surveyUrl), true);
    }

    boolean isAnswered(Survey survey) {
        // A survey counts as answered when its stored response count reaches maxResponses, or
        // whenever minResponses is 0. With a maximum of 2, one response is not answered and two
        // are. A survey with a minimum of 0 counts as answered even with no responses.
        return loadResponses(survey).size() >= survey.maxResponses || survey.minResponses == 0;
    }

    public void stop() {
        session.unregisterAction(this);
    }

    void onSurveyClick(Survey survey) {
        List<SurveyResponse> responses = loadResponses(survey);
        // A survey with no responses opens straight in the web view; otherwise the response list
        // for that survey opens.
        if (responses.isEmpty()) {
            openSurvey(survey);
        } else {
            session.navigateTo(new Screen.OpenSurveyResponses(survey.surveyId), true);
        }
    }

    public void start() {
        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_SURVEYS", this);
        session.registerAction("com.soltevex.teamleader.ACTION_SYNC_SURVEY_RESPONSES", this);

        requestSync();
        loadSurveys();
    }

    public interface SurveyListView {

        void onSurveysLoaded(List<Survey> surveys);

    }

}
