/*
 * Base dialog that uses the CommonLoadingDialog style when the theme id is 0 and passes the
 * context to bindContext, which subclasses override for their setup.
 */
package com.quateno.lubo.dialog;

import android.app.Dialog;
import android.content.Context;

import com.quateno.lubo.R;

public abstract class BaseDialog extends Dialog{

    private Context context;
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId == 0 ? R.style.CommonLoadingDialog:themeResId);
        bindContext(context);
    }

    protected void bindContext(Context context){
        this.context = context;
    }
}
