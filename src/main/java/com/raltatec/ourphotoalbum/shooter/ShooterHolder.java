/*
 * Event-bus payload that carries one Shooter to subscribers in a public mutable field.
 */
package com.raltatec.ourphotoalbum.shooter;

import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.Event;

public class ShooterHolder implements Event {
    public Shooter shooter;

    public ShooterHolder(Shooter item) {
        this.shooter = item;
    }
}
