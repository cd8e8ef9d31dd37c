package com.gn.codebase.customview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.customview.section.HeaderPosition;
import com.gn.codebase.customview.section.SectionAdapter;

/**
 * Draws each section's header above the section's first row. HeaderPosition.UnderItems draws the
 * headers beneath the rows. With sticky, the header of the top row's section stays pinned to the
 * top of the list until the next header pushes it away.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {

	private final SectionAdapter sectionAdapter;
	private final boolean sticky;
	private RecyclerView.Adapter adapter;

	public SectionItemDecoration(Context context, SectionAdapter sectionAdapter, boolean sticky,
	                             HeaderPosition headerPosition) {
		this.sectionAdapter = sectionAdapter;
		this.sticky = sticky;
	}

	/**
	 * The rows' adapter; positions beyond its count, as during a removal, get no header.
	 */
	public void setAdapter(RecyclerView.Adapter adapter) {
		this.adapter = adapter;
	}

	private int positionOf(View child, RecyclerView parent) {
		int position = parent.getChildAdapterPosition(child);
		return adapter != null && position < adapter.getItemCount() ? position : RecyclerView.NO_POSITION;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = positionOf(view, parent);
		if (position != RecyclerView.NO_POSITION) {
			outRect.top = sectionAdapter.getHeaderOffset(position);
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = positionOf(child, parent);
			if (position == RecyclerView.NO_POSITION
					|| !(sectionAdapter.hasHeader(position) || (sticky && i == 0))) {
				continue;
			}
			View header = sectionAdapter.getHeader(position);
			int top = (int) child.getY() - sectionAdapter.getHeaderOffset(position);
			if (sticky && i == 0) {
				top = Math.max(0, top);
				View next = parent.getChildAt(1);
				int nextPosition = next == null ? RecyclerView.NO_POSITION : positionOf(next, parent);
				if (nextPosition != RecyclerView.NO_POSITION && sectionAdapter.hasHeader(nextPosition)) {
					// The next section's header pushes this one up as it reaches it.
					top = Math.min(top, (int) next.getY() - sectionAdapter.getHeaderOffset(nextPosition)
							- header.getHeight());
				}
			}
			canvas.save();
			canvas.translate(child.getLeft(), top);
			header.draw(canvas);
			canvas.restore();
		}
	}
}
