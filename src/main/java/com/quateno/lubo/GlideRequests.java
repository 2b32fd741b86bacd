/*
 * Narrows Glide's request manager so that its builders come back as GlideRequestBuilder. The as()
 * method builds that subclass directly, and the other as and load methods cast what the library
 * returns. setRequestOptions wraps any other options in a GlideRequestOptions, so the typed
 * setters can act on them.
 */
package com.quateno.lubo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Extension for {@link RequestManager}
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Builds the subclass directly. The casts in the methods below hold only if the library's as
     * and load methods build their builders through this as().
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        return new GlideRequestBuilder<ResourceType>(this.glide, this, resourceType, this.context);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<Drawable> load(String model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<Drawable> load(Uri model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<Drawable> load(Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // GlideRequestOptions are stored as given. Any other options are copied into a new
        // instance, which leaves the caller's object unchanged.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }
}
