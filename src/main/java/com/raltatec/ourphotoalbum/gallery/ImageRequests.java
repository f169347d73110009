/*
 * Makes every request it starts an ImageRequest by overriding as(), the builder factory. asBitmap
 * and both load methods delegate to the superclass and cast its result. The cast holds because the
 * superclass builds those requests through as().
 */
package com.raltatec.ourphotoalbum.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's request manager: what Glide hands out for Glide.with(...) once
 * com.bumptech.glide.GeneratedAppGlideModuleImpl installs its factory. Requests come back as
 * ImageRequest, so the size, signature and sampling options can be chained on them.
 */
public class ImageRequests extends RequestManager {

    public ImageRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> ImageRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Creates a new builder per call that shares this manager's Glide and context. The
        // resource class sets what the request produces, such as Bitmap for asBitmap.
        return new ImageRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequest<Bitmap> asBitmap() {
        return (ImageRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequest<Drawable> load(String string) {
        return (ImageRequest<Drawable>) super.load(string);
    }

    @Override
    public ImageRequest<Drawable> load(Integer resourceId) {
        return (ImageRequest<Drawable>) super.load(resourceId);
    }
}
