/*
 * Wraps the publishing of a new-image event for one file in a Runnable so it can run on its own
 * thread. The trip id is the topic and the file's absolute path is the payload.
 */
package com.raltatec.ourphotoalbum.trips;

import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.io.File;

final class FileEventRunnable implements Runnable {
    private final String tripId;

    private final File file;

    private FileEventRunnable(String tripId, File file) {
        this.tripId = tripId;
        this.file = file;
    }

    public static Runnable create(String tripId, File file) {
        return new FileEventRunnable(tripId, file);
    }

    @Override
    public final void run() {
        EventBus eventBus = EventBusProvider.getInstance();
        ImageEvent event = ImageEvent.newImage(file.getAbsolutePath());
        event.channel = EventConstants.EventChannel.ghumakkad_event;
        eventBus.publish(tripId, event);
    }
}
