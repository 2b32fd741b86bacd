/*
 * Binds a two-level list of chapters and their sections for an expandable list. Group rows show a
 * numbered chapter title. Child rows show a numbered section title, an optional start-time line
 * with a status suffix, and a live icon. Rows are recycled by keeping a GroupVH or ChildVH in each
 * view's tag. The mode passed at construction and selectedSectionId, changed through
 * setSelectedSectionId, decide at each child bind which parts show and which row is highlighted.
 */
package com.quateno.lubo.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.bean.Chapter
import com.quateno.lubo.util.ChineseNumeral
import com.quateno.lubo.util.DateFormatter
import com.quateno.lubo.util.DateUtils
import java.util.Date

// mode 0 hides the start time and live icon; mode 2 highlights the selected section
class ChapterExAdapter(
    private val context: Context,
    private val chapters: List<Chapter>,
    private val mode: Int
) : BaseExpandableListAdapter() {

    /**
     * Created once from the context and reused to inflate every group and child row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    // 0 means no section is selected yet, so the first one is highlighted
    private var selectedSectionId: Long = 0

    override fun getGroupId(groupPosition: Int): Long {
        return chapters[groupPosition].id
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return chapters[groupPosition].sections!![childPosition].id
    }

    /**
     * Group ids come from Chapter.id and child ids from each section's id. Because stable ids are
     * declared, each must be unique among its siblings and must not change while the list is
     * shown.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupCount(): Int {
        return chapters.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Every chapter must carry a non-null sections list, since the !! here and in getChildId,
        // getChild and getChildView throws otherwise. An empty list gives a group with no
        // children.
        return chapters[groupPosition].sections!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return chapters[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return chapters[groupPosition].sections!![childPosition]
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var view: View
        var vh: GroupVH
        // A new row gets a fresh holder, and a recycled row brings its holder back from the tag.
        // The tag is set again before returning.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_details_chapter, parent, false)
            vh = GroupVH()
        } else {
            vh = convertView.tag as GroupVH
            view = convertView
        }
        vh.titleView = view.findViewById<TextView>(R.id.chapterTitle)
        val formatter = context.resources.getString(R.string.chapter_index)
        // Chapter numbers are 1-based, so groupPosition 0 passes 1 to ChineseNumeral. The result
        // fills the first placeholder of the chapter_index format and the chapter title fills the
        // second.
        val chapterIndex = ChineseNumeral().toChinese((groupPosition + 1).toLong(), true)
        val title = java.lang.String.format(formatter, chapterIndex, chapters[groupPosition].title)
        vh.titleView?.text = title
        view.tag = vh
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        var view: View
        var vh: ChildVH
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_details_section, parent, false)
            vh = ChildVH()
        } else {
            vh = convertView.tag as ChildVH
            view = convertView
        }

        val section = chapters[groupPosition].sections!![childPosition]

        vh.timeView = view.findViewById<TextView>(R.id.section_time)
        // Mode 0 always hides the time line. Any other mode shows it only when the section has a
        // nonzero startTime.
        if (mode == 0) {
            vh.timeView?.visibility = View.GONE
        } else {
            val startTime = section.startTime
            if (startTime == 0L) {
                vh.timeView?.visibility = View.GONE
            } else {
                // A recycled row may have hidden the time line for a section without a start time.
                vh.timeView?.visibility = View.VISIBLE
                // The start time and the current time are formatted with the same pattern, so the
                // comparison below works at minute resolution.
                val startDate = DateFormatter.format(startTime, "yyyy-MM-dd HH:mm")
                var text = "开课时间：$startDate"
                // A liveStatus of "1" takes the first suffix whatever the time. Otherwise,
                // DateUtils.compareDates returning 1 for the start and now picks the second
                // suffix, and any other result picks the third.
                text += if ("1" == section.liveStatus) {
                    " 直播中"
                } else {
                    if (DateUtils.compareDates(
                            startDate,
                            DateFormatter.format(Date().time, "yyyy-MM-dd HH:mm"),
                            "yyyy-MM-dd HH:mm"
                        ) == 1
                    ) {
                        " 未开始"
                    } else {
                        " 已结束"
                    }
                }

                vh.timeView?.text = text
            }
        }
        vh.liveIconView = view.findViewById<ImageView>(R.id.iv_live)
        if (mode == 0) {
            vh.liveIconView?.visibility = View.GONE
        } else {
            vh.liveIconView?.visibility = View.VISIBLE
        }

        vh.titleView = view.findViewById<TextView>(R.id.section_title)
        val formatter = context.resources.getString(R.string.section_index)
        val title = java.lang.String.format(formatter, childPosition + 1, section.title)
        vh.titleView?.text = title
        // The color and icon are reset to their defaults on every bind, so a recycled row that was
        // highlighted does not keep the highlight.
        vh.titleView?.setTextColor(Color.parseColor("#000000"))
        vh.liveIconView?.setBackgroundResource(R.mipmap.live_icon_play_highlight)
        if (mode == 2) {
            // Only a nonzero selected id equal to this section's id highlights the row. All other
            // rows keep the defaults set above.
            if (selectedSectionId != 0L && selectedSectionId == section.id) {
                vh.titleView?.setTextColor(Color.parseColor("#5371D1"))
                vh.liveIconView?.setBackgroundResource(R.mipmap.live_icon_play)
            }
            // With nothing selected, the first section of the first chapter, at position (0, 0),
            // is highlighted instead.
            if (selectedSectionId == 0L && childPosition == 0 && groupPosition == 0) {
                vh.titleView?.setTextColor(Color.parseColor("#5371D1"))
                vh.liveIconView?.setBackgroundResource(R.mipmap.live_icon_play)
            }
        }
        view.tag = vh
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Stores the id and calls notifyDataSetChanged, so visible rows rebind and the highlight
     * moves. The highlight only shows in mode 2.
     */
    fun setSelectedSectionId(id: Long) {
        this.selectedSectionId = id
        notifyDataSetChanged()
    }

    inner class GroupVH {
        var titleView: TextView? = null
    }

    /**
     * Caches the three child-row views. Each bind still looks them up again with findViewById
     * before using them.
     */
    inner class ChildVH {
        var titleView: TextView? = null
        var timeView: TextView? = null
        var liveIconView: ImageView? = null
    }
}
