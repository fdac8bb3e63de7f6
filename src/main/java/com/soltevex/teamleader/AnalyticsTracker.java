/*
 * Reports page views and app openings to an analytics backend.
 */
package com.soltevex.teamleader;

public interface AnalyticsTracker {

	void trackPage(String pageId);

	void trackAppOpen();

}
