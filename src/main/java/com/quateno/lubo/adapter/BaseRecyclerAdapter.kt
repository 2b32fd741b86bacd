/*
 * Shared RecyclerView adapter for the download lists: it inflates layoutId for every row, looks up
 * the item at the bound position in data, and hands both to bindItem.
 */
package com.quateno.lubo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * One row layout for every item of a list; subclasses fill a row in bindItem. The adapter shows
 * the list it was given, so changes to that list appear after refresh.
 */
abstract class BaseRecyclerAdapter<T>(private val context: Context, private val layoutId: Int, private val data: List<T>) :
        RecyclerView.Adapter<RecyclerViewHolder>() {

    abstract fun bindItem(holder: RecyclerViewHolder, position: Int, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
            RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindItem(holder, position, data[position])
    }

    /**
     * Read from data on every call, so items added to or removed from the backing list count once
     * a notify call runs.
     */
    override fun getItemCount(): Int = data.size

    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * Does the same as refresh; both redraw every row.
     */
    fun notifyDataChanged() {
        notifyDataSetChanged()
    }
}
