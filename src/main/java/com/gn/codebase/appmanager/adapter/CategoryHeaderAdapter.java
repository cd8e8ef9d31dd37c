/*
 * Supplies section headers that split the app list into user apps and system apps, each titled
 * with its app count. getHeaderId decides which group a row belongs to, and onBindHeaderViewHolder
 * writes the title for that group.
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

public class CategoryHeaderAdapter implements HeaderAdapterCallbacks {

	private Activity activity;
	private List<AppInfo> apps;

	public CategoryHeaderAdapter(Activity activity, List<AppInfo> apps) {
		this.activity = activity;
		this.apps = apps;
	}

	@Override
	public View getHeaderView(ViewGroup parent) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new CategoryHeaderViewHolder(LayoutInflater.from(activity)
				.inflate(R.layout.recycled_view_header, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder,
	                                   int position) {

		// flags 0 marks a user app, anything else a system app
		int userApp = 0;
		int systemApp = 0;
		// The counts are recomputed over the whole list at every header bind, so they reflect the
		// list as it is at bind time. For example, flags 0, 0 and 4 give user 2 and system 1, and
		// a header bound at the third row reads the system title with (1).
		for (AppInfo app : apps) {
			if (app.getFlags() == 0)
				userApp++;
			else
				systemApp++;
		}

		((CategoryHeaderViewHolder) holder).title
				.setText(apps.get(position).getFlags() == 0 ? activity
						.getString(R.string.list_header_user_apps) + " (" + userApp + ")"
						: activity.getString(R.string.list_header_system_apps)
						+ " (" + systemApp + ")");
	}

	@Override
	public long getHeaderId(int position) {
		// Flags 0 give id 0; any other value gives 1.
		return apps.get(position).getFlags() == 0 ? 0 : 1;
	}

	static class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {

		TextView title;

		public CategoryHeaderViewHolder(View itemView) {
			super(itemView);

			title = (TextView) itemView.findViewById(R.id.list_header);
		}

	}

}
