/*
 * Forwards a checkbox tap to the adapter's onSelectionChanged with the row's current position and
 * the checkbox's new checked state; taps on a row with no adapter position are dropped.
 */
package com.gn.codebase.appmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

class CheckClickListener implements View.OnClickListener {

	final BackupAdapter.BackupViewHolder holder;
	final BackupAdapter adapter;

	CheckClickListener(BackupAdapter.BackupViewHolder holder, BackupAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
			holder.listener.onSelectionChanged(holder.getAdapterPosition(), ((CheckBox) v).isChecked());
		}
	}
}
