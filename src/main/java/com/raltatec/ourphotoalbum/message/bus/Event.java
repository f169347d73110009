package com.raltatec.ourphotoalbum.message.bus;

// Marker for objects published on the EventBus.
public interface Event {

}
