package com.gn.codebase.appmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class DetailsClickListener implements View.OnClickListener {

	final AppListAdapter.AppViewHolder viewHolder;

	DetailsClickListener(AppListAdapter.AppViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(View v) {
		if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
			// A plain tap on the row opens the details dialog through onItemClick. Taps with
			// no adapter position are ignored.
			viewHolder.listener.onItemClick(viewHolder.getAdapterPosition());
		}
	}
}
