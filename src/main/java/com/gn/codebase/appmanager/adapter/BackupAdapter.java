/*
 * Shows apps as a checkable list, with the selection kept in a SparseArray that maps row position
 * to the item's getVersionName value. Taps on a row or its checkbox reach onSelectionChanged,
 * which edits the selection, runs the ActionCallback and rebinds; selectAll and removePackage
 * change the selection in bulk. Packages given to addExcludedPackages show as archived, without a
 * checkbox, and are never selected. Sizes are measured lazily: a row with a negative size asks
 * AppSizeLoader, and updateSize later stores the result.
 */
package com.gn.codebase.appmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gn.clean.codebase.apps.AppIconLoader;
import com.gn.clean.codebase.apps.AppSizeLoader;
import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.a.ActionCallback;
import com.gn.codebase.a.EmptyAdapter;
import com.gn.codebase.appmanager.R;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class BackupAdapter extends EmptyAdapter implements SelectionListener {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<AppInfo> items;
	/**
	 * Keys are adapter positions, so any change that moves rows must shift the keys, as
	 * removePackage does.
	 */
	private SparseArray selection;
	private ActionCallback listener;
	private ArrayList<String> excludedPackages;

	public BackupAdapter(Activity activity, ArrayList<AppInfo> items, ActionCallback listener) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.items = items;
		selection = new SparseArray();
		this.listener = listener;
		setHasStableIds(true);
	}

	public ArrayList<AppInfo> getApps() {
		return items;
	}

	/**
	 * Only the first match is updated; the formatted size is stored through setDataPath and shown
	 * by onBindViewHolder. Returns false when nothing matches, and then the list is left
	 * untouched.
	 */
	public boolean updateSize(String packageName, long size) {
		boolean updated = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getVersionName().equals(packageName)) {
				items.get(i).setSize(size);
				items.get(i).setDataPath(FileSizeFormatter.formatSize(items.get(i).getSize()));
				notifyDataSetChanged();
				updated = true;
				break;
			}
		}

		return updated;
	}

	/**
	 * Removes the first matching row, and moves the selection of the rows after it up with them.
	 * The callback fires only when that row's position was selected.
	 */
	public void removePackage(String packageName) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getVersionName().equals(packageName)) {
				items.remove(i);
				// Selection keys still hold the positions from before the remove, so key i is the
				// removed row's own entry.
				if (selection.get(i) != null) {
					selection.remove(i);
					if(listener != null) {
						listener.execute();
					}
				}
				// Keys above i drop by one and lower keys stay: with keys 1, 3 and 5 and row 3
				// removed, key 3 has already been removed, and the result is 1 and 4.
				SparseArray shifted = new SparseArray();
				for (int k = 0; k < selection.size(); k++) {
					int key = selection.keyAt(k);
					shifted.put(key > i ? key - 1 : key, selection.valueAt(k));
				}
				selection = shifted;
				notifyItemRemoved(i);
				break;
			}
		}
	}

	public int getSelectedCount() {
		return selection.size();
	}

	public SparseArray getSelectedItems() {
		return selection;
	}

	/**
	 * Returns the number of rows now selected; with five items of which two are excluded, checking
	 * gives 3 and unchecking gives 0.
	 */
	public int selectAll(boolean isChecked) {
		selection.clear();
		if (isChecked) {
			String packageName;
			for (int i = 0; i < items.size(); i++) {
				packageName = items.get(i).getVersionName();
				if (excludedPackages == null || !excludedPackages.contains(packageName)) {
					selection.put(i, packageName);
				}
			}
		}
		notifyDataSetChanged();
		return selection.size();
	}

	/**
	 * Counts the rows that are not excluded and compares that with the selection size; an empty
	 * list with no selection counts as all selected, since 0 equals 0.
	 */
	public boolean isAllSelected() {
		int selectable = items.size();
		if(excludedPackages != null) {
			for (AppInfo item : items) {
				selectable = excludedPackages.contains(item.getVersionName()) ? selectable - 1 : selectable;
			}
		}
		return selection.size() == selectable;
	}

	public void addExcludedPackages(ArrayList<String> packages) {
		if(this.excludedPackages == null) {
			// The first list is kept itself, not copied, so later calls append into that same list
			// object.
			this.excludedPackages = packages;
		} else {
			this.excludedPackages.addAll(packages);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return items == null ? 0 : items.get(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BackupViewHolder(inflater.inflate(R.layout.layout_list_item_backup, parent, false), this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof BackupViewHolder) {
			String packageName = items.get(position).getVersionName();
			((BackupViewHolder) holder).nameText.setText(items.get(position).getLabel());
			// A negative size means not yet measured. A placeholder is shown and a size is
			// requested, and updateSize rebinds once a size is set.
			if (items.get(position).getSize() < 0) {
				((BackupViewHolder) holder).sizeText.setText(
						R.string.list_calculating_size);
				AppSizeLoader.getInstance(activity.getApplicationContext()).requestSize(items.get(position).getVersionName());
			} else {
				// Measured rows show the stored formatted size, followed by " | " and the source
				// path when there is one.
				String dir = items.get(position).getSourcePath();
				((BackupViewHolder) holder).sizeText.setText(items.get(position).getDataPath() + (dir != null ? " | " + dir : ""));
			}

			// Excluded rows show the archived label, hide the checkbox and stop taking clicks;
			// other rows take their checked state from the selection.
			if(excludedPackages != null && excludedPackages.contains(packageName)) {
				((BackupViewHolder) holder).archivedText.setVisibility(View.VISIBLE);
				((BackupViewHolder) holder).checkBox.setVisibility(View.GONE);
				((BackupViewHolder) holder).itemView.setClickable(false);
			} else {
				((BackupViewHolder) holder).archivedText.setVisibility(View.GONE);
				((BackupViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
				((BackupViewHolder) holder).checkBox.setChecked(selection.get(position) != null);
				((BackupViewHolder) holder).itemView.setClickable(true);
			}
			// The icon loads by the same getVersionName value that this adapter uses as the
			// package name throughout.
			AppIconLoader.getInstance(activity.getApplicationContext()).loadIcon(packageName, ((
					BackupViewHolder) holder).icon);
		}
	}

	@Override
	public void onSelectionChanged(int position, boolean isChecked) {
		// Changes on excluded rows are dropped entirely, with no callback and no rebind.
		if(excludedPackages == null || !excludedPackages.contains(items.get(position).getVersionName())) {
			if (isChecked) {
				selection.put(position, items.get(position).getVersionName());
			} else {
				selection.delete(position);
			}
			if(listener != null) {
				// The callback runs after every accepted change, whether checked or unchecked.
				listener.execute();
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Inner rather than static, so its click listeners can be given the enclosing adapter through
	 * BackupAdapter.this.
	 */
	class BackupViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView sizeText;
		TextView archivedText;
		RelativeLayout controller;
		CheckBox checkBox;
		SelectionListener listener;

		public BackupViewHolder(View itemView, BackupAdapter adapter) {
			super(itemView);
			this.listener = adapter;
			icon = (ImageView) itemView.findViewById(R.id.list_item_icon_app);
			nameText = (TextView) itemView.findViewById(R.id.list_item_primary_app);
			sizeText = (TextView) itemView.findViewById(R.id.list_item_secondary_app);
			controller = (RelativeLayout) itemView.findViewById(R.id.list_item_controller);
			checkBox = (CheckBox) itemView.findViewById(R.id.list_item_check);
			archivedText = (TextView) itemView.findViewById(R.id.list_item_archived);
			itemView.setOnClickListener(new ItemClickListener(this, BackupAdapter.this));
			checkBox.setOnClickListener(new CheckClickListener(this, BackupAdapter.this));
		}
	}
}
