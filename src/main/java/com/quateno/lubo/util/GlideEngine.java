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

        GlideProvider.with(context).g().b(uri).a(placeholder).a(resize, resize).c().a(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {


        GlideProvider.with(context).g().b(uri).a(placeholder).a(resize, resize).c().a(imageView);
    }

    /**
     * This loads at the exact width and height with HIGH priority; loadGifImage below differs only by the h()
     * call.
     */
    @Override
    public void loadImage(Context context, int width, int height, ImageView imageView, Uri uri) {


        GlideProvider.with(context).b(uri)
                .a(width, height)
                .a(com.bumptech.glide.i.HIGH)
                .a(imageView);
    }

    @Override
    public void loadGifImage(Context context, int width, int height, ImageView imageView, Uri uri) {

        GlideProvider.with(context).h()
                .b(uri)
                .a(width, height)
                .a(com.bumptech.glide.i.HIGH)
                .a(imageView);
    }
}
