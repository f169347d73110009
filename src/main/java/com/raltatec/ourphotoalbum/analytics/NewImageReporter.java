package com.raltatec.ourphotoalbum.analytics;

import android.util.Log;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the event when a new image file has landed on the device.
 */
public final class NewImageReporter implements EventBus.TypedSubscriber {
    /**
     * Only new_image events on trip shooter paths become an image_create_<channel> analytics
     * event.
     */
    @Override public final void onEvent(String topic, Event msg) {

        // if the msg is not an image event
        if (!(msg instanceof ImageEvent)) {
            return;
        }
        // if the operation is not new image
        ImageEvent ime = (ImageEvent) msg;
        if (ime.operation != ImageEvent.ImageOperation.new_image) {
            return;
        }

        // only files inside a trip shooter folder are reported
        String m = ime.path;
        FileDetails fd = FileDetails.fromPath(m);
        if (fd.type != FileDetails.FileType.TRIP_SHOOTER) {
            return;
        }

        // the shooter and the trip should exist by now. if thats not the case, its a problem that we should
        // investigate
        ServiceLocator locator = new ServiceLocator();

        TripBO trip = locator.getContactRepository().getTrip(fd.tripId);
        Shooter shooter = locator.getImageRepository().findByMac(fd.shooterMac);

        // The shooter is checked first, so when both are missing only the shooter case is logged.
        if (shooter == null) {
            final String caseMsg = "Image received before shooter creation";
            Log.e("IMG_REPORT", caseMsg + ": " + m);
            FirebaseCrash.log(caseMsg);
            return;
        }
        if (trip == null) {
            final String caseMsg = "Image received before trip creation";
            Log.e("IMG_REPORT", caseMsg + ": " + m);
            FirebaseCrash.log(caseMsg);
            return;
        }

        // Publishers must set channel, because its name completes the event name.
        EventConstants.EventChannel channel = ime.channel;

        String image = new File(m).getName();
        String owner = shooter.getName();
        JSONObject json = new JSONObject();

        try {
            json.put("trip", trip.getId());
            json.put("trip name", trip.getName());
            json.put("image", image);
            json.put("owner", owner);
        } catch (JSONException e) {
            Log.e("IMG_REPORT", "", e);
        }
        Analytics.track("image_create_" + channel.name(), json);
    }
}
