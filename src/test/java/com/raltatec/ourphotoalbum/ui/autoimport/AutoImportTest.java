/*
 * Checks camera auto-import from start to end for one album. The album card turns import on, and a
 * sticky notification names the album. A finished camera file is moved into the album with a
 * delete event and then a new-image event. The notification's first action turns import off, after
 * which a new camera file posts a notification that opens the import screen. Deleting the album
 * clears the stored import album. All of this is one test because each step depends on the
 * preference state the step before left. Events go into a copy-on-write list because the move runs
 * off the test thread.
 */
package com.raltatec.ourphotoalbum.ui.autoimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.GalleryFixture;
import com.raltatec.ourphotoalbum.gallery.grid.OutboundImportActivity;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.ui.UiFixture;
import com.raltatec.ourphotoalbum.ui.trips.edit.TripDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One test only: the sticky notification is made once per process, at the app's start-up. */
@RunWith(RobolectricTestRunner.class)
public class AutoImportTest {

    /**
     * Writes a 12000-byte file under the public camera folder, creating the missing folders first.
     */
    private static File cameraPhoto(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[12000]);
        }
        return file;
    }

    @Test
    public void albumCardTurnsCameraImportOnNotificationStopsItAndDeletingTheAlbumClearsIt() throws Exception {
        UiFixture.setUp();
        String tripId = GalleryFixture.newAlbum("Beach");
        List<String> events = new CopyOnWriteArrayList<>();
        EventBusProvider.getInstance().subscribeType(ImageEvent.class,
                (EventBus.TypedSubscriber<ImageEvent>) (topic, event) -> events.add(topic + " " + event.operation));
        TripDetailsActivity details = Robolectric.buildActivity(TripDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TripDetailsActivity.class).putExtra("generated trip id", tripId)).setup().get();
        assertEquals(android.view.View.VISIBLE, details.findViewById(R.id.auto_import_card_view).getVisibility());
        assertEquals(details.getString(R.string.auto_import_off_title), ((TextView) details.findViewById(R.id.auto_import_title)).getText().toString());
        // Tapping the card turns import on. The idle runs the posted work before the toast and the
        // title are read.
        details.findViewById(R.id.auto_import_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(details.getString(R.string.auto_import_turned_on), ShadowToast.getTextOfLatestToast());
        assertEquals(details.getString(R.string.auto_import_on_title), ((TextView) details.findViewById(R.id.auto_import_title)).getText().toString());
        NotificationManager manager = AppConfig.app.getSystemService(NotificationManager.class);
        // Notification 109 is the sticky one, and its text must contain the album name.
        Notification sticky = shadowOf(manager).getNotification(109);
        assertTrue(shadowOf(sticky).getContentText().toString().contains("Beach"));

        // a new camera photo moves into the album 3 s later
        File photo = cameraPhoto("IMG_1.jpg");
        // Passes a close-write event straight to the camera controller, as the file observer
        // would.
        ComponentProvider.getCameraController().onFileEvent(FileObserver.CLOSE_WRITE, photo);
        File moved = new File(GalleryFixture.albumDir(tripId), "IMG_1.jpg");
        // The move happens on another thread, so the test polls up to 100 times at 100 ms each,
        // about ten seconds, until two events have arrived.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(moved.exists());
        assertFalse(photo.exists());
        // The delete event must come before new_image, both for the same album.
        assertEquals(tripId + " delete_image", events.get(0));
        assertEquals(tripId + " new_image", events.get(1));

        // Fires the sticky notification's first action. The preference then reads false, with a
        // default of true so a missing key also fails, the notification is cancelled and a toast
        // reports import off.
        sticky.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getBoolean("com.raltatec.pref.auto.import", true));
        assertNull(shadowOf(manager).getNotification(109));
        assertEquals(details.getString(R.string.auto_import_turned_off), ShadowToast.getTextOfLatestToast());

        // with it off, a camera photo asks to be added to an album
        ComponentProvider.getCameraController().onFileEvent(FileObserver.CLOSE_WRITE, cameraPhoto("IMG_2.jpg"));
        // With import off, the file event posts notification 103. Its content intent opens the
        // import screen with the camera source as its action.
        Intent ask = shadowOf(shadowOf(manager).getNotification(103).contentIntent).getSavedIntent();
        assertEquals(OutboundImportActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(OutboundImportActivity.ImportSource.FROM_CAMERA.name(), ask.getAction());

        // The tap turns import back on, so an import album is stored for the album delete to
        // clear.
        details.findViewById(R.id.auto_import_button).performClick();
        new ServiceLocator().getContactRepository().deleteTrip(tripId);
        assertNull(PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getString("com.raltatec.pref.auto.import.trip", null));
    }
}
