/*
 * Starts SystemEventNotifier with a title and the class name of a callback. A class that can be
 * loaded leads to a progress dialog that is dismissed and followed by a result dialog with that
 * title. A name that cannot be loaded leads to no dialog at all. start builds the activity through
 * its whole start-up and idles the main looper so dialogs exist before the checks.
 */
package com.raltatec.ourphotoalbum.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemEventNotifierTest {

    private static SystemEventNotifier start(String callback) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemEventNotifier.class)
                .putExtra("title", "Backup").putExtra("callback", callback);
        SystemEventNotifier activity = Robolectric.buildActivity(SystemEventNotifier.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void progressGivesWayToTheResultForItsTitleUnlessTheCallbackCannotBeLoaded() {
        // ArrayList is chosen because the class loader can always find it.
        SystemEventNotifier activity = start(java.util.ArrayList.class.getName());
        // The first dialog shown is the progress dialog; once the looper is idle it is already
        // hidden.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(progress.isShowing());
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Backup", shadowOf(result).getTitle().toString());
        // The message begins with two line breaks before "Done".
        assertEquals("\n\nDone", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        // The neutral button closes the result and finishes the activity.
        result.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Forgets the dialogs recorded so far, so getLatestDialog below can only see one from the
        // second start.
        ShadowDialog.reset();
        start("no.such.Callback");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
