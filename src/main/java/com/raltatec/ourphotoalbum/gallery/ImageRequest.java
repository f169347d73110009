/*
 * Narrows Glide's request builder to this type. Each overridden call casts the superclass result
 * to ImageRequest, and each extra method applies a single-option RequestOptions through apply(). A
 * chain such as load(path).override(w, h).dontAnimate() therefore keeps this type throughout.
 */
package com.raltatec.ourphotoalbum.gallery;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * One image request of ImageRequests. Besides Glide's own builder calls it takes the request
 * options (size, cache signature, sampling, animation) directly in the chain.
 */
public class ImageRequest<T> extends RequestBuilder<T> {

    /**
     * The constructor is package-private, so instances come from ImageRequests.as().
     */
    ImageRequest(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequest<T> load(String string) {
        return (ImageRequest<T>) super.load(string);
    }

    @Override
    public ImageRequest<T> load(Integer resourceId) {
        return (ImageRequest<T>) super.load(resourceId);
    }

    @Override
    public ImageRequest<T> thumbnail(float sizeMultiplier) {
        return (ImageRequest<T>) super.thumbnail(sizeMultiplier);
    }

    /**
     * The signature becomes part of the cache key, so a different key makes Glide load again
     * instead of reusing a cached result.
     */
    public ImageRequest<T> signature(Key signature) {
        return (ImageRequest<T>) apply(RequestOptions.signatureOf(signature));
    }

    /**
     * Requests the image at width by height pixels instead of the target view's size.
     */
    public ImageRequest<T> override(int width, int height) {
        return (ImageRequest<T>) apply(RequestOptions.overrideOf(width, height));
    }

    /**
     * Selects how the decoder scales the source down to the requested size.
     */
    public ImageRequest<T> downsample(DownsampleStrategy strategy) {
        return (ImageRequest<T>) apply(RequestOptions.downsampleOf(strategy));
    }

    public ImageRequest<T> dontAnimate() {
        return (ImageRequest<T>) apply(RequestOptions.noAnimation());
    }
}
