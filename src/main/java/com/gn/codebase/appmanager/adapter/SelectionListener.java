/*
 * Callback reporting that the row at a position became selected or unselected.
 */
package com.gn.codebase.appmanager.adapter;

public interface SelectionListener {
	public void onSelectionChanged(int position, boolean selected);
}
