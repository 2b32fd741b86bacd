/*
 * A LinearLayout that swaps its own children for loading, empty or error overlays, each inflated
 * once and afterwards only shown or hidden. All public show methods pass through switchState,
 * which stores the state string and runs a per-state setter. That setter hides the other overlays,
 * reveals its own, and sets each recorded content child to VISIBLE or GONE unless its id is in the
 * ignore list. addView records every child whose tag is not an overlay tag as content. The loading
 * overlay can also show a text message kept from showLoading(String).
 */
package com.quateno.lubo.widget.multistate;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.lubo.R;
import com.quateno.lubo.util.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiStateLinearLayout extends LinearLayout {
    /**
     * Overlay markers; addView compares child tags against these three strings to keep overlays
     * out of the content list.
     */
    private static final String TAG_LOADING = "ProgressActivity.TAG_LOADING";
    private static final String TAG_EMPTY = "ProgressActivity.TAG_EMPTY";
    private static final String TAG_ERROR = "ProgressActivity.TAG_ERROR";
    /**
     * Final fields with literal initializers are constant expressions, which is what allows them
     * as case labels in switchState.
     */
    public final String ERROR_RETRY = "type_error_retry";
    private final String CONTENT = "type_content";
    private final String LOADING = "type_loading";
    private final String EMPTY = "type_empty";
    private final String ERROR = "type_error";
    /**
     * Content children in insertion order, excluding tagged overlays; only these are toggled by
     * setContentVisibility.
     */
    private List<View> mContentViews;
    private View mLoadingLayout;
    private View mEmptyLayout;
    private View mNetErrorLayout;
    private LayoutInflater mInflater;
    private String mCurrentState;
    private AnimationDrawable mLoadingDrawable;
    /**
     * Message last passed to showLoading(String). When it is null or empty, the message view is
     * hidden on later loading shows.
     */
    private String mMsgLoading;
    /**
     * Cached from the first inflation so later shows can update the message without another
     * lookup.
     */
    private TextView mTvMsgLoading;
    private TextView mMsTvNetDismiss;
    private TextView mMsTvRetryLoad;
    private Button mMsBtnRetry;

    /**
     * The list and state are set up before init, because addView writes to mContentViews without a
     * null check.
     */
    public MultiStateLinearLayout(Context context) {
        super(context);
        mContentViews = new ArrayList<>();
        mCurrentState = CONTENT;
        init(context, null);
    }

    public MultiStateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContentViews = new ArrayList<>();
        mCurrentState = CONTENT;
        init(context, attrs);
    }

    public MultiStateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContentViews = new ArrayList<>();
        mCurrentState = CONTENT;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Overlays reach this overload through the two-argument addView, already tagged, so they are
     * skipped. Untagged or differently tagged children, including those inflated from XML, are
     * recorded as content.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        //add content views, not state views (loading, empty, offline)
        if (child.getTag() == null
                || (!child.getTag().equals(TAG_LOADING) && !child.getTag().equals(TAG_EMPTY) && !child.getTag().equals(TAG_ERROR))) {
            mContentViews.add(child);
        }
    }

    /**
     * Show content view.
     */
    public void showContent() {
        switchState(CONTENT, null, Collections.<Integer>emptyList());
    }

    /**
     * Show content view.
     *
     * @param ignoreIds the ids to be ignore
     */
    public void showContent(List<Integer> ignoreIds) {
        // Ids listed here are left untouched by the switch. The list must be non-null, since
        // contains is called on it for every content child.
        switchState(CONTENT, null, ignoreIds);
    }

    /**
     * Show loading view.
     */
    public void showLoading() {
        switchState(LOADING, null, Collections.<Integer>emptyList());
    }

    /**
     * Show loading view.
     *
     * @param msgLoading the loading message
     */
    public void showLoading(String msgLoading) {
        // The message stays stored for later showLoading() calls, and is written to the text view
        // each time the loading layout is shown.
        mMsgLoading = msgLoading;
        switchState(LOADING, null, Collections.<Integer>emptyList());
    }

    /**
     * Show loading view.
     *
     * @param ignoreIds the ids to be ignore
     */
    public void showLoading(List<Integer> ignoreIds) {
        // This overload and showLoading() reuse whatever message an earlier showLoading(String)
        // stored.
        switchState(LOADING, null, ignoreIds);
    }

    /**
     * Show empty view
     */
    public void showEmpty() {
        switchState(EMPTY, null, Collections.<Integer>emptyList());
    }

    /**
     * Show empty view
     *
     * @param ignoreIds the ids to be ignore
     */
    public void showEmpty(List<Integer> ignoreIds) {
        switchState(EMPTY, null, ignoreIds);
    }

    /**
     * Show error view
     */
    public void showError() {
        switchState(ERROR, null, Collections.<Integer>emptyList());
    }

    /**
     * Show error view
     *
     * @param listener The listener of error view or the network layout
     */
    public void showError(View.OnClickListener listener) {
        // Passing null keeps any listener already attached to the error layout by a previous call.
        switchState(ERROR, listener, Collections.<Integer>emptyList());
    }

    /**
     * Show error view
     *
     * @param listener  The listener of error view or the network layout
     * @param ignoreIds the ids to be ignore
     */
    public void showError(View.OnClickListener listener, List<Integer> ignoreIds) {
        switchState(ERROR, listener, ignoreIds);
    }

    /**
     * Show error view
     *
     * @param listener  The listener of retry button
     * @param ignoreIds the ids to be ignore
     */
    public void showErrorRetry(View.OnClickListener listener, List<Integer> ignoreIds) {
        switchState(ERROR_RETRY, listener, ignoreIds);
    }

    /**
     * Show error view
     *
     * @param listener The listener of retry button
     */
    public void showErrorRetry(View.OnClickListener listener) {
        // Attaches the listener to the retry button only; the error layout's own click listener is
        // removed at the same time.
        switchState(ERROR_RETRY, listener, Collections.<Integer>emptyList());
    }

    /**
     * @return the current state, see CONTENT, LOADING, EMPTY and ERROR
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

    /**
     * Inflated with a null root, so the overlay's size comes from the MATCH_PARENT params given to
     * addView. Subsequent calls only reveal it and refresh the message.
     */
    private void setLoadingView() {
        if (mLoadingLayout == null) {
            mLoadingLayout = mInflater.inflate(R.layout.multi_state_loading_layout, null);
            mTvMsgLoading = (TextView) mLoadingLayout.findViewById(R.id.ms_msg_loading);
            ImageView ivLoading = (ImageView) mLoadingLayout.findViewById(R.id.ms_iv_loading);
            AppHelper.loadSpinner(getContext(), ivLoading);
            // On first inflation the text view is touched only when a message exists; otherwise it
            // keeps whatever visibility the layout resource gives it.
            if (!TextUtils.isEmpty(mMsgLoading)) {
                mTvMsgLoading.setVisibility(VISIBLE);
                mTvMsgLoading.setText(mMsgLoading);
            }
            mLoadingLayout.setTag(TAG_LOADING);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // A LinearLayout lays children out in sequence, so the overlay is appended after
            // existing children. Content children set to GONE take no space, while ignored ones
            // keep their place beside the overlay.
            addView(mLoadingLayout, params);
        } else {
            mLoadingLayout.setVisibility(VISIBLE);
            // Visibility is set both ways on later shows. For example, showLoading("") stores an
            // empty message, so text shown earlier is hidden.
            mTvMsgLoading.setVisibility(TextUtils.isEmpty(mMsgLoading) ? GONE : VISIBLE);
            mTvMsgLoading.setText(mMsgLoading);
        }
    }

    private void setEmptyView() {
        if (mEmptyLayout == null) {
            mEmptyLayout = mInflater.inflate(R.layout.multi_state_empty_layout, null);
            mEmptyLayout.setTag(TAG_EMPTY);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(mEmptyLayout, params);
        } else {
            mEmptyLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Both error states share this overlay. Each call resets the two text views and the retry
     * button, so true shows only the button and false shows only the two texts.
     */
    private void setErrorView(boolean isOnlyRetry) {
        if (mNetErrorLayout == null) {
            mNetErrorLayout = mInflater.inflate(R.layout.multi_network_error_layout, null);
            mMsTvNetDismiss = (TextView) mNetErrorLayout.findViewById(R.id.ms_tv_net_dismiss);
            mMsTvRetryLoad = (TextView) mNetErrorLayout.findViewById(R.id.ms_tv_retry_load);
            mMsBtnRetry = (Button) mNetErrorLayout.findViewById(R.id.ms_btn_retry);

            mNetErrorLayout.setTag(TAG_ERROR);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(mNetErrorLayout, params);
        } else {
            mNetErrorLayout.setVisibility(VISIBLE);
        }
        if (isOnlyRetry) {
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
     * Each id is boxed to Integer for contains. Example: if ignoreIds holds a toolbar's id, an
     * error switch hides every other content child while the toolbar keeps its visibility.
     */
    private void setContentVisibility(boolean visible, List<Integer> ignoreIds) {
        for (View v : mContentViews) {
            if (!ignoreIds.contains(v.getId())) {
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Each hide helper tolerates an overlay that has not been inflated yet, so any state can be
     * requested first.
     */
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

    /**
     * mCurrentState changes before any view work. An unmatched string would change only the stored
     * state.
     */
    private void switchState(String state, View.OnClickListener listener, List<Integer> excludeIds) {
        mCurrentState = state;
        switch (state) {
            case CONTENT:
                setContentState(excludeIds);
                break;
            case LOADING:
                setLoadingState(excludeIds);
                break;
            case EMPTY:
                setEmptyState(excludeIds);
                break;
            case ERROR:
                setErrorState(excludeIds);
                // Safe to dereference only after setErrorState, which guarantees the error overlay
                // has been inflated.
                if (listener != null) {
                    mNetErrorLayout.setOnClickListener(listener);
                }
                break;
            case ERROR_RETRY:
                setErrorRetryState(excludeIds);
                // The layout listener is dropped only alongside a new button listener; a null
                // listener changes neither.
                if (listener != null) {
                    mNetErrorLayout.setOnClickListener(null);
                    mMsBtnRetry.setOnClickListener(listener);
                }
                break;

        }
    }

    /**
     * Hides all three overlays and restores every non-ignored content child, leaving no overlay
     * visible.
     */
    private void setContentState(List<Integer> excludeIds) {
        hideLoadingView();
        hideEmptyView();
        hideErrorView();
        setContentVisibility(true, excludeIds);
    }

    /**
     * hideLoadingView is not called here, since setLoadingView immediately shows that overlay.
     */
    private void setLoadingState(List<Integer> excludeIds) {
        hideEmptyView();
        hideErrorView();
        setLoadingView();
        setContentVisibility(false, excludeIds);
    }

    private void setEmptyState(List<Integer> excludeIds) {
        hideLoadingView();
        hideErrorView();
        setEmptyView();
        setContentVisibility(false, excludeIds);
    }

    private void setErrorState(List<Integer> excludeIds) {
        hideLoadingView();
        hideEmptyView();
        setErrorView(false);
        setContentVisibility(false, excludeIds);
    }

    private void setErrorRetryState(List<Integer> excludeIds) {
        hideLoadingView();
        hideEmptyView();
        setErrorView(true);
        setContentVisibility(false, excludeIds);
    }
}
