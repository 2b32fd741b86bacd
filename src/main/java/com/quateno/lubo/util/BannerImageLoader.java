package com.quateno.lubo.util;

import android.content.Context;
import android.widget.ImageView;

import com.quateno.lubo.GlideProvider;
import com.quateno.lubo.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    private Context mContext;

    public BannerImageLoader(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The constructor context is used when the banner passes a null context. The same default
        // drawable is given to both placeholder and error.
        GlideProvider.with(context == null ? mContext : context).load(path)
                        .placeholder(R.drawable.icon_default_rectangle_img)
                        .error(R.drawable.icon_default_rectangle_img).into(imageView);
    }

}
