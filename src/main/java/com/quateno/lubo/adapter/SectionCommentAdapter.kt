/*
 * Binds each SectionComment into a row of the given layout. The name and content go into text
 * views. The portrait is loaded through GlideProvider with a circle transform, and the default
 * head image shows while it loads or if loading fails.
 */
package com.quateno.lubo.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.R
import com.quateno.lubo.bean.SectionComment
import com.quateno.lubo.util.CircleTransform

class SectionCommentAdapter(private val context: Context, layoutId: Int, data: List<SectionComment>) :
    BaseRecyclerAdapter<SectionComment>(context, layoutId, data) {

    override fun bindItem(holder: RecyclerViewHolder, position: Int, item: SectionComment) {
        holder.findView<TextView>(R.id.userName).text = item.name
        holder.findView<TextView>(R.id.commentContent).text = item.content
        GlideProvider.with(context).load(item.portrait).transform(CircleTransform()).placeholder(R.drawable.ic_default_head)
            .error(R.drawable.ic_default_head).into(holder.findView<ImageView>(R.id.commentIcon))
    }
}
