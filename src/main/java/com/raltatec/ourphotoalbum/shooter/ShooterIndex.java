/*
 * Holds shooters both as a list and as a map keyed by mac address. containsShooter checks only the
 * map, so a shooter added only to the list is reported as absent.
 */
package com.raltatec.ourphotoalbum.shooter;

import com.raltatec.ourphotoalbum.db.model.Shooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShooterIndex {
    public List<Shooter> shooters = new ArrayList<>();
    public Map<String, Shooter> shootersByMac = new HashMap<>();

    public final boolean containsShooter(Shooter shooter) {
        return this.shootersByMac.containsKey(shooter.getMacAddr());
    }
}
