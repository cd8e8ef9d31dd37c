/*
 * Shows a fixed list of detail rows, each a map with "name" and "value" keys. A row named "header"
 * becomes a section header showing its value. Other rows show the name beside the value, or N/A
 * when the value is null or empty.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.a.EmptyAdapter;
import com.gn.codebase.appmanager.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailAdapter extends EmptyAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> rows;

	public DetailAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
		inflater = LayoutInflater.from(context);
		this.rows = rows;
		setHasStableIds(true);
	}

	/**
	 * Always writes the fifth row, index 4, so the list must hold at least five rows; only that
	 * row is rebound.
	 */
	public void setRowValue(String value) {
		rows.get(4).put("value", value);
		notifyItemChanged(4);
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	@Override
	public long getItemId(int position) {
		// The rows never move, so the position is a stable id that stays when setRowValue changes
		// a row, and no two rows share it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row must have a "name" entry, since a missing one gives null and equals would then
		// be called on null.
		if(rows.get(position).get("name").equals("header")) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type from getItemViewType picks the holder, so onBindViewHolder can branch on
		// the holder class alone.
		if(viewType == 2) {
			return new SpecHeaderViewHolder(inflater.inflate(R.layout.layout_list_item_detail_header, parent, false));
		} else {
			return new SpecViewHolder(inflater.inflate(R.layout.layout_list_item_detail, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof SpecViewHolder) {
			((SpecViewHolder) holder).nameText.setText(rows.get(position).get("name"));
			// TextUtils.isEmpty treats null and "" alike, so both show N/A.
			String value = rows.get(position).get("value");
			((SpecViewHolder) holder).valueText.setText(TextUtils.isEmpty(value) ? "N/A" : value);
		} else if(holder instanceof SpecHeaderViewHolder) {
			((SpecHeaderViewHolder) holder).headerText.setText(rows.get(position).get("value"));
		}
	}

	static class SpecViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;
		TextView valueText;

		public SpecViewHolder(View itemView) {
			super(itemView);

			nameText = (TextView) itemView.findViewById(R.id.list_item_primary_spec);
			valueText = (TextView) itemView.findViewById(R.id.list_item_secondary_spec);
		}
	}

	static class SpecHeaderViewHolder extends RecyclerView.ViewHolder {
		TextView headerText;

		public SpecHeaderViewHolder(View itemView) {
			super(itemView);

			headerText = (TextView) itemView.findViewById(R.id.list_header_spec);
		}
	}
}
