/*
 * Supplies section headers for a list of APKs split into installed and not installed. Each row's
 * header id is 0 for installed and 1 otherwise, and the title comes from the same flag, so rows
 * with one id always get one title. Headers are built through onCreateHeaderViewHolder, while
 * getHeaderView returns null.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.loader.ApkListLoader.ApkInfo;
import com.gn.codebase.customview.header.HeaderAdapterCallbacks;

import java.util.List;

public class InstalledSectionAdapter implements HeaderAdapterCallbacks {
	private Activity activity;
	private List<ApkInfo> apps;

	public InstalledSectionAdapter(Activity activity, List<ApkInfo> apps) {
		this.activity = activity;
		this.apps = apps;
	}

	@Override
	public View getHeaderView(ViewGroup parent) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new SectionViewHolder(LayoutInflater.from(activity)
				.inflate(R.layout.recycled_view_header, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		((SectionViewHolder) holder).title.setText(apps.get(position).isInstalled()
				? activity.getString(R.string.list_apk_installed)
				: activity.getString(R.string.list_apk_not_installed));
	}

	@Override
	public long getHeaderId(int position) {
		return apps.get(position).isInstalled() ? 0 : 1;
	}

	static class SectionViewHolder extends RecyclerView.ViewHolder {
		TextView title;

		public SectionViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.list_header);
		}
	}
}
