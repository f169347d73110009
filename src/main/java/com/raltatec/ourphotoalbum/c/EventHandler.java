/*
 * Receives incoming events: image events, messages, trips, status text, and notify or update
 * signals that each carry a topic and an emitter id.
 */
package com.raltatec.ourphotoalbum.c;

import com.raltatec.ourphotoalbum.model.ImageEventBO;
import com.raltatec.ourphotoalbum.model.MessageBO;
import com.raltatec.ourphotoalbum.model.TripBO;

public interface EventHandler {

    public void onImageEvent(ImageEventBO imageEvent);
    public void onMessage(MessageBO message);
    public void onTrip(TripBO trip);
    public void onStatus(String msg);
    public void onNotify(String topic, String emitterId);
    public void onUpdate(String topic, String emitterId);
}
