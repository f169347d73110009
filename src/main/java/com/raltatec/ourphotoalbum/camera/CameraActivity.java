/*
 * Takes one photo for a trip through the device camera app and publishes it as a new image on the
 * trip's topic. onCreate reads the topic and target folder from the intent and looks up the trip
 * name. It then pauses the shared CameraImporter and clears its import target, so DCIM watching
 * does not move or announce this capture. It also checks the camera permission. The camera starts
 * in onPostCreate, or after the permission is granted. onActivityResult indexes the saved file,
 * publishes it on a background thread and finishes. onDestroy resumes the importer and reloads its
 * target from preferences.
 */
package com.raltatec.ourphotoalbum.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.android.fs.FileUtils;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends AppCompatActivity {

    /**
     * Set by checkCameraPermission; onPostCreate reads it to decide whether to start the camera at
     * once.
     */
    private boolean cameraPermissionGranted;
    /**
     * Output path given to the camera app; onSaveInstanceState and onCreate carry it over, so
     * onActivityResult still has it if the activity is recreated during capture.
     */
    File imageFile;
    private String tripName;
    private String topic;
    private File imageParentDir;

    private void checkCameraPermission() {
        cameraPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission
                .CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void launchCamera() {
        // A millisecond timestamp keeps successive captures in separate files.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss_SSS").format(new Date());
        imageFile = new File(imageParentDir, timestamp + ".jpg");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this file, so the result intent's data is not
        // read.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        "Will save image to ".concat(String.valueOf(imageFile));
        // Request code 1 is the case handled in onActivityResult.
        startActivityForResult(captureIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The file is scanned before the image event is published.
                    PhotoFiles.scanAndIndex(this, imageFile.getAbsolutePath());
                    final String newImagePath = imageFile.getAbsolutePath();
                    final String topic = this.topic;
                    // Publishing runs on a new thread, off the UI thread.
                    new Thread(TopicImportRunnable.create(topic, newImagePath)).start();
                    // The toast shows image_saved alone when tripName is null; otherwise it adds a
                    // space, literal_to and the name in single quotes.
                    Toast.makeText(this, getString(R.string.image_saved) + (tripName ==
                            null ? "" : (" " + getString(R.string.literal_to) + " '" + tripName + "'")), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    "Finishing activity, resultCode: ".concat(String.valueOf(resultCode));
                    " \n data: ".concat(String.valueOf(data));
                    // A cancelled or failed capture finishes without indexing or publishing
                    // anything.
                    finish();
                }
                return;
            default:
                Log.w("CAMERA", "Unhandled requestCode" + requestCode);
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending output path after recreation.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
        Intent intent = getIntent();
        final String topic = intent.getStringExtra("topic");
        this.topic = topic;
        // imageParentPath must be present, because new File(null) throws NullPointerException.
        imageParentDir = new File(intent.getStringExtra("imageParentPath"));
        if (!imageParentDir.exists()) {
            // The folder is created before the camera app is asked to write into it.
            FileUtils.ensureDirectory(imageParentDir, this);
        }
        TripBO tripBO = new ServiceLocator().getContactRepository().getTrip(topic);
        if (tripBO != null) {
            tripName = tripBO.getName();
        } else {
            // With no trip stored for the topic, the folder name is used as the trip name in the
            // toast.
            tripName = imageParentDir.getName();
        }

        CameraImporter cameraImporter = ComponentProvider.getCameraController();
        // With importDir null, CameraImporter schedules no imports. With paused true, it posts no
        // add-to-album notification and refreshImportTarget leaves the target alone until
        // onDestroy.
        cameraImporter.tripId = null;
        cameraImporter.importDir = null;
        cameraImporter.paused = true;

        "Import bound to: ".concat(String.valueOf((Object) null)).concat(" in ").concat(String.valueOf((Object) null));
        checkCameraPermission();
        if (!cameraPermissionGranted) {
            // Request code 2 is the case handled in onRequestPermissionsResult.
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraImporter cameraImporter = ComponentProvider.getCameraController();
        // paused must be cleared before the refresh, because refreshImportTarget does nothing
        // while paused.
        cameraImporter.paused = false;
        cameraImporter.refreshImportTarget();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Analytics.trackActivity(this);
        // A non-null savedInstanceState means a capture has already started, so the camera is not
        // launched a second time. Without permission, the launch waits for
        // onRequestPermissionsResult.
        if (cameraPermissionGranted && savedInstanceState == null) {
            launchCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // The permission is checked again instead of reading grantResults.
                checkCameraPermission();
                if (cameraPermissionGranted) {
                    launchCamera();
                } else {
                    Toast.makeText(this, "Camera permission is required for this operation", Toast.LENGTH_LONG)
                            .show();
                    // Without the camera permission, the activity closes.
                    finish();
                }
                return;
            default:
                return;
        }
    }
}
