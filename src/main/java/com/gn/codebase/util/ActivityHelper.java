package com.gn.codebase.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class ActivityHelper {

	/**
	 * A feature's notification only points at that feature, so opening the feature cancels the
	 * notification posted under notificationId.
	 */
	public static void onFeatureOpened(Context context, int notificationId) {
		NotificationManagerCompat.from(context).cancel(notificationId);
	}
}
