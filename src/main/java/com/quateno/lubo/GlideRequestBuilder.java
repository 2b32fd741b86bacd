/*
 * Wraps Glide's request builder so that option setters and load calls return this subclass and
 * chain without casts. Each option setter first makes sure the builder's requestOptions field
 * holds a GlideRequestOptions, copying any other options into one, then applies a single setting
 * to it. Pass-through methods such as apply, listener, thumbnail and load call the library method
 * and cast the result back. Cloning goes through cloneBuilder, which copies through super.clone().
 */
package com.quateno.lubo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Extension for {@link RequestBuilder}
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders are made inside this package, for example by GlideRequests.as;
     * the transcode class fixes the type that a load produces.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The setters below share one pattern. Options already of this class are updated directly. Any
     * other options object is first copied into a new GlideRequestOptions through apply(), so the
     * typed setter exists. Either way the returned object is stored back in requestOptions, because the
     * setter's result becomes the builder's options.
     */
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        // The instanceof test guards the cast. With plain RequestOptions the else branch wraps
        // them, so the next setter call on this builder takes the first branch.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).priority(priority);
        } else {
            // apply(this.requestOptions) copies the current settings first, so none are lost when the wrapper
            // replaces them.
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).priority(priority);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(drawable);
        } else {
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).placeholder(drawable);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int value) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(value);
        } else {
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).placeholder(value);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int value) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).error(value);
        } else {
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).error(value);
        }

        return this;
    }

    /**
     * The width and height go into the options unchanged, and this method does no range check of
     * its own.
     */
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).override(width, height);
        } else {
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).override(width, height);
        }

        return this;
    }

    /**
     * fitCenter and centerCrop both set a scaling transformation on the same options object, so
     * when both are called the later call decides the result.
     */
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).fitCenter();
        } else {
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).fitCenter();
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).centerCrop();
        } else {
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).centerCrop();
        }

        return this;
    }

    /**
     * The transformation acts on Bitmap resources, as its type parameter requires, whatever
     * TranscodeType this builder loads into.
     */
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> value) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(value);
        } else {
            this.requestOptions = (new GlideRequestOptions()).apply(this.requestOptions).transform(value);
        }

        return this;
    }

    /**
     * Overrides the library apply only to narrow the return type. The cast holds while the library
     * returns the builder it was called on, which is of this class.
     */
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Narrows the return type in the same way as apply, so a listener call can sit between typed
     * setters in one chain.
     */
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> value) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(value);
    }

    /**
     * The thumbnail builder must produce the same TranscodeType as this one, as the parameter type
     * demands.
     */
    public GlideRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> value) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(value);
    }

    /**
     * The four load overloads differ only in the static model type, which picks the super
     * overload. Each overrides the library load of its type and must call super, or it would call
     * itself without end.
     */
    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> load(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> load(Uri model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> load(Integer model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }
    
    /**
     * Copies the builder through super.clone(). It calls super and not clone(), because clone()
     * below calls this method and the two would call each other without end.
     */
    @SuppressWarnings("WeakerAccess")
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Overrides clone only to return this subclass, so code that clones a builder keeps the typed
     * setters.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return cloneBuilder();
    }
}
