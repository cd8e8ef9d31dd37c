/*
 * Positive dialog button that runs the install or uninstall action for the row captured when the
 * dialog was built.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.DialogInterface;

class AppInstallListener implements DialogInterface.OnClickListener {

	final AppListAdapter adapter;
	final int position;

	AppInstallListener(AppListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.performAppAction(position);
	}
}
