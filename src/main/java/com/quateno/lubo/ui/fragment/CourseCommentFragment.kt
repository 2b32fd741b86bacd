/*
 * Shows up to ten comments for one section in a vertical list inside a multi-state layout.
 * newInstance stores the section id in the arguments, and initViews reads it back and passes it to
 * loadComments. initData creates the comments list and an adapter bound to that same list. On a
 * successful response the layout moves to empty or content, the shared list is refilled and the
 * adapter is asked to refresh. Because comments and adapter are reached null-safely, a response
 * that arrives while they are null adds and refreshes nothing.
 */
package com.quateno.lubo.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.adapter.SectionCommentAdapter
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.SectionComment
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.mvp.BaseFragment
import com.quateno.lubo.widget.BaseItemDecoration
import com.quateno.lubo.widget.multistate.MultiStateLinearLayout
import retrofit2.Call

class CourseCommentFragment : BaseFragment() {

    companion object {
        /**
         * The key "sectionId" must match the one initViews reads, and a fragment built here always
         * has a non-null arguments bundle.
         */
        fun newInstance(sectionId: Long): CourseCommentFragment {
            val bundle = Bundle()
            val fragment = CourseCommentFragment()
            bundle.putLong("sectionId", sectionId)

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created in initData and handed to the adapter, so adding to this list and then calling
     * refresh is how the rows change.
     */
    private var comments: java.util.ArrayList<SectionComment>? = null
    private val layoutId: Int = R.layout.fragment_course_comment
    override fun getLayoutId() = layoutId

    private var adapter: SectionCommentAdapter? = null


    override fun initViews() {
        arguments.let {
            loadComments(it.getLong("sectionId"))
        }
    }

    /**
     * The layout is switched to loading only if the view exists. The list is cleared when the
     * request is sent, not when the response comes back. A sectionId of 0 sends no request.
     */
    fun loadComments(sectionId: Long) {
        Logger.errorWithTag("alex", "sectionId-->:[$sectionId]")
        view?.findViewById<MultiStateLinearLayout>(R.id.multi_linearLayout)?.showLoading()
        comments?.clear()
        val activity: Activity = activity ?: return
        if (sectionId != 0L) {
            val call: Call<HttpResult<List<SectionComment>>> =
                RetrofitClient.getApiService().getSectionComments(sectionId)
            call.enqueue(object : RetrofitClient.HttpCallback<List<SectionComment>>(activity) {
                override fun onSuccess(result: List<SectionComment>) {
                    // The response can come back after the view is gone, and then nothing is
                    // shown.
                    if (view?.findViewById<MultiStateLinearLayout>(R.id.multi_linearLayout) == null) {
                        return
                    }
                    // If the layout already shows content, an empty result leaves it as it is;
                    // otherwise it shows the empty state.
                    if (result.isEmpty()) {
                        if (!view.findViewById<MultiStateLinearLayout>(R.id.multi_linearLayout)
                                .isContent()
                        ) {
                            view.findViewById<MultiStateLinearLayout>(R.id.multi_linearLayout)
                                .showEmpty()
                        }
                    } else {
                        if (!view.findViewById<MultiStateLinearLayout>(R.id.multi_linearLayout)
                                .isContent()
                        ) {
                            view.findViewById<MultiStateLinearLayout>(R.id.multi_linearLayout)
                                .showContent()
                        }
                        // Only the first ten comments are kept: with 15 results, indices 0 to 9
                        // are added while i still counts up to 15.
                        var i = 0
                        if (!result.isEmpty()) {
                            for (comment in result) {
                                if (i < 10) {
                                    comments?.add(comment)
                                }
                                i++
                            }
                        }
                        adapter?.refresh()
                    }
                }
            })
        }
    }

    override fun initData() {
        comments = ArrayList<SectionComment>()
        adapter =
            SectionCommentAdapter(activity, R.layout.item_section_comment, comments!!)
        view.findViewById<RecyclerView>(R.id.sectionComment).adapter = adapter
        view.findViewById<RecyclerView>(R.id.sectionComment)
            .setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
        view.findViewById<RecyclerView>(R.id.sectionComment).isNestedScrollingEnabled =
            false
        view.findViewById<RecyclerView>(R.id.sectionComment)
            .addItemDecoration(BaseItemDecoration())
    }

    override fun initListeners() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
