// Stand-in for Youth Banner's ImageLoader (com.youth.banner): shows one banner image in an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
