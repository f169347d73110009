/*
 * Supplies Glide with the app's configuration. It excludes no module classes and returns a factory
 * that builds one ImageRequests for each lifecycle scope Glide asks about. Each ImageRequests gets
 * the same Glide, lifecycle, tree node and context that Glide passed to the factory.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, in the form Glide's annotation processor generates it: Glide finds this
 * class by name and builds every RequestManager through its factory, so Glide.with(...) returns
 * the app's ImageRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // The empty set excludes no module class, so none is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call creates a new stateless factory.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new ImageRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
