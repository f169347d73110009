/*
 * Observer that captures the hosting activity, a name and a path; on each notification it passes
 * those three plus the notification's data object to the activity's static album-chosen handler,
 * and ignores the observable itself.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.support.v4.app.FragmentActivity;
import java.util.Observable;
import java.util.Observer;

final class FullscreenObserver implements Observer {

    private final FragmentActivity fragment;
    private final String name;
    private final String path;

    private FullscreenObserver(FragmentActivity fragment, String name, String path) {
        this.fragment = fragment;
        this.name = name;
        this.path = path;
    }

    public static Observer create(FragmentActivity fragment, String name, String path) {
        return new FullscreenObserver(fragment, name, path);
    }

    @Override
    public final void update(Observable observable, Object data) {
        FullscreenActivity.onAlbumChosen(fragment, name, path, data);
    }
}
