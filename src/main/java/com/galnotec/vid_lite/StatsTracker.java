/*
 * Thin wrapper over FirebaseAnalytics: each instance gets the analytics object for its context and
 * forwards named events with a Bundle of parameters.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

class StatsTracker {

	private Context context;
	private FirebaseAnalytics analytics;

	StatsTracker(Context context) {
		this.context = context;
		this.analytics = FirebaseAnalytics.getInstance(this.context);
	}

	/**
	 * Null arguments are left out of the bundle rather than stored as empty values.
	 */
	void logEventWithParams(String eventName, String desc, String result,
			Long value) {
		Bundle params = new Bundle();
		if (desc != null) {
			params.putString("ACTION", desc);
		}
		if (result != null) {
			params.putString("LABEL", result);
		}
		if (value != null) {
			params.putLong("VALUE", value);
		}
		analytics.logEvent(eventName, params);
	}

	/**
	 * A screen is logged as a "SCREEN" event with the screen name as its parameter.
	 */
	void logScreen(String screenName) {
		Bundle params = new Bundle();
		if (screenName != null) {
			params.putString("name", screenName);
		}
		analytics.logEvent("SCREEN", params);
	}

	void logEvent(String eventName, Bundle params) {
		analytics.logEvent(eventName, params);
	}
}
