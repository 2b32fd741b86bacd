/*
 * Lists the courses stored locally as MyCourse rows and opens the practice screen for the one
 * tapped. initViews loads all rows into courseList and builds the adapter over that same list.
 * initData attaches the adapter and chooses between the empty hint and the list. initListeners
 * subscribes to the login-success event on RxBus. On each such event the list is cleared and
 * reloaded from the database, the hint or the list is shown again, and the adapter refresh runs on
 * the UI thread. onDestroy unregisters the same observable that initListeners stored.
 */
package com.quateno.lubo.ui.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.R
import com.quateno.lubo.constant.UmengConstant
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.bean.MyCourse
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.ui.activity.practice.PracticeMainActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.DensityUtils
import com.quateno.lubo.util.RxBus
import com.quateno.lubo.widget.BaseItemDecoration
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import io.reactivex.Observable

class LessonFragment : BaseFragment() {

    /**
     * Shared with the adapter. Every reload clears and refills this instance rather than replacing
     * it, so the adapter keeps seeing the current rows.
     */
    private val courseList: ArrayList<MyCourse> = ArrayList<MyCourse>()
    private val layoutId: Int = R.layout.fragment_lesson
    override fun getLayoutId() = layoutId
    private var adapter: BaseRecyclerAdapter<MyCourse>? =
        null
    /**
     * Kept so onDestroy can pass the same observable back to unregister; it is set only in
     * initListeners.
     */
    private lateinit var onLoginSuccess: Observable<Boolean>

    override fun initViews() {
        view.findViewById<TextView>(R.id.tv_title).setText("备考中心")
        view.findViewById<ImageView>(R.id.iv_back).setVisibility(View.INVISIBLE) //隐藏返回按钮控件

        courseList.clear()
        courseList.addAll(DatabaseManager.myCourseDao().loadAll())

        adapter = object : BaseRecyclerAdapter<MyCourse>(
            activity,
            R.layout.item_fragment_lesson, courseList
        ) {
            private val offset: Int

            init {
                // 8 dp converted to pixels for the current screen density.
                offset = DensityUtils.dp2px(this@LessonFragment.activity, 8f)
            }

            override fun bindItem(
                holder: RecyclerViewHolder,
                position: Int,
                item: MyCourse
            ) {
                val itemView = holder.itemView
                // An item whose course is not loaded gets no tag, click listener, cover or title; a
                // recycled row drops those of the item it showed before.
                if (item.getCourse() == null) {
                    itemView?.setOnClickListener(null)
                    GlideProvider.with(this@LessonFragment.activity).clear(holder.getView<ImageView>(R.id.itemCover))
                    holder.getView<TextView>(R.id.itemTitle)?.setText("")
                    return
                }
                // The tag describes an offset of the same 8 dp on all four sides.
                if (itemView != null) {
                    itemView.setTag(
                        "{type:'offset',left:" + offset + ",top:" + offset + ",right:" + offset +
                                ",bottom:" + offset + "}"
                    )
                }

                if (itemView != null) {
                    // The view id is the course id cut to an Int; toInt keeps only the low 32 bits
                    // of the Long.
                    itemView.setId(courseList.get(position).getCourseId().toInt())
                }
                itemView?.setOnClickListener(object : View.OnClickListener {
                    // The click reads courseList by the position captured at bind time, so it uses
                    // the list's contents at the moment of the click. An analytics event is sent
                    // before the practice screen starts with the course id, course name and class
                    // id.
                    override fun onClick(view: View?) {
                        MobclickAgent.onEvent(
                            this@LessonFragment.activity,
                            UmengConstant.CLICK_LESSON_CLASS_ITEM
                        )
                        val intent = Intent(this@LessonFragment.activity, PracticeMainActivity::class.java)
                        intent.putExtra("courseId", courseList.get(position).getCourseId())
                        intent.putExtra("courseTitle", courseList.get(position).getCourse().getName())
                        intent.putExtra("classId", courseList.get(position).getClassId())
                        startActivity(intent)
                    }
                })

                GlideProvider.with(this@LessonFragment.activity)
                    .load(courseList.get(position).course.cover)
                    .into(holder.getView<ImageView>(R.id.itemCover))
                val title: TextView? = holder.getView<TextView>(R.id.itemTitle)
                title?.setText(courseList.get(position).course.name)
            }
        }

    }

    override fun initData() {
        view.findViewById<RecyclerView>(R.id.lessonList)
            .setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
        view.findViewById<RecyclerView>(R.id.lessonList)
            .addItemDecoration(BaseItemDecoration())
        view.findViewById<RecyclerView>(R.id.lessonList).adapter = adapter

        // With no rows the empty hint replaces the list; with at least one row the list is shown
        // and the hint is gone.
        if (courseList.size == 0) {
            view.findViewById<ImageView>(R.id.listEmptyHint).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.lessonList).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.listEmptyHint).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.lessonList).visibility = View.VISIBLE
        }
    }

    override fun initListeners() {
        onLoginSuccess = RxBus.get().register(RxBus.Key.LOGIN_SUCCESS)
        onLoginSuccess.subscribe(object : Consumer<Any> {
            // Any login-success event triggers the same reload, whatever Boolean it carries.
            override fun accept(o: Any) {
                onLoginSuccess(o as Boolean)
            }

            fun onLoginSuccess(b: Boolean) {
                // The list is rebuilt from the database, not from the event.
                courseList.clear()
                courseList.addAll(DatabaseManager.myCourseDao().loadAll())
                // Without a view (it was destroyed before the fragment) there is nothing to show.
                if (courseList.size == 0) {
                    view?.findViewById<ImageView>(R.id.listEmptyHint)?.setVisibility(
                        View.VISIBLE
                    )
                    view?.findViewById<RecyclerView>(R.id.lessonList)?.setVisibility(View.GONE)
                } else {
                    view?.findViewById<ImageView>(R.id.listEmptyHint)?.setVisibility(View.GONE)
                    view?.findViewById<RecyclerView>(R.id.lessonList)?.setVisibility(
                        View.VISIBLE
                    )
                }
                // runOnUiThread runs the refresh at once when already on the UI thread and posts
                // it otherwise.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {

                        adapter?.refresh()
                    }
                })
            }
        })
    }

    override fun initStatusBar() {
        super.initStatusBar()

        statusBarManager?.titleBar(view?.findViewById<Toolbar>(R.id.toolbar))?.init()
    }

    /**
     * Unregistering happens in onDestroy, not onDestroyView, so the subscription can outlive the
     * view. That is why the handler above reaches the view null-safely.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.get()
            .unregister(RxBus.Key.LOGIN_SUCCESS, onLoginSuccess)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
