/*
 * Stores and reads a ShooterBO, keyed by shooter id when saving or updating, and saves a
 * per-shooter boolean flag.
 */
package com.raltatec.ourphotoalbum.c;

import com.raltatec.ourphotoalbum.model.ShooterBO;

public interface ShooterStorage {
    public ShooterBO getShooter();
    public void saveShooter(String shooterId, ShooterBO shooterBO);
    public void saveBoolean(String shooterId, boolean isAsRelay);
    public void updateShooter(String shooterId, ShooterBO shooterBO);
}
