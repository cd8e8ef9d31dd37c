package com.gn.codebase.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Zero-item adapter; a subclass that reports items must override onCreateViewHolder, which returns
 * null here.
 */
public class EmptyAdapter
        extends
        RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType)
    {
        return null;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position)
    {

    }

    @Override public int getItemCount()
    {
        return 0;
    }
}
