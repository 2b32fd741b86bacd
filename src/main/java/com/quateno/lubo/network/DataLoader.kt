/*
 * Fetches course and user data from the server, stores it in the local database and preferences,
 * and tells listeners through EventBus when each load has finished. Each load method zips several
 * Retrofit observables into one combiner. The combiner writes to storage and folds the responses
 * into a single HttpResult<String>. Thanks to ioMainTransformer, the zip and combiner run on an io
 * thread, and the observer receives the folded result on the main thread.
 */
package com.quateno.lubo.network

import android.preference.PreferenceManager
import com.cydario.Logger
import com.cydario.PushManager
import com.quateno.lubo.MyApplication
import com.quateno.lubo.bean.Chapter
import com.quateno.lubo.bean.Course
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.Information
import com.quateno.lubo.bean.MyCourse
import com.quateno.lubo.bean.News
import com.quateno.lubo.bean.OpenCourse
import com.quateno.lubo.bean.UserInfo
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.SpUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4

object DataLoader {
    /*获取课程、章节、资讯和公开课数据并存入数据库*/
    fun loadCourseData(cateId: Long) {
        RetrofitClient.getApiService().run {
            // The zip emits once, after all four requests have answered. If any request errors,
            // the zip errors and BaseDataCombiner never runs.
            Observable.zip(
                getCourses(),
                getChapters(),
                getInformation(0L),
                getOpenCourses(cateId, 0L),
                BaseDataCombiner
            )
        }.compose(SchedulerTransformers.ioMainTransformer<HttpResult<String>>()).subscribe(BaseDataObserver())
    }

    /*获取用户信息、消息和我的课程*/
    fun loadUserData() {
        // Uses the token-carrying service, since these three requests are per-user.
        RetrofitClient.getTokenApiService().run {
            Observable.zip(
                getUserInfo(),
                getNews(0L, 0L),
                getMyCourses(),
                UserDataCombiner
            )
        }.compose(SchedulerTransformers.ioMainTransformer<HttpResult<String>>()).subscribe(UserDataObserver())
    }

    /**
     * Posts the same WAIT_LOAD_USER_DATA event with "true" on failure and on success, so listeners
     * learn only that the load ended, not how.
     */
    class UserDataObserver : RetrofitClient.ResultObserver<String>() {
        override fun onSubscribe(d: Disposable) {}

        override fun onFail(result: HttpResult<String>) {
            super.onFail(result)
            Logger.errorWithTag("nan", "onFail:[onFail error]")
            EventBus.getInstance().post(EventBus.EventType.WAIT_LOAD_USER_DATA, "true")
        }

        override fun onSuccess(result: String) {
            Logger.errorWithTag("nan", "onSuccess")
            EventBus.getInstance().post(EventBus.EventType.WAIT_LOAD_USER_DATA, "true")
        }
    }

    /**
     * Stores each successful response and returns a summary result. It starts as success, and each
     * failed response overwrites errorCode, info and isStatus, so the last failure wins: if t2 and
     * t4 fail, the summary carries t4's fields.
     */
    object BaseDataCombiner : Function4<HttpResult<List<Course>>, HttpResult<List<Chapter>>, HttpResult<List<Information>>, HttpResult<List<OpenCourse>>, HttpResult<String>> {
        override fun apply(t1: HttpResult<List<Course>>, t2: HttpResult<List<Chapter>>, t3: HttpResult<List<Information>>, t4: HttpResult<List<OpenCourse>>): HttpResult<String> {
            val backData = HttpResult<String>()
            backData.isStatus = true
            backData.errorCode = 0
            backData.info = "加载成功"
            backData.result = ""
            // All four writes share this one session.
            val daoSession = DatabaseManager.getSession()

            // One try covers all four blocks, so an exception in one skips the rest. It is only
            // logged, and backData keeps whatever status was set before the throw.
            try {
                if (t1.isStatus && t1.result != null) {
                    for (course in t1.result) {
                        // A null cateId is stored as 0L.
                        if (course.cateId == null) {
                            course.cateId = 0L
                        }
                    }
                    // Clearing before inserting makes the table match the server list exactly, so
                    // courses missing from the response are removed.
                    daoSession.courseDao.deleteAll()
                    daoSession.courseDao.insertOrReplaceInTx(t1.result)
                } else {
                    backData.errorCode = t1.errorCode
                    backData.info = t1.info
                    backData.isStatus = t1.isStatus
                }
                if (t2.isStatus && t2.result != null) {
                    daoSession.chapterDao.deleteAll()
                    daoSession.chapterDao.insertOrReplaceInTx(t2.result)
                } else {
                    backData.errorCode = t2.errorCode
                    backData.info = t2.info
                    backData.isStatus = t2.isStatus
                }
                if (t3.isStatus && t3.result != null) {
                    // Information is not cleared first, so new rows are merged with the stored
                    // ones.
                    daoSession.informationDao.insertOrReplaceInTx(t3.result)
                } else {
                    backData.errorCode = t3.errorCode
                    backData.info = t3.info
                    backData.isStatus = t3.isStatus
                }
                if (t4.isStatus && t4.result != null) {
                    daoSession.openCourseDao.deleteAll()
                    daoSession.openCourseDao.insertOrReplaceInTx(t4.result)
                } else {
                    backData.errorCode = t4.errorCode
                    backData.info = t4.info
                    backData.isStatus = t4.isStatus
                }
            } catch (e: Exception) {
                Logger.errorWithTag("nan", "loadBaseData :[daoSession Exception]")
            }

            return backData
        }
    }

    /**
     * Posts WAIT_RELOAD_DATA with "true" whether the base load failed or succeeded.
     */
    class BaseDataObserver : RetrofitClient.ResultObserver<String>() {
        override fun onSubscribe(d: Disposable) {}

        override fun onFail(result: HttpResult<String>) {
            super.onFail(result)
            Logger.errorWithTag("nan", ":[LoadData loadBaseData onFail]")
            EventBus.getInstance().post(EventBus.EventType.WAIT_RELOAD_DATA, "true")
        }

        override fun onSuccess(result: String) {
            Logger.errorWithTag("nan", ":[LoadData loadBaseData onSuccess]")
            EventBus.getInstance().post(EventBus.EventType.WAIT_RELOAD_DATA, "true")
        }
    }

    /**
     * Unlike BaseDataCombiner, each response gets its own try, and success is judged by isStatus
     * alone, without a null check on result.
     */
    object UserDataCombiner : Function3<HttpResult<UserInfo>, HttpResult<List<News>>, HttpResult<List<MyCourse>>, HttpResult<String>> {
        override fun apply(t1: HttpResult<UserInfo>, t2: HttpResult<List<News>>, t3: HttpResult<List<MyCourse>>): HttpResult<String> {
            val backData = HttpResult<String>()
            backData.isStatus = true
            backData.errorCode = 0
            backData.info = "加载成功"
            backData.result = ""
            if (t1.isStatus) {
                try {
                    val userInfo = t1.result
                    val context = MyApplication.appContext
                    // apply() commits these values asynchronously.
                    val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                    // A null result throws here. The catch below swallows it, so the summary still
                    // reports success for t1.
                    editor.putString("preference_user_phone", userInfo!!.phone)
                            .putString("preference_user_name", userInfo.name)
                            .putString("preference_user_sex", userInfo.sex.toString())
                            .putString("preference_user_id", userInfo.id_card_num)
                            .putString("preference_user_address", userInfo.address)
                            .putString("preference_user_sos_name", userInfo.sos_name)
                            .putString("preference_user_sos_phone", userInfo.sos_phone)
                            .apply()
                    SpUtils.put(context, "user_portrait", userInfo.portrait)
                    val list = userInfo.userClass
                    // Each class id becomes the tag "Class_<id>", kept both as a set and as an
                    // ordered list.
                    val itemsHashSet = HashSet<String>()
                    val arrayList = ArrayList<String>()
                    val selectedName = PushManager.getSelectedName()
                    for (id in list) {
                        itemsHashSet.add("Class_$id")
                        arrayList.add("Class_$id")
                    }
                    // When the selected name equals "jiguang_push", setTags gets null as its last
                    // argument; otherwise it gets the tag list.
                    if ("jiguang_push" == selectedName) {
                        PushManager.setTags(context, 0, itemsHashSet, null)
                    } else {
                        PushManager.setTags(context, 0, itemsHashSet, arrayList)
                    }
                    // The same tag list is also saved to preferences.
                    SpUtils.putList(context, "preference_user_userClass", arrayList)
                } catch (e: Exception) {
                    Logger.errorWithTag("nan", ":[t1 error]")
                }

            } else {
                backData.errorCode = t1.errorCode
                backData.info = t1.info
                backData.isStatus = t1.isStatus
            }
            if (t2.isStatus) {
                try {
                    // News rows are merged into the table, not replaced.
                    DatabaseManager.newsDao().insertOrReplaceInTx(t2.result)
                } catch (e: Exception) {
                    Logger.errorWithTag("nan", ":[t2 error]")
                }

            } else {
                backData.errorCode = t2.errorCode
                backData.info = t2.info
                backData.isStatus = t2.isStatus
            }
            if (t3.isStatus) {
                try {
                    // My-course rows are replaced as a whole by the server list.
                    DatabaseManager.myCourseDao().deleteAll()
                    DatabaseManager.myCourseDao().insertOrReplaceInTx(t3.result)
                } catch (e: Exception) {
                    Logger.errorWithTag("nan", ":[t3 error]")
                }

            } else {
                backData.errorCode = t3.errorCode
                backData.info = t3.info
                backData.isStatus = t3.isStatus
            }
            return backData
        }
    }

}
