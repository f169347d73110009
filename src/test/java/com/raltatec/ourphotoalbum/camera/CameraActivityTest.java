/*
 * Checks CameraActivity, started with the album id as topic and the album folder as image parent.
 * It asks a camera app to write a photo into a file in that folder; on a positive answer it shows
 * a toast, finishes, hands the file to the media scanner and publishes an ImageEvent on the
 * album's topic. setUp subscribes before any activity is built and collects this album's events;
 * they arrive later and maybe on another thread, so the tests poll. The second test checks that
 * state saved while the camera is open lets a recreated activity take the answer.
 */
package com.raltatec.ourphotoalbum.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.ui.UiFixture;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private String tripId;
    /**
     * Copy-on-write because the bus may add events from another thread while the test thread reads
     * the list.
     */
    private final List<ImageEvent> events = new CopyOnWriteArrayList<>();
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        UiFixture.setUp();
        tripId = GalleryFixture.newAlbum("Beach");
        // Only events whose topic is this album are kept.
        EventBusProvider.getInstance().subscribeType(ImageEvent.class,
                (EventBus.TypedSubscriber<ImageEvent>) (topic, event) -> { if (topic.equals(tripId)) events.add(event); });
        // Granted before any activity is built in either test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("topic", tripId)
                .putExtra("imageParentPath", GalleryFixture.albumDir(tripId).getAbsolutePath());
    }

    @Test
    public void cameraAnswerIsIndexedAndPublishedToTheAlbum() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        // the camera app answers: it writes the photo where it was asked to
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // imageFile is the target handed to the camera; the test reads it straight from the
        // activity.
        File photo = activity.imageFile;
        assertTrue(photo.getParentFile().equals(GalleryFixture.albumDir(tripId)));
        // Writes a real 8×8 JPEG at that path, so the file exists and can be decoded when the
        // answer is handled.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data, so the activity must find the photo through its own
        // imageFile.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals("Photo saved to 'Beach'", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Polls up to 100 × 50 ms (5 s); a list still empty after that fails at get(0) with an
        // index error.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(ImageEvent.ImageOperation.new_image, events.get(0).operation);
        assertEquals(photo.getAbsolutePath(), events.get(0).path);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
    }

    @Test
    public void recreatedWhileTheCameraIsOpenItPublishesThePhotoOfThatCamera() throws Exception {
        ActivityController<CameraActivity> first = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        ShadowActivity.IntentForResult capture = shadowOf(first.get()).getNextStartedActivityForResult();
        File photo = first.get().imageFile;

        // the system drops the screen behind the camera app and restores it for the answer
        Bundle state = new Bundle();
        // Runs the order the system uses before dropping a background activity; saveInstanceState
        // fills the Bundle from onSaveInstanceState.
        first.pause().stop().saveInstanceState(state).destroy();
        // setup(state) hands the saved bundle to the new instance's creation.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup(state).get();
        // No second camera request: the restored activity waits for the pending answer instead of
        // asking again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The photo goes to the first instance's file, so the check below shows the restored
        // activity kept that target.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(photo.getAbsolutePath(), events.get(0).path);
    }
}
