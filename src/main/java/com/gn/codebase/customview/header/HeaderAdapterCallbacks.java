package com.gn.codebase.customview.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Describes the section headers of a list: rows with the same header id share one header, which is
 * built by onCreateHeaderViewHolder and bound with the position of a row in its section.
 */
public interface HeaderAdapterCallbacks {

	View getHeaderView(ViewGroup parent);

	RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

	void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

	long getHeaderId(int position);
}
