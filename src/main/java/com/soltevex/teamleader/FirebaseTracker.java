/*
 * Sends page views and app openings to Firebase Analytics as named events with no parameters.
 */
package com.soltevex.teamleader;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker implements AnalyticsTracker {

	private FirebaseAnalytics analytics;

	public FirebaseTracker(Context context) {
		analytics = FirebaseAnalytics.getInstance(context);
	}

	@Override
	public void trackPage(String pageId) {
		// Colons and spaces become underscores, and the result is cut to 35 characters, so "Team
		// Roster: Home" is logged as "page_Team_Roster__Home".
		pageId = pageId.replace(":", "_").replace(" ", "_");
		pageId = pageId.substring(0, Math.min(pageId.length(), 35));
		analytics.logEvent("page_" + pageId, null);
	}

	@Override
	public void trackAppOpen() {
		analytics.logEvent("app_open", null);
	}

}
