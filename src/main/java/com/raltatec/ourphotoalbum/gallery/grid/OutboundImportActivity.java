/*
 * Lets the user pick photos from a source named by the intent action and copy them into a trip.
 * The button calls onImportClicked; if no trip came from the extra, a chooser of all trips
 * appears. confirmImport then shows a one-time notice unless "IMPORT_DONT_ASK_AGAIN" is set.
 * startImport shows a progress dialog and runs importPhotos on a new thread, which posts progress
 * and the result toast to the UI thread and finishes. The adapter's selection holds file paths,
 * and these are what get imported.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.android.utils.PhotoGrid;
import com.raltatec.ourphotoalbum.android.utils.a.AppException;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OutboundImportActivity extends AppCompatActivity {


    PhotoGridAdapter adapter;
    /**
     * Kept as a field because the lambda posted to the UI thread can only capture effectively
     * final locals.
     */
    int importedCount;


    final void confirmImport(Trip trip) {
        SharedPreferences prefe = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
        // The default is false, so the notice is shown until the box is ticked and confirmed.
        if (!prefe.getBoolean("IMPORT_DONT_ASK_AGAIN", false)) {

            View checkboxLayout = getLayoutInflater().inflate(R.layout.check_alert_dialog, null);
            CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(
                    R.id.dont_ask_again);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.import_onboarding_title)
                    .setMessage(R.string.import_onboarding_message)
                    .setPositiveButton(android.R.string.yes,
                            (dialog, which) -> {
                                // The preference is saved only on confirm; cancelling leaves it
                                // unset, so the notice appears next time too.
                                if (checkBox.isChecked()) {
                                    prefe.edit().putBoolean("IMPORT_DONT_ASK_AGAIN", true).apply();
                                }
                                startImport(trip);
                            })
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> dialog.dismiss())
                    .setView(checkboxLayout)
                    .show();
        } else {
            startImport(trip);
        }
    }

    void onImportClicked(Trip trip) {
        // An empty selection only shows a toast; no trip chooser or import follows.
        if (adapter.selection.selectedIds.isEmpty()) {
            Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show();
        } else if (trip == null) {
            // Without a preset trip, every trip from fetchTrips is offered; the ArrayAdapter shows
            // each one through its toString, and the chosen trip goes on to confirmation.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayAdapter<Trip> tripAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
            for (Trip existingTrip : new TripDatabase().tripDao.fetchTrips()) {
                tripAdapter.add(existingTrip);
            }
            builder.setAdapter(tripAdapter, (dialog, which) -> confirmImport(tripAdapter.getItem(which)))
                    .setCancelable(true).show();
        } else {
            confirmImport(trip);
        }
    }

    /**
     * Runs on the worker thread started by startImport, which is why the UI updates are posted
     * with runOnUiThread.
     */
    void importPhotos(Trip trip, ProgressDialog progress) {
        List<File> files = new ArrayList<>();
        for (String path : adapter.selection.selectedIds) {
            files.add(new File(path));
        }
        String message;
        try {
            // The loop stops at the first IOException, and files already copied stay imported.
            // With 5 selected and the third failing, the count stays at 2 and the partial-fail
            // message is shown.
            for (File file : files) {
                PhotoImporter.importPhoto(trip.getGeneratedId(), file);
                importedCount++;
                runOnUiThread(() -> progress.setProgress(importedCount));
            }
            // The success message counts every selected file, because it is reached only when none
            // failed.
            message = String.format(getString(R.string.toast_photo_import_msg),
                    files.size(), trip.getName());
        } catch (IOException exception) {
            message = getString(R.string.toast_photos_import_partial_fail);
            Log.e("OUT_IMPORT", message, exception);
        }
        AppUtils.dismissDialogSafely(progress);
        final String toastMessage = message;
        runOnUiThread(() -> Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show());
        finish();
    }


    final void startImport(Trip trip) {
        final ProgressDialog progress = new ProgressDialog(this);
        // The dialog can't be cancelled while the thread runs; its max equals the selection size,
        // so it is full once every file is imported.
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(adapter.selection.selectedIds.size());
        progress.setMessage(
                getString(R.string.importing_images_in_trip, trip.getName()));
        progress.show();
        new Thread(() -> importPhotos(trip, progress)).start();
        // The event is logged as soon as the import starts, not when it ends; the bucket extra is
        // null for sources other than FROM_BUCKET.
        CommentStoreHolder.commentStore.logEvent(CommentStore.AnalyticsEvent.outbound_import,
                getIntent().getAction(),
                adapter.selection.selectedIds.size(),
                getIntent().getStringExtra("Media Bucket"));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.standard_grid_layout);
        List<File> folderList = new ArrayList<>();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.grid);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // The action must be exactly a constant's name, as AlbumGridActivity sends with name();
        // any other string makes valueOf throw IllegalArgumentException, and a null action throws
        // NullPointerException.
        ImportSource source = ImportSource.valueOf(getIntent().getAction());
        switch (source) {
            case FROM_EVERYWHERE:
                adapter = new PhotoGridAdapter(this,
                        PhotoGrid.builder()
                                .withGridLayout(layoutManager)
                                .build(this),
                        new SelectionTracker(true),
                        false);
                break;
            case FROM_BUCKET:
                // FROM_BUCKET needs the "Media Bucket" extra holding a folder path.
                adapter = new PhotoGridAdapter(this,
                        PhotoGrid.builder()
                                .withFolder(
                                        new File(
                                                getIntent().getStringExtra(
                                                        "Media Bucket")))
                                .withGridLayout(layoutManager)
                                .build(this),
                        new SelectionTracker(true),
                        false);
                break;
            case FROM_WHATSAPP:
                adapter = new PhotoGridAdapter(this,
                        PhotoGrid.builder()
                                .withBucket("Whatsapp")
                                .withGridLayout(layoutManager)
                                .build(this),
                        new SelectionTracker(true),
                        false);
                break;
            case FROM_CAMERA:
                // Camera import reads only the public DCIM folder, and withoutSubfolders keeps it
                // from going deeper.
                folderList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                adapter = new PhotoGridAdapter(this,
                        PhotoGrid.builder()
                                .withFolders(folderList)
                                .withGridLayout(layoutManager)
                                .withoutSubfolders()
                                .build(this),
                        new SelectionTracker(true),
                        false);
                break;
            // No current constant reaches this case; it catches any constant added without a
            // branch.
            default: throw new AppException("Bug: Unhandled action: " + source.name());
        }
        recyclerView.setAdapter(adapter);
        Toolbar appbar = (Toolbar) findViewById(R.id.toolbar);
        appbar.setTitle(getString(R.string.import_title));
        setSupportActionBar(appbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String tripId = getIntent().getStringExtra("generated trip id");
        Trip trip = null;
        // The trip id is optional. When it resolves, the title gets " - name" and the chooser is
        // skipped; an unknown id behaves like no id at all.
        if (tripId != null) {
            trip = new TripDatabase().tripDao.findByGeneratedId(tripId);
            if (trip != null) {
                appbar.setTitle(appbar.getTitle() + " - " + trip.getName());
            }
        }
        // A final copy is made so that the click lambda can capture it.
        final Trip selectedTrip = trip;
        FloatingActionButton mainFab = (FloatingActionButton) findViewById(R.id.main_fab);
        mainFab.setImageResource(R.drawable.ic_import_white_24dp);
        mainFab.setOnClickListener(view -> onImportClicked(selectedTrip));
        findViewById(R.id.share_fab).setVisibility(View.GONE);
        findViewById(R.id.delete_fab).setVisibility(View.GONE);
        findViewById(R.id.move_fab).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            returnValue = true;
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        CommentStoreHolder.commentStore.syncNow(this);
    }


    public enum ImportSource {
        FROM_CAMERA("Camera"),
        FROM_WHATSAPP("WhatsApp"),
        FROM_EVERYWHERE("Everywhere"),
        FROM_BUCKET("Bucket");

        private final String label;

        ImportSource(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }
}
