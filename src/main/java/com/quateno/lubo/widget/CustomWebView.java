/*
 * Reports long presses on images inside a web view: each constructor registers the view as its own
 * long-click listener, and a press whose hit test is an image passes the image's extra string to
 * the callback set through setLongClickCallBackListener.
 */
package com.quateno.lubo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView implements View.OnLongClickListener {

    private LongClickCallBack mCallBack;

    public CustomWebView(Context context) {
        super(context);
        initListener();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initListener();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    private void initListener() {
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = this.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            mCallBack.onLongClickCallBack(result.getExtra());
        }
        // Returning false leaves the long click unconsumed, so the web view's usual long-press
        // handling still runs.
        return false;
    }

    public void setLongClickCallBackListener(LongClickCallBack longClickCallBack) {
        mCallBack = longClickCallBack;
    }

    public interface LongClickCallBack {
        void onLongClickCallBack(String longClickUrl);
    }
}
