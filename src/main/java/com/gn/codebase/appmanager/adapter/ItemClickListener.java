/*
 * A tap anywhere on a backup row clicks that row's checkbox, which toggles it and runs
 * CheckClickListener, so both kinds of tap share one selection path.
 */
package com.gn.codebase.appmanager.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final BackupAdapter.BackupViewHolder holder;
	final BackupAdapter adapter;

	ItemClickListener(BackupAdapter.BackupViewHolder holder, BackupAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;

	}

	@Override
	public void onClick(View v) {
		holder.checkBox.performClick();
	}
}
