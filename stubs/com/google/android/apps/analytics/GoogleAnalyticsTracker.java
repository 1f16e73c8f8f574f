// Stand-in for the old analytics SDK's tracker, which no registry here serves. It sends nothing:
// it only logs the session and the page views that RTMain reports.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i("Analytics", "session " + accountId);
	}

	public void trackPageView(String page) {
		Log.i("Analytics", "page view " + page);
	}

	public void stopSession() {
		Log.i("Analytics", "session stopped");
	}
}
