/*
 * Shows one of three local-database lists, picked by the "type" extra: courses (1), open courses
 * (2) or information items (3). Each loader sets the title, runs a DatabaseManager query, binds
 * rows through a BaseRecyclerAdapter subclass and shows the empty state on msll_see_more when the
 * query returns no rows. Courses and open courses are filtered by the category id saved under
 * "NOW_CATEGORY_ID". Open-course rows lead to enterCourse on tap and to orderOpenCourse from their
 * button. Booking asks for permissions, adds a calendar event, saves orderStatus 1, then refreshes
 * openCourseAdapter and posts an event.
 */
package com.quateno.lubo.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quateno.dao.CourseDao
import com.quateno.dao.InformationDao
import com.quateno.dao.OpenCourseDao
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.R
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.bean.Course
import com.quateno.lubo.bean.Information
import com.quateno.lubo.bean.OpenCourse
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.util.CalendarHelper
import com.quateno.lubo.util.DateFormatter
import com.quateno.lubo.util.DensityUtils
import com.quateno.lubo.util.EventCenter
import com.quateno.lubo.util.SP
import com.quateno.lubo.widget.BaseItemDecoration
import com.stone.vega.library.VegaLayoutManager
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_see_more.*

/**
 * @Packagename com.quateno.lubo.ui.activity
 * @ClassName SeeMoreActivity
 * @description 查看更多界面
 */
class SeeMoreActivity : BaseActivity() {
    // Pixel value of 4dp, set in initData before any loader runs, and used as the top and bottom
    // offset in each open-course row's tag.
    private var itemSpacing: Int = 0
    // Stays -1 when nothing is saved under the key, so both category queries then match rows whose
    // category id is -1.
    private var categoryId: Long = 0
    // Assigned only by loadOpenCourseList, so it is still null on the other two list types;
    // orderOpenCourse checks it before refreshing.
    private var openCourseAdapter: BaseRecyclerAdapter<OpenCourse>? = null

    override fun initToolbar() {
        super.initToolbar()
        getStatusBar()?.titleBar(findViewById<Toolbar>(R.id.toolbar))?.init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_see_more
    }

    override fun initData() {
        itemSpacing = DensityUtils.dp2px(this, 4f)
        categoryId = SP.get(this,"NOW_CATEGORY_ID",-1L)
        // A missing extra counts as type 1; any value other than 1, 2 or 3 loads nothing, so the
        // title, list and empty state are all left untouched.
        val type = intent.getIntExtra("type",1)
        when(type){
            1->loadCourseList()
            2->loadOpenCourseList()
            3->loadInformationList()
        }
        iv_back.setOnClickListener {
            finish()
        }
    }
    /**
     * 课程介绍
     */
    private fun loadCourseList() {
        tv_title?.setText("课程介绍")
        // Takes only courses with status 0 in the current category; the list is read once here and
        // does not follow later database changes.
        val courseQuery = DatabaseManager.courseQuery().where(CourseDao.Properties.Status.eq(0)).where(CourseDao.Properties.CateId.eq(categoryId)).list()
        moreListView.setLayoutManager(LinearLayoutManager(this@SeeMoreActivity,LinearLayoutManager.VERTICAL,false))
        moreListView.addItemDecoration(BaseItemDecoration())
        moreListView.setAdapter(object : BaseRecyclerAdapter<Course>(this, R.layout.item_open_class, courseQuery) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: Course) {
                GlideProvider.with(this@SeeMoreActivity)
                        .load(item.cover)
                        .placeholder(R.drawable.icon_default_rectangle_img)
                        .error(R.mipmap.image_error)
                        .into(holder.getView<ImageView>(R.id.courseImg))
                val courseTitle = holder.getView<TextView>(R.id.courseTitle)
                courseTitle.setText(item.name)

                holder.itemView.setOnClickListener {
                    val intent = Intent(this@SeeMoreActivity,DetailsActivity::class.java)
                    intent.putExtra("courseId",item.id)
                    startActivity(intent)
                }
            }
        })
        // The adapter is attached even when the list is empty, so only the empty state is added on
        // top of it.
        if(courseQuery.isEmpty()){
            msll_see_more.showEmpty()
        }
    }
    /**
     * 公开课数据
     */
    private fun loadOpenCourseList() {
        tv_title?.setText("公开课")
        // Newest start time first, limited to the current category.
        val openCourseList = DatabaseManager.openCourseQuery().where(OpenCourseDao.Properties.Cate_id.eq(categoryId)).orderDesc(OpenCourseDao.Properties.Start_time).list()
        moreListView.addItemDecoration(BaseItemDecoration())
        moreListView.setLayoutManager(LinearLayoutManager(this))
        openCourseAdapter = object : BaseRecyclerAdapter<OpenCourse>(this, R.layout.item_open_class, openCourseList) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: OpenCourse) {
                holder.getView<LinearLayout>(R.id.ll_teacher_info).setVisibility(View.VISIBLE)
                // Attaches a text description of a vertical offset of itemSpacing pixels to the
                // row view.
                holder.itemView?.setTag("{type:'offset',top:$itemSpacing,left:0,right:0,bottom:$itemSpacing}")
                GlideProvider.with(this@SeeMoreActivity)
                        .load(item.conver)
                        .into(holder.getView<ImageView>(R.id.courseImg))
                holder.getView<TextView>(R.id.courseTitle).setText(item.title)
                holder.getView<TextView>(R.id.teacherName).setText(item.name)
                // start_time holds seconds and is multiplied by 1000 for milliseconds, e.g.
                // 1,600,000,000 becomes 1,600,000,000,000. States "1" to "3" below overwrite this
                // text, so it stays only for other states.
                holder.getView<TextView>(R.id.startTime).setText(DateFormatter.format(item.start_time * 1000, "MM-dd HH:mm"))

                holder.itemView.setOnClickListener {
                    enterCourse(item)
                }

                holder.getView<Button>(R.id.getOrder).setOnClickListener {
                    orderOpenCourse(item)
                }

                // Each branch sets the left drawable explicitly, because a reused row may still
                // carry the live icon from an earlier item.
                if(item.live_state == "1"){
                    holder.getView<TextView>(R.id.startTime).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    holder.getView<TextView>(R.id.startTime).setText(DateFormatter.format(item.start_time * 1000, "MM月dd日 HH:mm"))
                }else if(item.live_state=="2"){
                    holder.getView<TextView>(R.id.startTime).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.mipmap.liveing), null, null, null)
                    holder.getView<TextView>(R.id.startTime).setText("直播中")
                }else if(item.live_state=="3"){
                    holder.getView<TextView>(R.id.startTime).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    holder.getView<TextView>(R.id.startTime).setText("直播已结束")
                }

                // The book button shows only for an unbooked course that has not started. If
                // orderStatus is neither 0 nor 1 while the state is "1", neither branch runs and
                // the button keeps the visibility set by the row's earlier binding.
                if (item.orderStatus == 0 && item.live_state == "1") {
                    holder.getView<Button>(R.id.getOrder).setVisibility(View.VISIBLE)
                } else if (item.orderStatus == 1 || item.live_state != "1") {
                    holder.getView<Button>(R.id.getOrder).setVisibility(View.GONE)
                }
            }
        }

        moreListView.setAdapter(openCourseAdapter)
        if(openCourseList.isEmpty()){
            msll_see_more.showEmpty()
        }
    }

    /**
     * 相关资讯数据
     */
    private fun loadInformationList() {
        tv_title?.setText("相关咨询")
        // Reads every information item, newest first; unlike the other two lists it has no
        // category filter.
        val informationList = DatabaseManager.informationQuery().orderDesc(InformationDao.Properties.Create_time).list()
        moreListView.setLayoutManager(VegaLayoutManager())
        moreListView.addItemDecoration(BaseItemDecoration())
        moreListView.setAdapter(object : BaseRecyclerAdapter<Information>(this, R.layout.item_information, informationList) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: Information) {
                // Any exception while binding is printed, and the row keeps whatever was set
                // before the failure.
                try {
                    // Describes a 1dp bottom line in the colour #CCCCCC for this row.
                    holder.itemView?.setTag("{type:'line',top:0,left:0,right:0,bottom:" + DensityUtils.dp2px(this@SeeMoreActivity, 1f) + ",color:'#CCCCCC'}")
                    holder.getView<TextView>(R.id.infoTitle).setText(item.title)
                    holder.getView<TextView>(R.id.infoAuthor).setText("示例学院")
                    // create_time is formatted unchanged here, without the ×1000 applied to
                    // start_time.
                    holder.getView<TextView>(R.id.infoTime).setText(DateFormatter.format(item.create_time, "yyyy-MM-dd"))

                    holder.itemView.setOnClickListener {
                        val intent = Intent(this@SeeMoreActivity,ContentWithWebViewActivity::class.java)
                        intent.putExtra("informationId",item.id)
                        // Type 2 is sent along with the information id, so the opened screen gets
                        // both values.
                        intent.putExtra("type",2)
                        startActivity(intent)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        if(informationList.isEmpty()){
            msll_see_more.showEmpty()
        }
    }

    @SuppressLint("CheckResult")
    fun orderOpenCourse(item: OpenCourse) {
        // With several permissions, RxPermissions' request emits a single true only when all of
        // them are granted.
        RxPermissions(this).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR).subscribe {
            if (it) {
                // addEvent reports success as a boolean, and nothing is saved unless it returns
                // true.
                val alert = CalendarHelper.addEvent(this, item.start_time * 1000,"\u300A" + item.name + "\u300B\u516C\u5F00\u8BFE\u4E0A\u8BFE\u63D0\u9192", "\u516C\u5F00\u8BFE\u4E0A\u8BFE\u63D0\u9192")
                if(alert) {
                    // The item is marked booked and written back to the database in a transaction.
                    // The list is then rebound, which hides this row's button because orderStatus
                    // is now 1.
                    item.setOrderStatus(1)
                    val openCourseDao = DatabaseManager.openCourseDao()
                    openCourseDao.updateInTx(item)
                    if(openCourseAdapter!=null) {
                        openCourseAdapter!!.notifyDataSetChanged()
                    }
                    showToast("预约成功！上课前十分钟，日历系统会发送通知提醒你。")
                    // Posts true with the order-state-change event type so that other listeners
                    // can react to the new booking.
                    EventCenter.getInstance().post(EventCenter.EventType.ON_OPEN_COURSE_ORDER_STATE_CHANGE, true)
                }
            }else {
                // On denial a dialog is shown, and no calendar event or database change is made.
                PermissionDialog(this@SeeMoreActivity).showStoragePermissionDialog()
            }
        }
    }

    // Only live_state "2" opens LivePlayActivity, passing type 1, the course id and the room id.
    // States "1" and "3" show a toast, and any other value does nothing.
    fun enterCourse(item: OpenCourse) {
        if (item.live_state == "1") {
            showToast("课程暂未开始，请耐心等待！")
        } else if (item.live_state == "3") {
            showToast("课程已经结束，请等待下次课程开始！")
        } else if (item.live_state == "2") {
            val intent = Intent(this, LivePlayActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("courseId", item.id)
            intent.putExtra("roomId", item.room_id)
            startActivity(intent)
        }
    }
}
