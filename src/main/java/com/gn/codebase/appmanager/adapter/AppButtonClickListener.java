/*
 * Forwards a tap on a move-list row's action button to the holder's listener, passing the row's
 * current adapter position.
 */
package com.gn.codebase.appmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class AppButtonClickListener implements View.OnClickListener {
	final AppMoveAdapter.AppViewHolder viewHolder;

	AppButtonClickListener(AppMoveAdapter.AppViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(View v) {
		if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
			viewHolder.actionListener.onItemAction(viewHolder.getAdapterPosition());
		}
	}
}
