// Stand-in for ARouter's Postcard (com.alibaba:arouter-api): a route path with the extras to hand over.
package com.alibaba.android.arouter.facade;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

public final class Postcard {
    private final String path;
    private final String group;
    private final Bundle extras = new Bundle();

    public Postcard(String path, String group) {
        this.path = path;
        this.group = group;
    }

    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Only int extras exist here; ARouter's Postcard also offers withString, withLong and others.
     */
    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Object navigation() {
        return navigation(null);
    }

    public Object navigation(Context context) {
        return ARouter.getInstance().navigation(context, this);
    }
}
