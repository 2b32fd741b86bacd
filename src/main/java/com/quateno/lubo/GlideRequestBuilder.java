package com.quateno.lubo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c.m;
import com.bumptech.glide.f.d;
import com.bumptech.glide.f.e;
import com.bumptech.glide.i;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * Extension for {@link k}
 */
public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    GlideRequestBuilder(com.bumptech.glide.e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The setters below share one pattern. Options already of this class are updated directly. Any
     * other options object is first copied into a new GlideRequestOptions through apply(), so the
     * typed setter exists. Either way the returned object is stored back in this.b, because the
     * setter's result becomes the builder's options.
     */
    public GlideRequestBuilder<TranscodeType> priority(i priority) {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).priority(priority);
        } else {
            // apply(this.b) copies the current settings first, so none are lost when the wrapper
            // replaces them.
            this.b = (new GlideRequestOptions()).apply(this.b).priority(priority);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).placeholder(drawable);
        } else {
            this.b = (new GlideRequestOptions()).apply(this.b).placeholder(drawable);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int value) {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).placeholder(value);
        } else {
            this.b = (new GlideRequestOptions()).apply(this.b).placeholder(value);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int value) {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).error(value);
        } else {
            this.b = (new GlideRequestOptions()).apply(this.b).error(value);
        }

        return this;
    }

    /**
     * value is the width and value1 the height, as in GlideRequestOptions.override.
     */
    public GlideRequestBuilder<TranscodeType> override(int value, int value1) {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).override(value, value1);
        } else {
            this.b = (new GlideRequestOptions()).apply(this.b).override(value, value1);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> fitCenter() {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).fitCenter();
        } else {
            this.b = (new GlideRequestOptions()).apply(this.b).fitCenter();
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> transform(m<Bitmap> value) {
        if (a() instanceof GlideRequestOptions) {
            this.b = ((GlideRequestOptions) a()).transform(value);
        } else {
            this.b = (new GlideRequestOptions()).apply(this.b).transform(value);
        }

        return this;
    }

    /**
     * Passes options straight to super without wrapping. The setters above still work afterwards
     * because they re-check the type on every call.
     */
    public GlideRequestBuilder<TranscodeType> apply(e options) {
        // The cast holds only if super returns a GlideRequestBuilder; otherwise it throws
        // ClassCastException.
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> listener(d<TranscodeType> value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(value);
    }

    public GlideRequestBuilder<TranscodeType> thumbnail(d<TranscodeType> value) {
        return (GlideRequestBuilder<TranscodeType>) super.b(value);
    }

    /**
     * The four load overloads differ only in the static model type, which picks the super
     * overload. Each must call super, not the matching override below, or the two would call each
     * other without end.
     */
    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> load(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> load(Uri model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> load(Integer model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }
    
    /**
     * The overrides send calls made through the base type into the typed methods, so callers
     * always get this builder type back.
     */
    @Override
    public k a(Object model) {
        return load(model);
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
    public k a(Integer model) {
        return load(model);
    }

    @Override
    public k a(e options) {
        return apply(options);
    }

    @Override
    public k a(d listener) {
        return listener(listener);
    }

    @Override
    public k b(d theThumbnailRequest) {
        return thumbnail(theThumbnailRequest);
    }
    

    @Override
    public k b() {
        return cloneBuilder();
    }

    /**
     * Copies the builder through super. The later setters then change the copy, not the builder it
     * came from.
     */
    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    /**
     * Returns a builder copy instead of calling Object.clone, so the copy goes through the same
     * path as cloneBuilder().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneBuilder();
    }
}
