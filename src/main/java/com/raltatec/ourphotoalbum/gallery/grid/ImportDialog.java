/*
 * Shows a progress dialog while a background thread brings images into a trip on phone or SD card
 * storage. Before onCreate runs, trip and either files or paths must be set; files wins when both
 * are. Files not already on the chosen storage are moved into the shooter's trip directory, with a
 * new-image event published on the trip topic and a delete event on the source topic; paths are
 * instead handed to FileImporter. When done, the dialog closes, a toast reports the outcome and
 * any hostActivity is finished.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ImportDialog extends ProgressDialog {
    final String sourceId;
    Activity activity;
    Activity hostActivity;
    boolean fromSdCard;
    List<String> paths;

    public Trip trip;
    public List<File> files;

    /**
     * hostActivity, trip and files or paths are not set here and must be assigned by the caller.
     */
    public ImportDialog(Activity activity, String srcId, boolean fromSdCard) {
        super(activity);
        this.sourceId = srcId;
        this.activity = activity;
        this.fromSdCard = fromSdCard;
    }

    @Override
    protected final void onCreate(Bundle b) {
        super.onCreate(b);

        String o;

        // The storage label picked here only appears in the closing toast message.
        if (fromSdCard) {
            o = activity.getString(R.string.sd_card);
        } else {
            o = activity.getString(R.string.phone_storage);
        }
        Thread t = new Thread(() -> importImages(o));
        t.start();
    }

    @Override public final void onStart() {
        super.onStart();
    }

    /**
     * The worker thread calls this, so the setProgress call is posted to the UI thread.
     */
    final void updateProgress(int i) {
        activity.runOnUiThread(() -> setProgress(i));
    }

    // Moves or imports the selected images into the trip, then shows the result and closes.
    private void importImages(String storageName) {
        String message;
        try {
            String tripId = trip.getGeneratedId();
            int imported;
            if (files != null) {
                setMax(files.size());
                imported = 0;
                int index = 0;
                for (File file : files) {
                    updateProgress(index);
                    getContext();
                    boolean toSdCard = fromSdCard;
                    boolean onSdCard = !new MediaItem(file.getAbsolutePath()).isOnExternalStorage();
                    boolean moved;
                    // files already on the selected storage stay; the others move into the trip's folder there
                    if (onSdCard == toSdCard) {
                        moved = false;
                    } else {
                        List<File> dirs = TripDirectories.getShooterDirectories(tripId,
                                FileDetails.fromPath(file.getAbsolutePath()).shooterMac);
                        // Index 1 of the shooter's directory list is taken for the SD card target
                        // and index 0 otherwise.
                        File target = new File(dirs.get(toSdCard ? 1 : 0), file.getName());
                        PhotoFiles.moveFile(file, target);
                        EventBus bus = EventBusProvider.getInstance();
                        ImageEvent event = ImageEvent.newImage(target.getAbsolutePath());
                        // Tagging the channel makes NewImageReporter track this move as
                        // "image_create_ghumakkad_event".
                        event.channel = EventConstants.EventChannel.ghumakkad_event;
                        bus.publish(tripId, event);
                        new StringBuilder("Moved file ").append(file.getName()).append(" to ")
                                .append(target.getAbsolutePath());
                        moved = true;
                    }
                    if (moved) {
                        // Only moved files get a delete event on the source topic, and only they
                        // count as imported.
                        EventBusProvider.getInstance()
                                .publish(sourceId, ImageEvent.deleteImage(file.getAbsolutePath()));
                        imported++;
                    }
                    index++;
                }
            } else {
                setMax(paths.size());
                int index = 0;
                for (String path : paths) {
                    updateProgress(index);
                    FileImporter.importFile(getContext(), tripId, path);
                    index++;
                }
                // Every path counts as imported, so this branch shows the already-in message only
                // when paths is empty.
                imported = paths.size();
            }
            message = getContext()
                    .getString(imported != 0 ? R.string.moved_images
                    : R.string.all_images_already_in) + " " + storageName;
        } catch (IOException e) {
            e.printStackTrace();
            message = "Some images could not be imported. Sorry :(";
        }
        dismiss();
        String toastText = message;
        // The toast is posted to the UI thread since this method still runs on the worker thread.
        activity.runOnUiThread(() -> showToast(toastText));
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
