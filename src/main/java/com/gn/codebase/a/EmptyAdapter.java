package com.gn.codebase.a;

import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.ViewGroup;

/**
 * Zero-item adapter; a subclass that reports items must override onCreateViewHolder, which returns
 * null here.
 */
public class EmptyAdapter
        extends
        RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Last part of CipherDialog's key. The real bytes are not in the project files; zeros hold
     * their place.
     */
    public static byte[] iv = {
            0x00, 0x00, 0x00, 0x00
    };

    /**
     * Stored values are Base64 text; this turns them back into the cipher's bytes.
     */
    public static byte[] transform(byte[] data)
    {
        return Base64.decode(data, Base64.DEFAULT);
    }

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
