/*
 * Shows one course read from the local database by the "courseId" extra of the hosting activity:
 * its cover, title and synopsis, followed by a two-column grid of its classes fetched from the
 * server. initViews does all of the work. The grid's adapter shares the classes list, so the
 * network callback fills that list and then calls refresh.
 */
package com.quateno.lubo.ui.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.R
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.bean.CourseClass
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.DensityUtils
import com.quateno.lubo.widget.BaseItemDecoration
import retrofit2.Call

class CourseFragment : BaseFragment() {

    /**
     * Owned by the fragment and shared with classAdapter; each response is appended to this list,
     * not swapped in.
     */
    val classes: ArrayList<CourseClass> = ArrayList<CourseClass>()
    lateinit var classAdapter: BaseRecyclerAdapter<CourseClass>

    override fun getLayoutId() = R.layout.fragment_course

    override fun initViews() {
        val courseId: Long = activity.intent.getLongExtra("courseId", -1)
        val course = DatabaseManager.courseDao().load(courseId)

        // Assigned before the request is enqueued, so onSuccess always finds this lateinit set.
        classAdapter =
            object : BaseRecyclerAdapter<CourseClass>(
                activity,
                R.layout.item_course_class,
                classes
            ) {
                private val offset: Int

                init {
                    offset = DensityUtils.dp2px(this@CourseFragment.activity, 10f)
                }

                override fun bindItem(holder: RecyclerViewHolder, position: Int, item: CourseClass) {
                    // Each row gets a tag string describing an offset with only the bottom set, 10
                    // dp converted to pixels.
                    holder.itemView.tag = "{type:'offset',top:0,left:0,right:0,bottom:$offset}"
                    holder.getView<TextView>(R.id.courseClassTitle).text = item.name
                }
            }

        GlideProvider.with(activity).load(course.cover)
            .into(view.findViewById<ImageView>(R.id.courseCover))
        view.findViewById<TextView>(R.id.courseTitle).text = course.name
        // The course profile is put into the course_synopsis format string taken from the
        // resources.
        val synopsisFormat = resources.getString(R.string.course_synopsis)
        view.findViewById<TextView>(R.id.courseSynopsis).text =
            java.lang.String.format(synopsisFormat, course.profile)

        val call: Call<HttpResult<List<CourseClass>>> =
            RetrofitClient.getApiService().getCourseClasses(courseId)
        call.enqueue(object : RetrofitClient.HttpCallback<List<CourseClass>>(activity) {
            override fun onSuccess(result: List<CourseClass>) {
                classes.addAll(result)
                classAdapter.refresh()
            }
        })
        // Two columns, so classes fill left to right: items 0 and 1 share the first row.
        view.findViewById<RecyclerView>(R.id.courseClassList)
            .setLayoutManager(GridLayoutManager(activity, 2))
        view.findViewById<RecyclerView>(R.id.courseClassList)
            .addItemDecoration(BaseItemDecoration())
        view.findViewById<RecyclerView>(R.id.courseClassList).isNestedScrollingEnabled =
            false
        view.findViewById<RecyclerView>(R.id.courseClassList).adapter = classAdapter
    }

    override fun initData() {
    }

    override fun initListeners() {}


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
