/*
 * Switches a RelativeLayout between five display states: content, loading, empty, error, and error
 * with a retry button. Children that come in through addView without one of the three overlay tags
 * are recorded as content views. The loading, empty and error overlays are inflated the first time
 * they are needed, tagged, and added at full size; after that they are only hidden or shown. Every
 * public show method goes through switchState, which stores the state string, hides the other
 * overlays, shows the target overlay, and hides or shows content views except those whose ids are
 * ignored.
 */
package com.quateno.lubo.widget.multistate;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateno.lubo.R;
import com.quateno.lubo.util.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiStateRelativeLayout extends RelativeLayout {
    /**
     * These tags mark the overlay views so that the addView override does not count them as
     * content.
     */
    private static final String TAG_LOADING = "ProgressActivity.TAG_LOADING";
    private static final String TAG_EMPTY = "ProgressActivity.TAG_EMPTY";
    private static final String TAG_ERROR = "ProgressActivity.TAG_ERROR";

    private LayoutInflater mInflater;
    /**
     * Filled in addView order. The other ViewGroup addView overloads, including the ones used when
     * inflating children from XML, end in the three-argument addView overridden below, so declared
     * children land here.
     */
    private List<View> mContentViews = new ArrayList<>();

    private View mLoadingLayout;
    private View mEmptyLayout;
    private View mNetErrorLayout;
    private AnimationDrawable mLoadingDrawable;

    private TextView mMsTvNetDismiss;
    private TextView mMsTvRetryLoad;
    private Button mMsBtnRetry;


    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MultiStateRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MultiStateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiStateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // A child counts as content when it has no tag or a tag other than the three overlay tags.
        // This is why each overlay gets its tag before it is passed to addView.
        if (child.getTag() == null || (!child.getTag().equals(TAG_LOADING) && !child.getTag().equals(TAG_EMPTY) && !child.getTag().equals(TAG_ERROR))) {
            mContentViews.add(child);
        }
    }

    /**
     * These are the values of mCurrentState and the case labels in switchState; mCurrentState
     * starts as CONTENT to match the layout before any show call.
     */
    private final String CONTENT = "type_content";
    private final String LOADING = "type_loading";
    private final String EMPTY = "type_empty";
    private final String ERROR = "type_error";
    public final String ERROR_RETRY = "type_error_retry";
    private String mCurrentState = CONTENT;

    public void showContent() {
        switchState(CONTENT, null, Collections.<Integer>emptyList());
    }

    public void showContent(List<Integer> ignoreIds) {
        switchState(CONTENT, null, ignoreIds);
    }

    public void showLoading() {
        switchState(LOADING, null, Collections.<Integer>emptyList());
    }

    public void showLoading(List<Integer> ignoreIds) {
        switchState(LOADING, null, ignoreIds);
    }

    public void showEmpty() {
        switchState(EMPTY, null, Collections.<Integer>emptyList());
    }

    public void showEmpty(List<Integer> ignoreIds) {
        switchState(EMPTY, null, ignoreIds);
    }

    public void showError() {
        switchState(ERROR, null, Collections.<Integer>emptyList());
    }

    public void showError(final OnClickListener listener) {
        switchState(ERROR, listener, Collections.<Integer>emptyList());
    }

    public void showError(final OnClickListener listener, List<Integer> ignoreIds) {
        switchState(ERROR, listener, ignoreIds);
    }

    public void showErrorRetry(final OnClickListener listener, List<Integer> ignoreIds) {
        switchState(ERROR_RETRY, listener, ignoreIds);
    }

    public void showErrorRetry(final OnClickListener listener) {
        switchState(ERROR_RETRY, listener, Collections.<Integer>emptyList());
    }

    /**
     * Returns one of the state strings. isError compares only with ERROR, so after showErrorRetry
     * it returns false, and no is method matches that state.
     */
    public String getState() {
        return mCurrentState;
    }

    public boolean isContent() {
        return mCurrentState.equals(CONTENT);
    }

    public boolean isLoading() {
        return mCurrentState.equals(LOADING);
    }

    public boolean isEmpty() {
        return mCurrentState.equals(EMPTY);
    }

    public boolean isError() {
        return mCurrentState.equals(ERROR);
    }

    private void setLoadingView() {


        if (mLoadingLayout == null) {
            // The overlay is inflated with a null root, so its XML root layout params are not
            // applied; the MATCH_PARENT params built below make it cover the whole layout instead.
            mLoadingLayout = mInflater.inflate(R.layout.multi_state_loading_layout, null);
            mLoadingLayout.setTag(TAG_LOADING);
            ImageView ivLoading = (ImageView) mLoadingLayout.findViewById(R.id.ms_iv_loading);
            AppHelper.loadSpinner(getContext(), ivLoading);

            LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(mLoadingLayout, layoutParams);
        } else {
            mLoadingLayout.setVisibility(VISIBLE);
        }
    }

    private void setEmptyView() {
        if (mEmptyLayout == null) {
            mEmptyLayout = mInflater.inflate(R.layout.multi_state_empty_layout, null);
            mEmptyLayout.setTag(TAG_EMPTY);
            LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(mEmptyLayout, layoutParams);
        } else {
            mEmptyLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * isTryAgain picks between two modes of the one shared error layout: the two text views shown
     * without the button, or only the button. The child view fields are looked up only on first
     * inflation and are reused afterwards.
     */
    private void setErrorView(boolean isTryAgain) {
        if (mNetErrorLayout == null) {
            mNetErrorLayout = mInflater.inflate(R.layout.multi_network_error_layout, null);
            mMsTvNetDismiss = (TextView) mNetErrorLayout.findViewById(R.id.ms_tv_net_dismiss);
            mMsTvRetryLoad = (TextView) mNetErrorLayout.findViewById(R.id.ms_tv_retry_load);
            mMsBtnRetry = (Button) mNetErrorLayout.findViewById(R.id.ms_btn_retry);

            mNetErrorLayout.setTag(TAG_ERROR);
            LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(mNetErrorLayout, layoutParams);
        } else {
            mNetErrorLayout.setVisibility(VISIBLE);
        }

        // These visibilities are set on every call, not only at inflation, because a reused error
        // layout may still be in the other mode from an earlier call.
        if (isTryAgain) {
            mMsTvNetDismiss.setVisibility(GONE);
            mMsTvRetryLoad.setVisibility(GONE);
            mMsBtnRetry.setVisibility(VISIBLE);
        } else {
            mMsTvNetDismiss.setVisibility(VISIBLE);
            mMsTvRetryLoad.setVisibility(VISIBLE);
            mMsBtnRetry.setVisibility(GONE);
        }
    }

    /**
     * Views whose id is in ignoreIds keep their current visibility. The list must be non-null;
     * the no-argument show methods pass an empty list.
     */
    private void setContentVisibility(boolean visible, List<Integer> ignoreIds) {
        for (View v : mContentViews) {
            // getId() is autoboxed to Integer and contains compares with equals, so ids match by
            // value. A view with no id reports View.NO_ID and is skipped only if that value is in
            // the list.
            if (!ignoreIds.contains(v.getId())) {
                v.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    private void hideLoadingView() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(GONE);
        }

        if (mLoadingDrawable != null) {
            mLoadingDrawable.stop();
        }
    }

    private void hideEmptyView() {
        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(GONE);
        }
    }

    private void hideErrorView() {
        if (mNetErrorLayout != null) {
            mNetErrorLayout.setVisibility(GONE);
        }
    }

    private void switchState(String state, final OnClickListener onClickListener, List<Integer> ignoreIds) {
        // The state is recorded before the views change, so getState reflects the request even for
        // a state string that matches no case.
        this.mCurrentState = state;
        switch (state) {
            case CONTENT:
                setContentState(ignoreIds);
                break;
            case LOADING:
                setLoadingState(ignoreIds);
                break;
            case EMPTY:
                setEmptyState(ignoreIds);
                break;
            case ERROR:
                setErrorState(ignoreIds);
                // In ERROR, a non-null listener makes the whole error layout clickable; a null
                // listener leaves whatever listener the layout already had. mNetErrorLayout is
                // non-null here because setErrorState has just inflated or reused it.
                if (onClickListener != null) {
                    mNetErrorLayout.setOnClickListener(onClickListener);
                }
                break;
            case ERROR_RETRY:
                setErrorRetryState(ignoreIds);
                if (onClickListener != null) {
                    //  整个布局单击
                    mNetErrorLayout.setOnClickListener(null);
                    // Example: showError(a) followed by showErrorRetry(b) removes a from the
                    // layout, so a tap on the background does nothing and only the button calls b.
                    // With a null listener, both earlier listeners stay in place.
                    mMsBtnRetry.setOnClickListener(onClickListener);
                }
                break;
        }
    }

    /**
     * Content state hides all three overlays; each content view not in ignoreIds becomes VISIBLE.
     */
    private void setContentState(List<Integer> ignoreIds) {
        hideLoadingView();
        hideEmptyView();
        hideErrorView();
        setContentVisibility(true, ignoreIds);
    }

    /**
     * Every non-content state follows the same order: hide the other overlays, show its own
     * overlay (inflating it if needed), then set non-ignored content views to GONE. The loading
     * state does not hide the loading overlay, because it is the one being shown.
     */
    private void setLoadingState(List<Integer> ignoreIds) {
        hideEmptyView();
        hideErrorView();
        setLoadingView();
        setContentVisibility(false, ignoreIds);
    }

    private void setEmptyState(List<Integer> ignoreIds) {
        hideLoadingView();
        hideErrorView();
        setEmptyView();
        setContentVisibility(false, ignoreIds);
    }

    private void setErrorState(List<Integer> ignoreIds) {
        hideLoadingView();
        hideEmptyView();
        setErrorView(false);
        setContentVisibility(false, ignoreIds);
    }

    /**
     * This differs from setErrorState only in passing true, so the same error layout shows the
     * retry button instead of the two text views.
     */
    private void setErrorRetryState(List<Integer> ignoreIds) {
        hideLoadingView();
        hideEmptyView();
        setErrorView(true);
        setContentVisibility(false, ignoreIds);
    }
}
