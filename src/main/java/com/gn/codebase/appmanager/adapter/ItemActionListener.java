package com.gn.codebase.appmanager.adapter;

/**
 * Adapters implement this. Holder click listeners call it with the holder's current adapter
 * position: onItemAction for the row's button, onItemClick for a tap on the row.
 */
public interface ItemActionListener {
	void onItemAction(int position);
	void onItemClick(int position);
}
