/*
 * Publishes one new-image event for a file path on a topic, using the ghumakkad_event channel.
 * CameraActivity runs it on its own thread after a successful capture. The path and topic are
 * fixed when the runnable is created.
 */
package com.raltatec.ourphotoalbum.camera;

import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

final class TopicImportRunnable implements Runnable {
    private final String topic;
    private final String absolutePath;

    private TopicImportRunnable(final String topic, final String absolutePath) {
        this.topic = topic;
        this.absolutePath = absolutePath;
    }

    public static Runnable create(String topic, final String absolutePath) {
        return new TopicImportRunnable(topic, absolutePath);
    }

    @Override
    public final void run() {
        EventBus eventBus = EventBusProvider.getInstance();
        ImageEvent imageEvent = ImageEvent.newImage(this.absolutePath);
        imageEvent.channel = EventConstants.EventChannel.ghumakkad_event;
        eventBus.publish(this.topic, imageEvent);
    }
}
