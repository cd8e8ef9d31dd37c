package com.gn.codebase.appmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final AppListAdapter.AppViewHolder viewHolder;

	ActionClickListener(AppListAdapter.AppViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive while the holder has no adapter position, during layout or after
		// removal, are ignored. The action installs or uninstalls.
		if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
			viewHolder.listener.onItemAction(viewHolder.getAdapterPosition());
		}
	}
}
