/*
 * Formats an epoch-milliseconds time with a pattern read from a string resource, in the default
 * locale.
 */
package com.gn.codebase.util;

import android.content.Context;

import com.gn.codebase.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InstallTimeFormatter {
	public static String formatInstallTime(Context context, long time){
		// A new formatter per call means no SimpleDateFormat state is shared between callers.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_install_time));
		Date date = new Date(time);
		return dateFormat.format(date);
	}
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	
}
