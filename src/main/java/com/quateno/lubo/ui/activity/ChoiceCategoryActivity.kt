/*
 * Shows the category list and, when a row is tapped, fetches that category's open courses, saves
 * them to the local database and hands off to IndexActivity. loadCategories refills the shared
 * categories list from the server and refreshes the adapter that initViews builds over that same
 * list. A row click writes categoryId first and then calls openSelectedCategory, which reads that
 * field for its request. On success the chosen id is also saved to preferences and this screen
 * finishes.
 */
package com.quateno.lubo.ui.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.R
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.bean.Category
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.OpenCourse
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.util.DensityUtils
import com.quateno.lubo.util.RoundedCornersTransformation
import com.quateno.lubo.util.ScreenUtils
import com.quateno.lubo.util.SpUtils
import com.quateno.lubo.widget.BaseItemDecoration
import com.quateno.lubo.widget.multistate.MultiStateLinearLayout
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_choice_category.*

class ChoiceCategoryActivity: BaseActivity() {

    // Built in initViews over the categories list below, so clearing and refilling that list and
    // then calling notifyDataSetChanged is how new data reaches the screen.
    private lateinit var adapter: BaseRecyclerAdapter<Category>

    // The selected category, 0 until a row is tapped; the click handler sets it just before
    // openSelectedCategory reads it.
    private var categoryId: Long = 0

    private val categories = ArrayList<Category>()

    override fun initToolbar() {
        super.initToolbar()
        immersionBar?.titleBar(toolbar)?.init()
    }

    // Hides the back button and shows the loading state, then requests the categories; the error
    // view's retry action calls this method again.
    private fun loadCategories() {
        iv_back.visibility = View.INVISIBLE
        msll_category.showLoading("加载中...")
        RetrofitClient.getApiService().getCategoryList()
            .compose(SchedulerTransformers.ioMainTransformer())
            .subscribe(object : RetrofitClient.ResultObserver<List<Category>>(){
                override fun onSuccess(result: List<Category>) {
                    // The state only changes when content is not already shown, so a repeated load
                    // keeps the list visible.
                    if (!msll_category.isContent) {
                        msll_category?.showContent()
                    }
                    categories.clear()
                    categories.addAll(result)
                    adapter.notifyDataSetChanged()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onFail(result: HttpResult<List<Category>>) {
                    super.onFail(result)
                    // If a list is already on screen, a failed reload keeps the old rows and shows
                    // no error view.
                    if (!msll_category.isContent) {
                        msll_category?.showError {
                            msll_category.showLoading("加载中...")
                            loadCategories()
                        }
                    }
                }
            })
    }

    override fun initViews() {
        loadCategories()
        val pad = DensityUtils.dp2px(this, 10f)
        rv_category_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_category_list.addItemDecoration(BaseItemDecoration())
        adapter = object : BaseRecyclerAdapter<Category>(this, R.layout.item_category, categories) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: Category) {
                holder.itemView?.tag = "{type:'offset',top:" + pad + ",left:" + pad + ",right:" + pad + ",bottom:0}"
                holder.itemView?.id = item.id.toInt()
                val iv = holder.findView<ImageView>(R.id.categoryCover)
                val coverWidth = ScreenUtils.getScreenWidth(this@ChoiceCategoryActivity) - pad * 2
                // Keeps the cover at 16:9 of the padded screen width; e.g. a 1080 px screen with a
                // 30 px pad gives width 1020 and height 1020 * 9 / 16 = 573 after integer
                // division.
                iv.layoutParams.height = coverWidth * 9 / 16
                GlideProvider.with(this@ChoiceCategoryActivity)
                    .load(item.cover)
                    .transform(RoundedCornersTransformation(5))
                    .placeholder(R.drawable.icon_default_rectangle_img)
                    .into(iv)
                holder.itemView?.setOnClickListener {
                    categoryId = item.id
                    openSelectedCategory()
                }
            }
        }
        rv_category_list.adapter = adapter
    }

    // Shows progress while the request runs. On success the courses are written in one
    // transaction, replacing rows that have the same key, and the id goes both to IndexActivity
    // and to NOW_CATEGORY_ID before this activity finishes. On failure the server's info message
    // is shown.
    fun openSelectedCategory() {
        showProgress()
        RetrofitClient.getApiService().getOpenCourses(categoryId, 0)
            .compose(SchedulerTransformers.ioMainTransformer())
            .subscribe(object : RetrofitClient.ResultObserver<List<OpenCourse>>(){
                override fun onSuccess(result: List<OpenCourse>) {
                    hideProgress()
                    val openCourseDao = DatabaseManager.openCourseDao()
                    openCourseDao.insertOrReplaceInTx(result)
                    val intent = Intent(this@ChoiceCategoryActivity, IndexActivity::class.java)
                    intent.putExtra("categoryId", categoryId)
                    SpUtils.put(this@ChoiceCategoryActivity, "NOW_CATEGORY_ID", categoryId)
                    startActivity(intent)
                    finish()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onFail(result: HttpResult<List<OpenCourse>>) {
                    super.onFail(result)
                    hideProgress()
                    showMessage(result.info)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choice_category
    }
}
