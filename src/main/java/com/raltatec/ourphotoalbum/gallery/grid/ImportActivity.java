/*
 * Receives photos that another app shares with a single-item or multi-item send intent. It drops
 * streams that point inside this app's data directory and, where it can, resolves the rest to
 * files. It then shows them in a grid and clicks the import button at once. Whenever "first_start"
 * is still set, it hands over to the launcher activity instead. importIntoTrip opens an
 * ImportProgressDialog for a chosen trip, using either the resolved files or the raw URI strings.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.android.utils.PhotoGrid;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStore;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportActivity extends AppCompatActivity {

    PhotoGridAdapter adapter;
    String topic;

    /**
     * Only file URIs with a path are checked; any other scheme is accepted. Canonical paths
     * resolve ".." and links before comparing. The separator is appended so that a sibling such as
     * "/d/app2/x" does not match a data dir of "/d/app". If either path can't be resolved, the
     * method returns true, so the URI is dropped.
     */
    private boolean isInAppDataDir(Uri uri) {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(uri.getPath()).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException exception) {
            return true;
        }
    }

    void importIntoTrip(List<File> files, List<String> uris, Object selected) {
        // Nothing happens when no trip is selected; a non-null value must be a Trip. Files are
        // used when any were resolved; otherwise the URI strings are used, and the dialog's max is
        // set to their count.
        if (selected != null) {
            ImportProgressDialog dialog = new ImportProgressDialog(this, topic);
            dialog.trip = (Trip) selected;
            dialog.activityToFinish = this;
            if (!files.isEmpty()) {
                dialog.withFiles(files);
            } else {
                dialog.selectedPaths = uris;
                dialog.setMax(uris.size());
            }
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference counts as true, so the redirect happens until something stores
        // false.
        if (prefs.getBoolean("first_start", true)) {
            // app not set up yet: hand over to the launcher activity
            PackageManager pm = getPackageManager();
            Intent mStartActivity = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
            startActivity(mStartActivity);
            finish();
        } else {
            setContentView(R.layout.standard_grid_layout);
            topic = getIntent().getStringExtra("topic");
            List<Uri> fileList;
            // SEND carries one stream; every other action is read as a list of streams.
            if (getIntent().getAction().equals("android.intent.action.SEND")) {
                fileList = new ArrayList<>();
                fileList.add((Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM"));
            } else {
                fileList = getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM");
            }
            // Null entries and URIs inside the app's data dir are removed; if none remain, the
            // section below is skipped and only the bare layout shows.
            if (fileList != null) {
                List<Uri> acceptedList = new ArrayList<>();
                for (Uri uri : fileList) {
                    if (uri != null && !isInAppDataDir(uri)) {
                        acceptedList.add(uri);
                    }
                }
                fileList = acceptedList;
            }

            if (fileList != null && !fileList.isEmpty()) {
                List<File> fileList2 = new ArrayList<>();
                // The first URI's scheme and authority decide the branch used for every shared
                // URI.
                Uri sharedFile = fileList.get(0);
                new StringBuilder("Incoming shared image - scheme:").append(sharedFile.getScheme()).append(", path: ")
                        .append(sharedFile.getPath());
                if (sharedFile.getScheme().equals("file")) {
                    for (Uri file : fileList) {
                        fileList2.add(new File(file.getPath()));
                    }
                } else if (sharedFile.getAuthority().equals("media")) {
                    for (Uri mediaUri : fileList) {
                        String[] parts = mediaUri.getPath().split("/");
                        try {
                            String photFilePath = PhotoFiles.getMediaPath(this, Long.parseLong(parts[parts.length - 1]));
                            if (photFilePath != null) {
                                fileList2.add(new File(photFilePath));
                            }
                        } catch (NumberFormatException exception) {
                            FirebaseCrash.report(exception);
                            Log.e("IMPORT", "Error importing", exception);
                        }

                    }
                } else if (sharedFile.getAuthority().equals("com.google.android.apps.photos.contentprovider")) {
                    for (Uri photosUri : fileList) {
                        // Here the id is taken from the fourth-from-last decoded path segment,
                        // split on "/" so that only its last piece is parsed.
                        List<String> pathSegments = photosUri.getPathSegments();
                        String[] parts = pathSegments.get(pathSegments.size() - 4).split("/");
                        try {
                            String photoFilePath = PhotoFiles.getMediaPath(this, Long.parseLong(parts[parts.length - 1]));
                            if (photoFilePath != null) {
                                fileList2.add(new File(photoFilePath));
                            }
                        } catch (NumberFormatException exception2) {
                            FirebaseCrash.report(exception2);
                            Log.e("IMPORT", "Error importing", exception2);
                        }
                    }
                }
                new StringBuilder("Displaying files to import: ").append(fileList2);
                Toolbar appbar = (Toolbar) findViewById(R.id.toolbar);
                appbar.setTitle(R.string.import_title);
                setSupportActionBar(appbar);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.grid);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
                List<String> uriList = new ArrayList<>();
                for (Uri uri : fileList) {
                    uriList.add(uri.toString());
                }
                // URIs from other authorities leave fileList2 empty, so the grid is built from the
                // URI strings instead.
                PhotoGrid grid = !fileList2.isEmpty() ? PhotoGrid.builder().withFolders(fileList2).build(this) : PhotoGrid.builder().withPaths(uriList).build(this);
                adapter = new PhotoGridAdapter(this, grid, null, false);
                recyclerView.setAdapter(adapter);
                FloatingActionButton mainFab = (FloatingActionButton) findViewById(R.id.main_fab);
                mainFab.setImageResource(R.drawable.ic_import_white_24dp);
                mainFab.setOnClickListener(ImportClickListener.create(this, uriList, fileList2));
                findViewById(R.id.share_fab).setVisibility(View.GONE);
                findViewById(R.id.delete_fab).setVisibility(View.GONE);
                findViewById(R.id.move_fab).setVisibility(View.GONE);
                // Logs the first URI's authority and scheme and the number of resolved files.
                CommentStoreHolder.commentStore.logEvent(CommentStore.AnalyticsEvent.inbound_import, sharedFile.getAuthority(), sharedFile.getScheme(), fileList2.size());
                // Starts the import straight away, without waiting for a tap.
                mainFab.performClick();
            }

        }

    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        CommentStoreHolder.commentStore.syncNow(this);
    }

}
