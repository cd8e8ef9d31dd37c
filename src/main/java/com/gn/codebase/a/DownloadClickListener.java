/*
 * Click handler for a PromotionAdapter row. It reads the package name from the adapter's
 * packageNames at the holder's current position and starts a view intent on the adapter's
 * activity.
 */
package com.gn.codebase.a;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Opens the store page of the row's app: the market: link, or the web page when no app handles
 * market: links.
 */
class DownloadClickListener
        implements View.OnClickListener
{
    final PromotionAdapter adapter;
    final RecyclerView.ViewHolder holder;

    DownloadClickListener(PromotionAdapter adapter,
            RecyclerView.ViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override public void onClick(View v)
    {
        // The position is NO_POSITION while the row is being removed or re-laid out. Indexing
        // packageNames with it would fail, so the click is dropped.
        if(holder.getAdapterPosition() == RecyclerView.NO_POSITION)
        {
            return;
        }
        String packageName = adapter.packageNames.get(holder.getAdapterPosition());
        try
        {
            adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        }
        catch(ActivityNotFoundException exception)
        {
            adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
