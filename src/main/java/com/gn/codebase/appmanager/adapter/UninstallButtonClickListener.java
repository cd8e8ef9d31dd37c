/*
 * Forwards a tap on an uninstall-list row's button to the holder's action listener with the row's
 * current position, and ignores taps while the position is NO_POSITION.
 */
package com.gn.codebase.appmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class UninstallButtonClickListener implements View.OnClickListener {
	final UninstallListAdapter adapter;
	final UninstallListAdapter.UninstallViewHolder holder;

	UninstallButtonClickListener(UninstallListAdapter.UninstallViewHolder viewHolder,UninstallListAdapter adapter) {
		this.holder = viewHolder;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
			holder.actionListener.onItemAction(holder.getAdapterPosition());
		}
	}
}
