/*
 * Drives a survey's response list: it loads the survey, lists its responses, opens web pages to
 * add or edit one, and deletes responses through the background service. refresh is the entry
 * point. Only when the survey row is found does it register for the sync and delete broadcasts,
 * request a sync and load responses. A broadcast of the delete action reports a result, and any
 * other registered action reloads the list. Methods that read survey, such as openNewResponse and
 * editResponse, need that first load to have succeeded.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.AppConfig;
import com.soltevex.teamleader.model.Survey;
import com.soltevex.teamleader.model.SurveyResponse;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.query.AppConfigQuery;
import com.soltevex.teamleader.query.SurveyQuery;
import com.soltevex.teamleader.query.SurveyResponseQuery;
import com.soltevex.teamleader.service.CommandResult;
import com.soltevex.teamleader.service.DeleteSurveyResponse;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

import java.util.List;

public class SurveyResponsesPresenter implements BroadcastRegistry.ActionListener {

	interface SurveyResponsesView {

		void showDeleting();
		void showDeleteSuccess();
		void showDeleteConfirmation(SurveyResponse response);
		void hideProgress();
		void showDeleteError();
		void showNetworkError();
		void showResponses(List<SurveyResponse> responses);
		void setSurveyName(String name);
		void setHasMore(boolean hasMore);

	}

	private long surveyId;
	private SurveyResponsesView view;
	private GamesManager host;
	private Survey survey;

	private ActionReceiver responseEventListener = new ActionReceiver() {

		@Override
		public void onReceive(BroadcastIntent intent) {
			if ("com.soltevex.teamleader.ACTION_DELETE_SURVEY_RESPONSE".equals(intent.getAction())) {
				onDeleteResult(new CommandResult(intent));
			} else {
				loadResponses();
			}
		}

	};

	SurveyResponsesPresenter(long surveyId, SurveyResponsesView view, GamesManager host) {
		this.surveyId = surveyId;
		this.view = view;
		this.host = host;
	}

	/**
	 * Reads the "survey.response.baseurl" setting synchronously and returns the first row's value,
	 * or null when the setting is absent.
	 */
	private String baseUrl() {
		List<AppConfig> configuration =
				new AppConfigQuery("survey.response.baseurl")
						.load(host.getQueryProvider());

		if (!configuration.isEmpty()) {
			return configuration.get(0).value;
		}

		return null;
	}

	private void onResponsesLoaded(List<SurveyResponse> responses) {
		// Responses are shown first, then whether more may be added; with a limit of 3, two
		// responses give true and three give false.
		view.showResponses(responses);
		// A limit of 0 means the survey accepts any number of responses
		view.setHasMore(survey.maxResponses == 0 || responses.size() < survey.maxResponses);
	}

	private void onSurveyLoaded(List<Survey> loadedSurveys) {
		// When no matching survey is found, the screen gets no name and no broadcast
		// registrations.
		if (loadedSurveys.isEmpty()) {
			return;
		}

		survey = loadedSurveys.get(0);
		view.setSurveyName(survey.title);
		host.registerAction("com.soltevex.teamleader.ACTION_SYNC_SURVEY_RESPONSES", this);
		host.registerAction("com.soltevex.teamleader.ACTION_DELETE_SURVEY_RESPONSE", this);
		requestSync();
		loadResponses();
	}

	private void loadResponses() {
		BaseQuery<SurveyResponse> query = new SurveyResponseQuery();
		query.setSelection(Selection.equalTo("survey_id", Long.toString(surveyId)));
		query.loadAsync(host.getQueryProvider(), loadedResponses -> onResponsesLoaded(loadedResponses));
	}

	private void loadSurvey() {
		new SurveyQuery(surveyId).loadAsync(host.getQueryProvider(), loadedSurveys -> onSurveyLoaded(loadedSurveys));
	}

	/**
	 * Progress is hidden for every outcome. A success reloads the list, a result with no server
	 * response counts as a network failure, and any other failure as a delete error.
	 */
	private void onDeleteResult(CommandResult result) {
		view.hideProgress();
		if (result.isSuccess()) {
			view.showDeleteSuccess();
			loadResponses();
		} else if (!result.hasResponse()) {
			view.showNetworkError();
		} else {
			view.showDeleteError();
		}
	}

	private void requestSync() {
		BroadcastIntent event = new BroadcastIntent(
				"com.soltevex.teamleader.ACTION_SYNC_SURVEY_RESPONSES");
		host.startGamesService(event);
	}

	@Override
	public ActionReceiver getActionReceiver() {
		return responseEventListener;
	}

	void openNewResponse() {
		String baseUrl = baseUrl();
		String loadUrl = survey.buildUrl(baseUrl, host.getSessionRecord().token);
		host.navigateTo(new Screen.WebContentScreen(survey.title, new String[]{ loadUrl }, loadUrl), true);
	}

	/**
	 * The request runs in the service; the outcome comes back later as the delete broadcast
	 * handled by onDeleteResult.
	 */
	void deleteResponse(SurveyResponse response) {
		DeleteSurveyResponse event = new DeleteSurveyResponse(response.responseId);
		host.startGamesService(event.toMessage());
		view.showDeleting();
	}

	void confirmDelete(SurveyResponse response) {
		view.showDeleteConfirmation(response);
	}

	public void stop() {
		host.unregisterAction(this);
	}

	/**
	 * Disables adding responses until the responses load again and the limit is checked anew.
	 */
	public void refresh() {
		loadSurvey();
		view.setHasMore(false);
	}

	/**
	 * A response that cannot be modified opens nothing; any other opens its edit page, built from
	 * the base URL and the session token.
	 */
	void editResponse(SurveyResponse response) {
		if (!response.canModify) {
			return;
		}

		String basePath = baseUrl();
		String loadPath = response.buildPath(basePath, host.getSessionRecord().token);
		host.navigateTo(new Screen.WebContentScreen(survey.title, new String[]{loadPath}, loadPath), true);
	}

}
