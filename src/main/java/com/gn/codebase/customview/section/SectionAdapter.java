package com.gn.codebase.customview.section;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.header.HeaderAdapterCallbacks;

/**
 * Builds the section headers of a list from its HeaderAdapterCallbacks. A section starts at the
 * first row and wherever the header id changes from the row before.
 */
public class SectionAdapter {

	private final RecyclerView recyclerView;
	private final HeaderAdapterCallbacks callbacks;
	/**
	 * True draws a header over its section's first row; false makes room for it above that row.
	 */
	private final boolean renderInline;
	private final LongSparseArray<RecyclerView.ViewHolder> holders = new LongSparseArray<>();

	public SectionAdapter(RecyclerView recyclerView, HeaderAdapterCallbacks callbacks, boolean renderInline) {
		this.recyclerView = recyclerView;
		this.callbacks = callbacks;
		this.renderInline = renderInline;
	}

	public boolean hasHeader(int position) {
		return position == 0 || callbacks.getHeaderId(position) != callbacks.getHeaderId(position - 1);
	}

	/**
	 * The room a row leaves above itself for its header: none inside a section or when headers
	 * are drawn inline.
	 */
	public int getHeaderOffset(int position) {
		return hasHeader(position) && !renderInline ? getHeader(position).getHeight() : 0;
	}

	/**
	 * The header of position's section, laid out to the list's width. A holder is kept per header
	 * id but bound again on every call, so texts that count rows stay current.
	 */
	public View getHeader(int position) {
		View header = callbacks.getHeaderView(recyclerView);
		if (header == null) {
			long id = callbacks.getHeaderId(position);
			RecyclerView.ViewHolder holder = holders.get(id);
			if (holder == null) {
				holder = callbacks.onCreateHeaderViewHolder(recyclerView);
				holders.put(id, holder);
			}
			callbacks.onBindHeaderViewHolder(holder, position);
			header = holder.itemView;
		}
		int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
		header.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
				ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						0, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		return header;
	}
}
