/*
 * Supplies section headers that split the app list by storage location. Rows with state 1 fall
 * under the phone-storage title, and every other state falls under the SD-card title.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.customview.header.HeaderAdapterCallbacks;

import java.util.List;

public class StorageHeaderAdapter implements HeaderAdapterCallbacks {

	private Activity activity;
	private List<AppInfo> apps;

	public StorageHeaderAdapter(Activity activity, List<AppInfo> apps) {
		this.activity = activity;
		this.apps = apps;
	}

	@Override
	public View getHeaderView(ViewGroup parent) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new StorageHeaderViewHolder(LayoutInflater.from(activity)
				.inflate(R.layout.recycled_view_header, parent, false));
	}

	/**
	 * The title uses the same state test as getHeaderId, so a header's text agrees with its id.
	 */
	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder,
	                                   int position) {
		((StorageHeaderViewHolder) holder).title.setText(apps.get(position)
				.getState() == 1 ? activity
				.getString(R.string.list_header_phone_storage) : activity
				.getString(R.string.list_header_sd_storage));
	}

	@Override
	public long getHeaderId(int position) {
		// Gives id 0 for state 1 and id 1 otherwise, so every row not on phone storage shares one
		// header. For example, states 1, 1 and 2 give ids 0, 0 and 1.
		return apps.get(position).getState() == 1 ? 0
				: 1;
	}

	static class StorageHeaderViewHolder extends RecyclerView.ViewHolder {

		TextView title;

		public StorageHeaderViewHolder(View itemView) {
			super(itemView);

			title = (TextView) itemView.findViewById(R.id.list_header);
		}

	}

}
