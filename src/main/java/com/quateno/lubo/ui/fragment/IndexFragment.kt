/*
 * Builds the home screen from the local database and a remote banner list. It reads the current
 * category from SpUtils and queries courses, open courses and information items, then fills three
 * RecyclerViews through BaseRecyclerAdapter. initViews must run before initData, because initData
 * attaches the adapters and lists that initViews creates. BannerPresenter delivers banner data
 * back through showBanners. Two EventBus subscriptions redraw the open-course list when its state
 * changes, and onDestroy releases them. The toolbar fades from transparent to solid as the
 * NestedScrollView scrolls past the banner.
 */
package com.quateno.lubo.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.quateno.dao.CourseDao
import com.quateno.dao.InformationDao
import com.quateno.dao.OpenCourseDao
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.R
import com.quateno.lubo.constant.UmengConstant
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.bean.BannerBean
import com.quateno.lubo.bean.Course
import com.quateno.lubo.bean.Information
import com.quateno.lubo.bean.OpenCourse
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.ui.activity.BannerActivity
import com.quateno.lubo.ui.activity.ChoiceCategoryActivity
import com.quateno.lubo.ui.activity.ContentWithWebViewActivity
import com.quateno.lubo.ui.activity.DetailsActivity
import com.quateno.lubo.ui.activity.LivePlayActivity
import com.quateno.lubo.ui.activity.OpenPlayActivity
import com.quateno.lubo.ui.activity.SeeMoreActivity
import com.quateno.lubo.ui.fragment.mvp.contract.BannerContract
import com.quateno.lubo.ui.fragment.mvp.presenter.BannerPresenter
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.BannerImageLoader
import com.quateno.lubo.util.CalendarHelper
import com.quateno.lubo.util.DateFormatter
import com.quateno.lubo.util.DensityUtils
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.ScreenUtils
import com.quateno.lubo.util.SpUtils
import com.quateno.lubo.widget.BaseItemDecoration
import com.quateno.lubo.widget.FullLinearLayoutManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.ArrayList

/**
 * Implements BannerContract.BannerView so that BannerPresenter can hand loaded banners back to
 * showBanners.
 */
class IndexFragment : BaseFragment(), BannerContract.BannerView {


    /**
     * Null until initViews runs, then holds at most two courses, or an empty list if the query
     * threw.
     */
    private var courses: List<Course>? = null
    /**
     * At most two open courses that have not ended yet, or an empty list on query failure.
     */
    private var openCourses: List<OpenCourse>? = null
    /**
     * The five newest information items across all categories, or an empty list on query failure.
     */
    private var informations: List<Information>? = null
    /**
     * Built by initAdapters; initData attaches it to the indexCourse list.
     */
    private var courseAdapter: BaseRecyclerAdapter<Course>? = null
    /**
     * Also redrawn by both EventBus subscriptions and by orderOpenCourse after a successful
     * booking.
     */
    private var openCourseAdapter: BaseRecyclerAdapter<OpenCourse>? = null
    /**
     * Pixel values computed once in initViews and written into every course and open-course item
     * tag.
     */
    private var topOffset: Int = 0
    private var sideOffset: Int = 0

    /**
     * Registered in initViews and unregistered in onDestroy together with its Disposable.
     */
    private var orderStateSource: Observable<Boolean>? = null
    private var orderStateDisposable: Disposable? = null

    /**
     * Same lifecycle as the order-state pair above, but for course state changes.
     */
    private var openCourseStateSource: Observable<Boolean>? = null
    private var openCourseStateDisposable: Disposable? = null

    /**
     * Created in initBanner on each call, with this fragment as its view.
     */
    private var bannerPresenter : BannerPresenter? = null

    override fun getLayoutId() = R.layout.fragment_index

    /**
     * Throws a NullPointerException if the fragment is not attached, so it is only called from
     * lifecycle and click paths.
     */
    private fun requireActivity() = activity!!

    private fun requireView() = view!!

    override fun initStatusBar() {
        super.initStatusBar()
        statusBarManager?.let {
            it.titleBar(view?.findViewById<Toolbar>(R.id.toolbar))?.init()
        }
    }

    override fun initViews() {

        // Computed before initAdapters, because the bind methods read these two fields for every
        // item.
        topOffset = DensityUtils.dp2px(requireActivity(), 10f)
        sideOffset = DensityUtils.dp2px(requireActivity(), 5f)

        // 首屏数据
        val nowCategoryId = SpUtils.getLong(activity, "NOW_CATEGORY_ID", -1L)
        // nowCategoryId falls back to -1 when no category is stored, which makes both
        // category-filtered queries match only rows with that id.
        try {
            // Courses in the stored category with status 0, capped at two so they fit one grid row
            // in initData.
            courses = DatabaseManager.courseQuery()
                    .where(CourseDao.Properties.CateId.eq(nowCategoryId))
                    .where(CourseDao.Properties.Status.eq(0))
                    .limit(2)
                    .list()

            // End_time is compared against the current time in seconds, so stored times are in
            // seconds. Matching rows are sorted by newest start first and capped at two.
            openCourses = DatabaseManager.openCourseQuery()
                    .where(OpenCourseDao.Properties.Cate_id.eq(nowCategoryId))
                    .where(OpenCourseDao.Properties.End_time.ge(System.currentTimeMillis() / 1000))
                    .orderDesc(OpenCourseDao.Properties.Start_time)
                    .limit(2)
                    .list()


            // This list is not filtered by category, unlike the two queries above.
            informations = DatabaseManager.informationQuery()
                    .orderDesc(InformationDao.Properties.Create_time)
                    .limit(5)
                    .list()
        } catch (e: Exception) {
            // Any query failure replaces all three lists with empty ones. This keeps the non-null
            // assertions in initAdapters and initData from throwing.
            com.cydario.Logger.errorWithTag("", "$e")

            courses = arrayListOf<Course>()
            openCourses = arrayListOf<OpenCourse>()
            informations = arrayListOf<Information>()
        }



        // Must follow the queries, because the adapters are built on courses and openCourses with
        // non-null assertions.
        initAdapters()
        // Every emission redraws the open-course list; the Boolean value itself is ignored.
        orderStateSource = EventBus.getInstance().register(EventBus.EventType.ON_OPEN_COURSE_ORDER_STATE_CHANGE)
        orderStateDisposable = orderStateSource?.subscribe {
            openCourseAdapter?.notifyDataChanged()
        }
        openCourseStateSource = EventBus.getInstance().register(EventBus.EventType.ON_OPEN_COURSE_STATE_CHANGE)
        openCourseStateDisposable = openCourseStateSource?.subscribe {
            openCourseAdapter?.notifyDataChanged()
        }
    }

    private fun initAdapters() {
        // The adapter keeps the list reference assigned in initViews and binds each Course into
        // item_fragment_class.
        courseAdapter = object : BaseRecyclerAdapter<Course>(requireActivity(), R.layout.item_fragment_class, courses!!) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, course: Course) {
                // Spacing is encoded as a string tag on the item view. The first item gets
                // sideOffset on its right and later items get it on their left, so two neighbours
                // end up 2 × sideOffset apart.
                if (position == 0) {
                    holder.itemView?.tag = "{type:'offset',top:" + topOffset + ",left:0,right:" + sideOffset + ",bottom:0}"
                } else {
                    holder.itemView?.tag = "{type:'offset',top:" + topOffset + ",left:" + sideOffset + ",right:0,bottom:0}"
                }
                val title = holder.getView<TextView>(R.id.itemTitle)
                title?.text = course.name
                GlideProvider.with(requireActivity())
                        .load(course.cover)
                        .placeholder(R.drawable.icon_default_rectangle_img)
                        .error(R.mipmap.image_error)
                        .into(holder.getView(R.id.itemCover))

                // Logs the analytics event before opening DetailsActivity with this course's id.
                holder.itemView.setOnClickListener {
                    MobclickAgent.onEvent(activity, UmengConstant.CLICK_INDEX_CLASS_ITEM)
                    val intent = Intent(requireActivity(), DetailsActivity::class.java)
                    intent.putExtra("courseId", course.id)
                    startActivity(intent)
                }
            }
        }


        openCourseAdapter = object : BaseRecyclerAdapter<OpenCourse>(requireActivity(), R.layout.item_open_class, openCourses!!) {
            // Uses the same offset-tag scheme as the course list.
            override fun bindItem(holder: RecyclerViewHolder, position: Int, openCourse: OpenCourse) {
                if (position == 0) {
                    holder.itemView?.tag = "{type:'offset',top:" + topOffset + ",left:0,right:" + sideOffset + ",bottom:0}"
                } else {
                    holder.itemView?.tag = "{type:'offset',top:" + topOffset + ",left:" + sideOffset + ",right:0,bottom:0}"
                }
                GlideProvider.with(requireActivity())
                        .load(openCourse.conver)
                        .placeholder(R.drawable.icon_default_rectangle_img)
                        .error(R.mipmap.image_error)
                        .into(holder.getView<ImageView>(R.id.itemCover))

                holder.itemView.setOnClickListener {
                    enterOpenCourse(openCourse)
                }

                holder.getView<Button>(R.id.getOrder).setOnClickListener {
                    orderOpenCourse(openCourse)
                }

                holder.getView<TextView>(R.id.courseTitle).text = openCourse.title
                holder.getView<TextView>(R.id.teacherName).text = openCourse.name

                // live_state "1" shows the start time, converted from seconds to milliseconds for
                // DateFormatter. State "2" shows the live icon with no text, and state "3" clears
                // both the icon and the text.
                if (openCourse.live_state == "1") {
                    holder.getView<TextView>(R.id.startTime).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    holder.getView<TextView>(R.id.startTime).text = DateFormatter.format(openCourse.start_time * 1000, "")
                } else if (openCourse.live_state == "2") {
                    holder.getView<TextView>(R.id.startTime).setCompoundDrawablesWithIntrinsicBounds(requireActivity().getResources().getDrawable(R.mipmap.liveing), null, null, null)
                    holder.getView<TextView>(R.id.startTime).text = ""
                } else if (openCourse.live_state == "3") {
                    holder.getView<TextView>(R.id.startTime).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    holder.getView<TextView>(R.id.startTime).text = ""
                }

                // The order button is shown only for an unbooked course that has not started. For
                // example, orderStatus 0 with live_state "2" falls into the second branch and
                // hides it.
                if (openCourse.orderStatus == 0 && openCourse.live_state == "1") {
                    holder.getView<Button>(R.id.getOrder).visibility = View.VISIBLE
                } else if (openCourse.orderStatus == 1 || openCourse.live_state != "1") {
                    holder.getView<Button>(R.id.getOrder).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Wires up the views using the data and adapters prepared in initViews.
     */
    override fun initData() {
        initBanner()
        requireView().findViewById<RecyclerView>(R.id.indexCourse).isFocusable = false
        requireView().findViewById<RecyclerView>(R.id.indexCourse).isNestedScrollingEnabled = false
        // The span count equals the number of courses (at most two), so all courses sit in one
        // row. An empty list uses one span, because GridLayoutManager rejects a span count below
        // 1.
        if (courses != null && !courses!!.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.indexCourse).layoutManager = GridLayoutManager(activity, courses!!.size)
        } else {
            requireView().findViewById<RecyclerView>(R.id.indexCourse).layoutManager = GridLayoutManager(activity, 1)
        }
        requireView().findViewById<RecyclerView>(R.id.indexCourse).addItemDecoration(BaseItemDecoration())
        requireView().findViewById<RecyclerView>(R.id.indexCourse).adapter = courseAdapter


        // The open-course section is hidden when the list is null or empty, and in that case its
        // adapter is never attached.
        if (openCourses != null) {
            if (!openCourses!!.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.indexOpen).isNestedScrollingEnabled = false
                requireView().findViewById<RecyclerView>(R.id.indexOpen).isFocusable = false
                requireView().findViewById<RecyclerView>(R.id.indexOpen).layoutManager = GridLayoutManager(activity, openCourses!!.size)
                requireView().findViewById<RecyclerView>(R.id.indexOpen).addItemDecoration(BaseItemDecoration())
                requireView().findViewById<RecyclerView>(R.id.indexOpen).adapter = openCourseAdapter


                requireView().findViewById<LinearLayout>(R.id.ll_open_class).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_open_class).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_open_class).visibility = View.GONE
        }


        // Nested scrolling is turned off so the outer NestedScrollView does all the scrolling,
        // which the toolbar fade depends on.
        requireView().findViewById<RecyclerView>(R.id.indexInfo).layoutManager = FullLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.indexInfo).addItemDecoration(BaseItemDecoration())
        requireView().findViewById<RecyclerView>(R.id.indexInfo).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.indexInfo).isFocusable = false
        // This adapter is not kept in a field, so no event redraws the information list.
        requireView().findViewById<RecyclerView>(R.id.indexInfo).adapter = object : BaseRecyclerAdapter<Information>(requireActivity(), R.layout.item_information, informations!!) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, information: Information) {
                // A line-type tag asks for a 1dp grey divider under each item.
                holder.itemView?.tag = "{type:'line',top:0,left:0,right:0,bottom:" + DensityUtils.dp2px(requireActivity(), 1f) + ",color:'#CCCCCC'}"
                holder.getView<TextView>(R.id.infoTitle).text = information.title
                holder.getView<TextView>(R.id.infoAuthor).text = ""
                // create_time is passed as it is, unlike start_time, which the open-course binding
                // multiplies by 1000.
                holder.getView<TextView>(R.id.infoTime).text = DateFormatter.format(information.create_time, "yyyy-MM-dd")

                holder.itemView.setOnClickListener {
                    val intent = Intent(requireActivity(), ContentWithWebViewActivity::class.java)
                    intent.putExtra("informationId", information.id)
                    // Type 2 goes to ContentWithWebViewActivity along with the information id.
                    intent.putExtra("type", 2)
                    startActivity(intent)
                }
            }
        }

        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(DensityUtils.dp2px(requireActivity(), 10f), ScreenUtils.getStatusBarHeight(activity), 0, 0)

        // In #AARRGGBB form the leading 00 is alpha, so the toolbar and title start fully
        // transparent over the banner.
        requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor("#001E88E5"))
        requireView().findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#00FFFFFF"))
        requireView().findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_menu_black_24dp)

        // Alpha tracks scrollY against the banner height minus the toolbar height. Past that
        // threshold, both the toolbar and the title become fully opaque.
        requireView().findViewById<NestedScrollView>(R.id.indexNestedScroll).setOnScrollChangeListener { _: NestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > requireView().findViewById<Banner>(R.id.indexBannerSlider).height - requireView().findViewById<Toolbar>(R.id.toolbar).height) {
                requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor("#1E88E5"))
                requireView().findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#FFFFFF"))

            } else {
                // Example: a 600px banner and a 150px toolbar give a 450px threshold. A scrollY of
                // 225 yields alpha (255 × 0.5) = 127, hex "7f", so the colour becomes "#7f1E88E5".
                val alpha = (255 * (scrollY.toDouble() / (requireView().findViewById<Banner>(R.id.indexBannerSlider).height - requireView().findViewById<Toolbar>(R.id.toolbar).height))).toInt()
                var hex = Integer.toHexString(alpha)
                // Pads a single hex digit, for example alpha 10 becomes "a" and then "0a". Without
                // padding, parseColor would receive seven digits and throw.
                if (hex.length <= 1) {
                    hex = "0$hex"
                }
                requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor("#" + hex + "1E88E5"))
                requireView().findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#" + hex + "FFFFFF"))
            }
        }

        // The back icon was replaced by a menu icon above, and tapping it opens the category
        // picker instead of going back.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            val intent = Intent(requireActivity(), ChoiceCategoryActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Sets the banner height to 9/16 of the screen width with integer arithmetic; for example, a
     * width of 1080 gives 9720 / 16 = 607. It then asks the presenter to load banners.
     */
    private fun initBanner() {
        val layoutParams = view?.findViewById<Banner>(R.id.indexBannerSlider)?.layoutParams
        layoutParams?.let {
            layoutParams.height = ScreenUtils.getScreenWidth(activity) * 9 / 16
        }
        view?.findViewById<Banner>(R.id.indexBannerSlider)?.setLayoutParams(layoutParams);

        bannerPresenter = BannerPresenter(this)
        bannerPresenter?.loadBanners()

    }

    /**
     * An empty list leaves the banner unconfigured. The src values are collected in list order, so
     * a clicked position indexes straight back into bannerList.
     */
    override fun showBanners(bannerList: List<BannerBean>) {
        if(!bannerList.isEmpty()) {
            var list = ArrayList<String>()

            for (bannerBean in bannerList) {
                list.add(bannerBean.src)
            }

            //设置图片加载器
            view?.findViewById<Banner>(R.id.indexBannerSlider)?.setImageLoader(BannerImageLoader(activity))
            //设置图片集合
            view?.findViewById<Banner>(R.id.indexBannerSlider)?.setImages(list)
            //设置轮播时间
            view?.findViewById<Banner>(R.id.indexBannerSlider)?.setDelayTime(4000)
            //设置点击事件
            view?.findViewById<Banner>(R.id.indexBannerSlider)?.setOnBannerListener(object : OnBannerListener {
                // Type 1 opens OpenPlayActivity with banner_url as videoPath, and type 4 opens
                // BannerActivity with banner_url as path. Types 2, 3 and 5 only log, and any other
                // type does nothing.
                override fun OnBannerClick(position: Int) {
                    MobclickAgent.onEvent(activity, UmengConstant.CLICK_INDEX_BANNER)
                    var bannerBean = bannerList.get(position)
                    com.cydario.Logger.errorWithTag("", "" + bannerBean.type + "")
                    var intent = Intent()
                    when(bannerBean.type){
                        1 -> {
                            intent.setClass(requireActivity(), OpenPlayActivity::class.java)
                            intent.putExtra("videoPath", bannerBean.banner_url)
                            startActivity(intent)
                        }
                        2 -> {
                            com.cydario.Logger.errorWithTag("", "")
                        }
                        3 -> {
                            com.cydario.Logger.errorWithTag("", "")
                        }
                        4 -> {
                            intent.setClass(requireActivity(), BannerActivity::class.java)
                            intent.putExtra("path", bannerBean.banner_url)
                            startActivity(intent)
                        }
                        5 -> {
                            com.cydario.Logger.errorWithTag("", "")
                        }
                        else -> {
                        }
                    }
                }

            })
            //banner设置方法全部调用完毕时最后调用
            view?.findViewById<Banner>(R.id.indexBannerSlider)?.start()
        }
    }

    /**
     * Each "see more" link opens SeeMoreActivity with a section type: 1 for courses, 2 for open
     * courses and 3 for information. Both information links use type 3.
     */
    override fun initListeners() {
        requireView().findViewById<TextView>(R.id.seeMoreCourse).setOnClickListener {
            val intent = Intent(requireActivity(), SeeMoreActivity::class.java)
            intent.putExtra("type", 1)
            requireActivity().startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.seeMoreOpenCourse).setOnClickListener {
            val intent = Intent(requireActivity(), SeeMoreActivity::class.java)
            intent.putExtra("type", 2)
            requireActivity().startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.seeMoreInformation).setOnClickListener {
            val intent = Intent(requireActivity(), SeeMoreActivity::class.java)
            intent.putExtra("type", 3)
            requireActivity().startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.seeMoreInformationBottom).setOnClickListener {
            val intent = Intent(requireActivity(), SeeMoreActivity::class.java)
            intent.putExtra("type", 3)
            requireActivity().startActivity(intent)
        }
    }

    /**
     * RxPermissions emits a single true only when all three permissions are granted. In that case
     * a calendar event is added at start_time converted to milliseconds.
     */
    @SuppressLint("CheckResult")
    fun orderOpenCourse(item: OpenCourse) {
        val rxPermissions = RxPermissions(requireActivity())
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
        ).subscribe {
            if (it) {
                val status = CalendarHelper.addEvent(activity, item.start_time * 1000, "" + item.name + "》公开课上课提醒", "公开课上课提醒")
                // Only a successful calendar insert marks the course as booked, saves it and
                // redraws the list, which hides its order button through the binding rule. A
                // failed insert changes nothing and shows no message.
                if (status) {
                    item.orderStatus = 1
                    DatabaseManager.openCourseDao().updateInTx(item)

                    openCourseAdapter?.notifyDataChanged()

                    showToast("预约成功！上课前十分钟，日历系统会发送通知提醒你。")
                }
            } else {
                // Any denied permission shows the storage permission dialog instead.
                PermissionDialog(requireActivity()).showStoragePermissionDialog()
            }
        }
    }

    /**
     * Only live_state "2" opens the player. States "1" and "3" show a toast, and any other value
     * does nothing.
     */
    fun enterOpenCourse(item: OpenCourse) {
        if (item.live_state == "1") {
            showToast("课程暂未开始，请耐心等待！")
        } else if (item.live_state == "3") {
            showToast("课程已经结束，请等待下次课程开始！")
        } else if (item.live_state == "2") {
            val intent = Intent(requireActivity(), LivePlayActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("courseId", item.id)
            // The room id comes from room_id when it is non-empty, otherwise from course_id. If
            // both are empty, the intent carries no roomId.
            if(item.room_id != null && item.room_id.length > 0){
                intent.putExtra("roomId", item.room_id)
            }else if(item.course_id != null && item.course_id.length > 0){
                intent.putExtra("roomId", item.course_id)
            }
            startActivity(intent)
        }
    }

    /**
     * Each subscription is disposed before its source is unregistered, which releases both
     * registrations made in initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        openCourseStateDisposable?.dispose()
        EventBus.getInstance().unregister(EventBus.EventType.ON_OPEN_COURSE_STATE_CHANGE, openCourseStateSource)
        orderStateDisposable?.dispose()
        EventBus.getInstance().unregister(EventBus.EventType.ON_OPEN_COURSE_ORDER_STATE_CHANGE, orderStateSource)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
