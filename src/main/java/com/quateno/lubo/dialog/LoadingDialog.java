/*
 * Shows a loading dialog with a spinner GIF and a message view. bindContext runs from the
 * BaseDialog constructor, so the layout and views are ready once construction ends. The back key
 * cancels the dialog, but touches outside it do not.
 */
package com.quateno.lubo.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.lubo.R;
import com.quateno.lubo.util.AppHelper;

public class LoadingDialog extends BaseDialog {


    private TextView messageView;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void bindContext(Context context) {
        super.bindContext(context);
        setContentView(R.layout.common_loading_dialog_layout);
        ImageView loadingView = findViewById(R.id.iv_loading);
        messageView = findViewById(R.id.tv_message);
        AppHelper.loadSpinner(context, loadingView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

}
