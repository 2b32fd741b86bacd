package com.quateno.lubo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.quateno.lubo.GlideProvider;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
    /**
     * This loads a resize by resize square with the placeholder; loadGifThumbnail below has the same body.
     */
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {

        GlideProvider.with(context).asBitmap().load(uri).placeholder(placeholder).override(resize, resize).centerCrop().into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {


        GlideProvider.with(context).asBitmap().load(uri).placeholder(placeholder).override(resize, resize).centerCrop().into(imageView);
    }

    /**
     * This loads at the exact width and height with HIGH priority; loadGifImage below differs only by the asGif()
     * call.
     */
    @Override
    public void loadImage(Context context, int width, int height, ImageView imageView, Uri uri) {


        GlideProvider.with(context).load(uri)
                .override(width, height)
                .priority(com.bumptech.glide.Priority.HIGH)
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int width, int height, ImageView imageView, Uri uri) {

        GlideProvider.with(context).asGif()
                .load(uri)
                .override(width, height)
                .priority(com.bumptech.glide.Priority.HIGH)
                .into(imageView);
    }
}
