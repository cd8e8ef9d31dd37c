package com.gn.codebase.appmanager.adapter;

/**
 * Adapters implement this. Holder click listeners call it with the holder's current adapter
 * position.
 */
public interface ItemActionListener {
	void onItemUninstall(int position);
	void onItemLongPress(int position);
}
