/*
 * Shows the user's enrolled courses from the local database in a two-column grid, marks courses
 * that have a live section with a progress bar, and routes a tap to an agreement screen, a live
 * player or a regular player. Section rows come from the server in refreshSectionsFromServer, and
 * loadCourses reads both courses and live sections from the database. Both paths reset each
 * course's isLive to "0" and then call markLiveCourses, which writes "1" to matching courses and
 * reloads them with live ones first. The lists courses and liveSections are shared by the adapter,
 * the loaders and two EventBus subscribers. Refreshes happen when the fragment becomes visible, on
 * resume, on login and on live-state events, and every subscription held in fields is released in
 * onDestroy.
 */
package com.quateno.lubo.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cydario.Logger
import com.quateno.dao.MyCourseDao
import com.quateno.dao.SectionDao
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.R
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.bean.Agreement
import com.quateno.lubo.bean.MyCourse
import com.quateno.lubo.bean.Section
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.activity.LivePlayActivity
import com.quateno.lubo.ui.activity.PlayActivity
import com.quateno.lubo.ui.activity.ProtocolPDFActivity
import com.quateno.lubo.ui.activity.SettingActivity
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.util.DensityUtils
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.NetworkUtils
import com.quateno.lubo.util.ViewClicks
import com.quateno.lubo.widget.BaseItemDecoration
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Fragment holding the "my courses" grid; the layout id, status bar and view setup hooks come from
 * BaseFragment.
 */
class ClassFragment : BaseFragment(){
    override fun getLayoutId()= R.layout.fragment_class
    override fun initStatusBar() {
        super.initStatusBar()
        // Attaches the status bar handling to this fragment's toolbar; if view is still null, the
        // ?. chain skips the call.
        statusBarManager?.titleBar(view?.findViewById<Toolbar>(R.id.toolbar))?.init()
    }
    /**
     * Null until initViews builds it; every notify call goes through ?., so events that arrive
     * earlier only update the lists.
     */
    private var adapter: BaseRecyclerAdapter<MyCourse>?=null

    /**
     * Last visibility reported through setUserVisibleHint.
     */
    private var visibleHint=false

    /**
     * Called by the pager when this page is shown or hidden; only the shown case triggers loading.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleHint=isVisibleToUser
        if(isVisibleToUser){
            loadCourses()
            //todo 每次切换到课程界面都要刷新数据
            Handler().postDelayed( { refreshSectionsFromServer() }, 2000)
        }
    }

    /**
     * The adapter keeps this exact list object, so every loader clears and refills it in place
     * instead of assigning a new list.
     */
    private val courses:MutableList<MyCourse> = ArrayList()
    /**
     * Sections with LiveStatus 1; bindItem scans all of them for every card it binds.
     */
    private val liveSections = mutableListOf<Section>()

    override fun initViews() {
        adapter=object:BaseRecyclerAdapter<MyCourse>(activity,R.layout.item_fragment_class,courses){


            // Pixel values of 5 dp and 10 dp, computed once per adapter.
            private val smallOffset= DensityUtils.dp2px(activity,5f)
            private val largeOffset= DensityUtils.dp2px(activity,10f)

            @SuppressLint("CheckResult")
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: MyCourse) {
                // A row without a course returns before any view is touched.
                item.course ?: return
                // In a two-span grid even positions sit in the left column, so they get the large
                // margin on the left and odd positions get it on the right; position 4 gets left
                // large and right small.
                if (position % 2 == 0) {
                    holder.itemView?.tag = "{type:'offset',left:$largeOffset,top:$smallOffset,right:$smallOffset,bottom:$smallOffset}"
                } else {
                    holder.itemView?.tag = "{type:'offset',left:$smallOffset,top:$smallOffset,right:$largeOffset,bottom:$smallOffset}"
                }

                GlideProvider.with(activity)
                        .load(item.course.cover)
                        .placeholder(R.drawable.icon_default_rectangle_img)
                        .error(R.drawable.icon_default_rectangle_img)
                        .into(holder.findView<ImageView>(R.id.itemCover))
                holder.findView<TextView>(R.id.itemTitle)?.text = item.course.name
                //判断liveSection.chapter.pid是否包含了当前的courseId,如果是直播的，那么显示进度条
                val bar=holder.findView<ProgressBar>(R.id.loading_progressBar)
                var isLive=false
                var roomId=0
                // pid holds comma-separated course ids; with pid "12,15" and courseId 15 the card
                // is live and roomId becomes that section's course_id. When several sections
                // match, the last one wins, and non-numeric ids never match.
                liveSections.forEach { section ->
                    section.chapter?.pid?.split(",")?.forEach { id ->
                        if (id.toLongOrNull()==item.courseId) {
                            isLive=true
                            roomId=section.course_id
                        }

                    }
                }
                if (isLive){
                    bar.visibility=View.VISIBLE
                }else{
                    bar.visibility=View.GONE
                }


                // isLive and roomId are captured here and used later when the click is handled.
                item.let {
                    // throttleFirst passes the first click and drops any others within 1.5
                    // seconds, which keeps one tap from opening two screens. The returned
                    // subscription is not kept, which is why CheckResult is suppressed.
                    ViewClicks.clicks(holder.itemView)
                            .throttleFirst(1500L, TimeUnit.MILLISECONDS)
                            .subscribe {
                                Logger.errorWithTag("nan",":[课程的点击事件]")
                                //todo 进行跳转判断，如果本地缓存有姓名和条件则不需要填写个人信息，否则需要填写
                                val sharedPreferences=PreferenceManager.getDefaultSharedPreferences(activity)
                                // Missing keys read as an empty string, which TextUtils.isEmpty
                                // treats the same as a blank value.
                                val cacheUserName=sharedPreferences.getString("preference_user_name","")
                                val cacheUserId=sharedPreferences.getString("preference_user_id","")

                                //如果没有填写个人信息则直接跳转，填写个人信息，否则，需要判断是否同意了协议（无论是直播还是点播）
                                if (TextUtils.isEmpty(cacheUserName)|| TextUtils.isEmpty(cacheUserId)){
                                    // Without a cached user name and id, the user is sent to the
                                    // personal section of SettingActivity instead of to a course.
                                    PermissionDialog(activity)
                                            .requestPermission(R.string.dialog_complete_information, object : PermissionDialog.ConfirmCallback{
                                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                                    dialog.dismiss()
                                                    startActivity(Intent(activity,SettingActivity::class.java).setData(Uri.parse("personal")))
                                                }
                                            })
                                }else{
                                    if (NetworkUtils.isNetworkAvailable(activity)){
                                        // When online, the server decides whether the course
                                        // agreement still has to be accepted before playback.
                                        RetrofitClient.getTokenApiService()
                                                .getAgreement(item.courseId, item.classId)
                                                .compose(SchedulerTransformers.ioMainTransformer())
                                                .subscribe(object : RetrofitClient.ResultObserver<Agreement>() {
                                                    override fun onSubscribe(d: Disposable) {
                                                        // Kept so onDestroy can cancel the request if the
                                                        // fragment goes away before the answer comes.
                                                        agreementRequests.add(d)
                                                    }

                                                    override fun onSuccess(result: Agreement) {
                                                        var intent=Intent()
                                                        // isAgree 0 opens the agreement PDF and passes along
                                                        // the live flag and room, so that screen has what it
                                                        // needs to continue to either player. Any other
                                                        // value goes straight to LivePlayActivity or
                                                        // PlayActivity.
                                                        if (result.isAgree==0){
                                                            intent.setClass(activity,ProtocolPDFActivity::class.java)
                                                            intent.putExtra("courseId", item.courseId)
                                                            intent.putExtra("classId", item.classId)
                                                            intent.putExtra("pdfUrl",result.fileName)
                                                            intent.putExtra("isLive",isLive)
                                                            intent.putExtra("roomId", roomId)
                                                        }else{
                                                            //如果是直播的话，直接跳转直播
                                                            if (isLive){
                                                                intent.setClass(activity,LivePlayActivity::class.java)
                                                                intent.putExtra("roomId", roomId)
                                                                intent.putExtra("courseId", item.courseId)
                                                            }else{
                                                                //不是直播就正常跳转播放
                                                                intent.setClass(activity,PlayActivity::class.java)
                                                                intent.putExtra("courseId", item.courseId)
                                                            }
                                                        }
                                                        startActivity(intent)
                                                    }

                                                })
                                    }else{
                                        // When offline there is no agreement check or live
                                        // routing; the course always opens in PlayActivity.
                                        val intent=Intent()
                                        intent.setClass(activity,PlayActivity::class.java)
                                        intent.putExtra("courseId", item.courseId)
                                        startActivity(intent)
                                    }

                                }


                            }
                }
            }

        }
       // Fills the lists once when the views are built, before the page is ever shown.
       loadCourses()
    }



    /**
     * Reads from the database only and redraws; each call rebuilds both lists from scratch.
     */
    private fun loadCourses(){
        val daoSession = DatabaseManager.getSession()
        // The first read exists only to reset every course to "0" and save it, so live flags left
        // over from an earlier run are cleared before marking.
        courses.clear()
        courses.addAll(DatabaseManager.myCourseQuery()
                .orderDesc(MyCourseDao.Properties.IsLive)
                .list())
        for(c in courses){
            c.isLive="0"
            DatabaseManager.myCourseDao().update(c)
        }

        //执行直播的设置直播状态
        liveSections.clear()
        // LiveStatus is matched both as the string "1" and as the number 1, so either stored form
        // counts as live.
        liveSections.addAll(daoSession.sectionDao.queryBuilder()
                .whereOr(SectionDao.Properties.LiveStatus.eq("1"), SectionDao.Properties.LiveStatus.eq(1))
                .list())

        // Replaces the contents of courses with the freshly marked and sorted rows.
        markLiveCourses()

        // An empty result swaps the grid for the empty-state image; a later non-empty load swaps
        // them back.
        if (courses.size==0){
            view?.findViewById<ImageView>(R.id.listEmptyHint)?.visibility=View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.fragmentClassList)?.visibility=View.GONE
        }else{
            view?.findViewById<ImageView>(R.id.listEmptyHint)?.visibility=View.GONE
            view?.findViewById<RecyclerView>(R.id.fragmentClassList)?.visibility=View.VISIBLE
        }
        adapter?.notifyDataSetChanged()
    }

    //设置直播卡片
    private fun markLiveCourses() {
        //不是MyCourse的直播去掉
        val removes = mutableListOf<Section>()
        for (section in liveSections) {

            if (section.chapter == null || section.chapter?.pid == null || TextUtils.isEmpty(section.chapter?.pid)) {
                continue
            }
            // This local courses only holds the query result for one section and hides the field
            // inside the loop; the second pass iterates the field.
            val courses = DatabaseManager.myCourseQuery()
                    .where(MyCourseDao.Properties.CourseId.`in`(section.chapter?.pid!!.split(',')))
                    .list()
            if (courses.isEmpty()) {
                removes.add(section)
            }
        }
        liveSections.removeAll(removes)
        //设置为直播
        for (s in liveSections) {
            val sIds = s.chapter?.pid?.split(",")
            for (c in courses){
                if(sIds!=null){
                    for (id in sIds) {
                        if (id.toLongOrNull() == c.courseId) {
                            c.isLive = "1"
                            DatabaseManager.myCourseDao().update(c)
                        }
                    }
                }

            }
        }
        //排序，直播放前面
        courses.clear()
        // The query sorts IsLive in descending order, so courses marked "1" come before those
        // marked "0".
        courses.addAll(DatabaseManager.myCourseQuery()
                .orderDesc(MyCourseDao.Properties.IsLive)
                .list())
    }

    override fun initData() {
        // Two fixed columns, which the even/odd margin rule in bindItem relies on.
        view!!.findViewById<RecyclerView>(R.id.fragmentClassList).layoutManager= GridLayoutManager(activity,2, GridLayoutManager.VERTICAL,false)
        (view!!.findViewById<RecyclerView>(R.id.fragmentClassList).itemAnimator as SimpleItemAnimator).apply {
            // Turning off change animations keeps changed rows from cross-fading on every refresh.
            // The cast expects the default item animator.
            supportsChangeAnimations=false
        }
        view!!.findViewById<RecyclerView>(R.id.fragmentClassList).addItemDecoration(BaseItemDecoration())
        view!!.findViewById<RecyclerView>(R.id.fragmentClassList).adapter= adapter
        view!!.findViewById<TextView>(R.id.tv_title).text="我的课程"
        // INVISIBLE hides the back arrow but keeps its space in the toolbar layout.
        view!!.findViewById<ImageView>(R.id.iv_back).visibility=View.INVISIBLE

    }

    override fun initListeners() {
        // register returns the observable that must later be handed to unregister, so it is stored
        // in a field.
        loginSuccessObservable=EventBus.getInstance().register(EventBus.EventType.LOGIN_SUCCESS)
        loginDisposable= loginSuccessObservable?.subscribe {
            if(it){
                courses.clear()
                // After a login, courses are reloaded as stored, without resetting or recomputing
                // live flags.
                courses.addAll(DatabaseManager.myCourseQuery()
                        .orderDesc(MyCourseDao.Properties.IsLive)
                        .list())
                // The adapter is notified through runOnUiThread, since the event may arrive on
                // another thread.
                activity.runOnUiThread {
                    adapter?.notifyDataSetChanged() }

            }
            // Without a view (it was destroyed before the fragment) there is nothing to show.
            if (courses.size==0){
                view?.findViewById<ImageView>(R.id.listEmptyHint)?.visibility=View.VISIBLE
                view?.findViewById<RecyclerView>(R.id.fragmentClassList)?.visibility=View.GONE
            }else{
                view?.findViewById<ImageView>(R.id.listEmptyHint)?.visibility=View.GONE
                view?.findViewById<RecyclerView>(R.id.fragmentClassList)?.visibility=View.VISIBLE
            }
        }

        liveStateObservable=EventBus.getInstance().register(EventBus.EventType.ON_COURSE_LIVE_STATE_CHANGE)
        // Only liveSections is reloaded here (LiveStatus equal to 1), so the progress bars change
        // while the isLive column and the order stay as they were.
        liveStateDisposable= liveStateObservable?.subscribe {
            liveSections.clear()
            liveSections.addAll(DatabaseManager.sectionQuery()
                    .where(SectionDao.Properties.LiveStatus.eq(1))
                    .list())
            activity.runOnUiThread {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Observables and subscriptions for the two EventBus events, kept so onDestroy can release
     * them.
     */
    private var loginSuccessObservable: Observable<Boolean>?=null
    private var loginDisposable: Disposable?=null
    private var liveStateObservable: Observable<Boolean>?=null
    private var liveStateDisposable: Disposable?=null
    // Agreement requests still waiting for an answer; disposed when the fragment is destroyed.
    private val agreementRequests = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        // Each subscription is disposed, and each event type is unregistered with the same
        // observable its register call returned.
        loginDisposable?.dispose()
        loginSuccessObservable?.let {
            EventBus.getInstance().unregister(EventBus.EventType.LOGIN_SUCCESS,it)
        }
        liveStateDisposable?.dispose()
        // clear disposes the pending agreement requests but leaves the container usable.
        agreementRequests.clear()
        EventBus.getInstance().unregister(EventBus.EventType.ON_COURSE_LIVE_STATE_CHANGE,liveStateObservable)
    }

    override fun onResume() {
        super.onResume()
        // Sections are refreshed from the server on every resume as well as when the page becomes
        // visible.
        refreshSectionsFromServer()
    }

    private fun refreshSectionsFromServer() {
        try {
            // Without a live activity, the request is not started; an exception raised by this
            // check also ends the method.
            if(activity==null||activity!!.isFinishing){
                return
            }
        }catch (e:Exception){
            return
        }
        RetrofitClient.getTokenApiService()
                .getSectionList()
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<List<Section>>() {

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(result: List<Section>) {
                        // Deleting first and then inserting makes the Section table match the
                        // server list exactly; an empty result leaves it empty.
                        DatabaseManager.sectionDao().deleteAll()
                        DatabaseManager.sectionDao().insertOrReplaceInTx(result)
                        // As in loadCourses, every course is reset to not live before
                        // markLiveCourses marks the live ones again.
                        for(c in courses){
                            c.isLive="0"
                            DatabaseManager.myCourseDao().update(c)
                        }

                        liveSections.clear()
                        // Re-read from the database, so this uses the same live test as
                        // loadCourses.
                        liveSections.addAll(DatabaseManager.sectionQuery()
                                .whereOr(SectionDao.Properties.LiveStatus.eq("1"), SectionDao.Properties.LiveStatus.eq(1))
                                .list())
                        markLiveCourses()
                        // Runs on the main thread because of ioMainTransformer, so the adapter can
                        // be notified directly.
                        adapter?.notifyDataSetChanged()
                    }

                })
    }

}
