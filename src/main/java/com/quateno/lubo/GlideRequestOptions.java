/*
 * Narrows Glide's request options so that each setter returns this final class and chains with the
 * other typed setters. Every typed method forwards to a library method, in most cases the one of
 * the same name, and casts the result. Two library entry points, format and decode, are overridden
 * to call the typed encodeFormat and decodeClass. Those call super, so either name ends at the
 * library code.
 */
package com.quateno.lubo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Extension for {@link RequestOptions}
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    
    /**
     * Each typed setter overrides the library setter of its name and must call super; calling
     * itself would recurse until the stack overflows.
     */
    public final GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }
    
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideRequestOptions priority(Priority value) {
        return (GlideRequestOptions) super.priority(value);
    }

    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    public final GlideRequestOptions placeholder(int value) {
        return (GlideRequestOptions) super.placeholder(value);
    }

    public final GlideRequestOptions error(int value) {
        return (GlideRequestOptions) super.error(value);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * Must call super.format. The format method below is overridden to call this method, so
     * calling format here would loop until the stack overflows.
     */
    public final GlideRequestOptions encodeFormat(DecodeFormat value) {
        return (GlideRequestOptions) super.format(value);
    }

    /**
     * Returns this same object, cast and now locked by the library. Work on a clone to change
     * locked options.
     */
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    /**
     * The type parameter ties value to the option, so a mismatched pair fails at compile time.
     */
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * Must call super.decode for the same reason as encodeFormat: decode below calls this method.
     */
    public final GlideRequestOptions decodeClass(Class<?> value) {
        return (GlideRequestOptions) super.decode(value);
    }

    public final GlideRequestOptions downsample(DownsampleStrategy value) {
        return (GlideRequestOptions) super.downsample(value);
    }

    public final GlideRequestOptions timeout(int value) {
        return (GlideRequestOptions) super.timeout(value);
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    public final GlideRequestOptions transform(Transformation<Bitmap> value) {
        return (GlideRequestOptions) super.transform(value);
    }

    /**
     * Merges the settings of value into this object and returns it. GlideRequests and
     * GlideRequestBuilder call it on a fresh instance to turn plain options into this class.
     */
    @SuppressWarnings("WeakerAccess")
    public final GlideRequestOptions apply(RequestOptions value) {
        return (GlideRequestOptions) super.apply(value);
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }
    

    // Library entry points delegate to the typed methods above
    @Override
    public RequestOptions format(DecodeFormat format) {
        return encodeFormat(format);
    }

    /**
     * A copy through super.clone(), unlocked, so the copy can still be changed.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public RequestOptions decode(Class<?> clazz) {
        return decodeClass(clazz);
    }
}
