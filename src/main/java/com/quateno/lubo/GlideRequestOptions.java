package com.quateno.lubo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.d.a.j;
import com.bumptech.glide.c.h;
import com.bumptech.glide.c.i;
import com.bumptech.glide.c.m;
import com.bumptech.glide.f.e;

/**
 * Extension for {@link e}
 */
public final class GlideRequestOptions extends e implements Cloneable {
    
    /**
     * Each typed setter must call super, not the override below. Otherwise the setter and the
     * override would call each other until the stack overflows.
     */
    public final GlideRequestOptions sizeMultiplier(float value) {
        // The cast holds only while super returns a GlideRequestOptions. Any other object type
        // makes this throw ClassCastException.
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }
    
    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.c.b.i strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    public final GlideRequestOptions priority(com.bumptech.glide.i value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    /**
     * This overload and placeholder(Drawable) are told apart only by parameter type. The same goes
     * for the two error/placeholder int setters, which reach super through different names.
     */
    public final GlideRequestOptions placeholder(int value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions error(int value) {
        return (GlideRequestOptions) super.b(value);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.b(onlyRetrieveFromCache);
    }

    /**
     * The first argument is the width and the second the height, as the matching override below
     * names them.
     */
    public final GlideRequestOptions override(int value, int value1) {
        return (GlideRequestOptions) super.a(value, value1);
    }

    public final GlideRequestOptions encodeFormat(h value) {
        return (GlideRequestOptions) super.b(value);
    }

    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.a();
    }

    public final <T> GlideRequestOptions set(i<T> value, T value1) {
        return (GlideRequestOptions) super.a(value, value1);
    }

    public final GlideRequestOptions decodeClass(Class<?> value) {
        return (GlideRequestOptions) super.b(value);
    }

    public final GlideRequestOptions downsample(j value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions timeout(int value) {
        return (GlideRequestOptions) super.c(value);
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions transform(m<Bitmap> value) {
        return (GlideRequestOptions) super.a(value);
    }

    @SuppressWarnings("WeakerAccess")
    public final GlideRequestOptions apply(e value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.i();
    }
    

    // Library entry points delegate to the typed methods above
    @Override
    public e a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public e a(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    public e b(com.bumptech.glide.c.b.i diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public e a(com.bumptech.glide.i priority) {
        return priority(priority);
    }

    @Override
    public e a(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public e a(int i) {
        return placeholder(i);
    }

    @Override
    public e b(int i) {
        return error(i);
    }

    @Override
    public e b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public e a(int width, int height) {
        return override(width, height);
    }

    @Override
    public e b(h format) {
        return encodeFormat(format);
    }

    @Override
    public e a() {
        return lock();
    }

    /**
     * Delegates to lock() rather than to super.clone().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return lock();
    }

    @Override
    public <T> e a(i<T> option, T value) {
        return set(option, value);
    }

    @Override
    public e b(Class<?> clazz) {
        return decodeClass(clazz);
    }

    @Override
    public e a(j downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    public e c(int timeout) {
        return timeout(timeout);
    }

    @Override
    public e d() {
        return centerCrop();
    }

    @Override
    public e e() {
        return fitCenter();
    }

    @Override
    public e f() {
        return centerInside();
    }

    @Override
    public e g() {
        return circleCrop();
    }

    @Override
    public e a(m<Bitmap> transformation) {
        return transform(transformation);
    }

    /**
     * Routes through apply(), which casts the result, so merging options through the base type
     * still yields this class.
     */
    @Override
    public e a(e other) {
        return apply(other);
    }

    @Override
    public e h() {
        return dontTransform();
    }

    @Override
    public e i() {
        return dontAnimate();
    }
}
