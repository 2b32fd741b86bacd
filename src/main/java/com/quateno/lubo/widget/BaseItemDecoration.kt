/*
 * Draws dividers and sets item offsets from a JSON string stored in each child view's tag. If the
 * tag's type is "offset", getItemOffsets sets left, top, right and bottom from the matching keys.
 * If the type is "line", getItemOffsets reserves 1 px below the item, and onDraw fills a rectangle
 * of the tag's color below the child.
 */
package com.quateno.lubo.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import org.json.JSONException

class BaseItemDecoration : RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val adapter = parent.adapter
        if (adapter != null) {
            val itemCount = adapter.itemCount
            // Children are indexed by the adapter's item count; getChildAt returns null past the
            // attached children, and the next check skips those nulls.
            for (i in 0..itemCount - 1) {
                val childView = parent.getChildAt(i)
                if(childView != null){
                    val tag = childView.tag
                    if (tag != null) {
                        val tagStr = tag as String
                        if(tagStr != ""){
                            val tagJson = org.json.JSONObject(tagStr)
                            if(tagJson.getString("type") == "line") {
                                //设置分割线画笔的颜色
                                mDividerPaint.color = Color.parseColor(tagJson.getString("color"))
                                // For example, a child with bottom 200 and a tag bottom of 2 gets
                                // a band from y 200 to 202 across the child's width.
                                c.drawRect(0f, childView.bottom.toFloat(), childView.width.toFloat(), (childView.bottom+tagJson.getInt("bottom")).toFloat(), mDividerPaint)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val tag = view.tag
        if(tag != null) {
            val tagStr = tag as String
            try {
                val tagJson = org.json.JSONObject(tagStr)
                if(tagJson.getString("type") == "offset"){
                    outRect.set(tagJson.getInt("left"),tagJson.getInt("top"),tagJson.getInt("right"),tagJson.getInt("bottom"))
                }else if(tagJson.getString("type") == "line"){
                    // This leaves a 1 px gap under the item.
                    outRect.set(0,0,0,1)
                }
            } catch (e: JSONException) {
                // A malformed tag is logged, and the offsets stay as super left them.
                e.printStackTrace()
            }
        }


    }

    /**
     * One paint object is reused for every draw; only its color changes for each line.
     */
    private val mDividerPaint: Paint

    init{
        //初始化分割线画笔
        mDividerPaint = Paint()
    }
}
