package com.quateno.lubo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c.d.e.c;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.manager.h;

/**
 * Extension for {@link l}
 */
public class GlideRequests extends l {
    public GlideRequests(com.bumptech.glide.e_2 glide, h requestTracker, com.bumptech.glide.manager.l lifecycle, Context context) {
        super(glide, requestTracker, lifecycle, context);
    }

    /**
     * Builds the typed builder directly, so results for any resource class use
     * GlideRequestBuilder.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        return new GlideRequestBuilder<ResourceType>(this.a, this, resourceType, this.b);
    }

    /**
     * Each cast holds only while super returns a GlideRequestBuilder; any other type throws
     * ClassCastException.
     */
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.c();
    }

    public GlideRequestBuilder<c> asGif() {
        return (GlideRequestBuilder<c>) super.d();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.e();
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<Drawable> load(String model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<Drawable> load(Uri model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<Drawable> load(Object model) {
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }

    /**
     * Every options object handed to super is a GlideRequestOptions. Options of any other type are
     * copied into a fresh one through apply() first.
     */
    @Override
    protected void a(e options) {
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a(new GlideRequestOptions().apply(options));
        }
    }

    /**
     * These overrides send base-type calls into the typed methods, so callers get a
     * GlideRequestBuilder back.
     */
    @Override
    public k a(Class resourceType) {
        return as(resourceType);
    }

    @Override
    public k a(String model) {
        return load(model);
    }

    @Override
    public k a(Uri model) {
        return load(model);
    }

    @Override
    public k a(Object model) {
        return load(model);
    }

    @Override
    public k e() {
        return asDrawable();
    }

    @Override
    public k d() {
        return asGif();
    }

    @Override
    public k c() {
        return asBitmap();
    }
}
