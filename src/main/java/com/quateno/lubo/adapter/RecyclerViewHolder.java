/*
 * Holds the views of one list item and caches findViewById lookups by id, so rebinding the same
 * holder does not search the layout again.
 */
package com.quateno.lubo.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Recycler View ViewHolder
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewCache;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        viewCache = new SparseArray<>();
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        View view = viewCache.get(resId);
        // A cached null is treated the same as an id never looked up, so an id with no view is
        // searched again on every call.
        if (view == null) {
            view = itemView.findViewById(resId);
            viewCache.put(resId, view);
        }
        return (T) view;
    }

    public <T extends View> T getView(int resId) {
        return findView(resId);
    }
}
