/*
 * Progress dialog that also runs the import. Callers set trip, then either withFiles or
 * selectedPaths, and optionally activityToFinish, and then show it. onCreate starts
 * ImportTaskRunnable on a new thread. That thread calls incrementProgress once per item and
 * finally dismisses the dialog.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.R;

import java.io.File;
import java.util.List;

/**
 * Class to display the progress of an import
 * operation. The import itself is started from here on a background thread.
 */
public final class ImportProgressDialog extends ProgressDialog {

    /**
     * Must be set before the dialog is shown, because onCreate reads the trip's name for the
     * message.
     */
    public Trip trip;
    int importedCount = 0;
    List<String> selectedPaths;
    final String albumName;
    Activity activityToFinish;
    List<File> files;
    Activity host;

    public ImportProgressDialog(final Activity host, final String albumName) {
        super(host);
        this.albumName = albumName;
        this.host = host;
        // Not cancelable, so the back button cannot close it while the worker thread runs.
        setCancelable(false);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setTitle(getContext().getString(R.string.label_moving_to_album));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessage(getContext().getString(R.string.importing_images_in_trip, trip.getName()));
        Thread thread = new Thread(ImportTaskRunnable.create(this));
        thread.start();
    }

    final void incrementProgress() {
        importedCount += 1;
        // Called on the worker thread; the bar itself is updated on the host's UI thread.
        host.runOnUiThread(ImportProgressUpdateRunnable.create(this));
    }

    public ImportProgressDialog withFiles(List<File> files) {
        this.files = files;
        // The bar's maximum equals the file count; for example, 12 files give a range of 0 to 12.
        this.setMax(files.size());
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
