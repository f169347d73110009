/*
 * Runnable that finishes a pending deletion by calling the holder's dismissSnackbar; the holder
 * creates one when built, and both dismissSnackbar and the undo listener remove it from the
 * holder's handler.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

final class SnackbarDismissRunnable implements Runnable {

    private final FullscreenSnackbarHolder holder;

    private SnackbarDismissRunnable(FullscreenSnackbarHolder holder) {
        this.holder = holder;
    }

    public static Runnable create(FullscreenSnackbarHolder holder) {
        return new SnackbarDismissRunnable(holder);
    }

    @Override
    public final void run() {
        holder.dismissSnackbar();
    }
}
