/*
 * Converts between the database Shooter entity and the ShooterBO business object, field by field,
 * with the MAC address serving as the business object's id.
 */
package com.raltatec.ourphotoalbum.shooter.mapping;

import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.ShooterBO;

public final class ShooterMapper {
    /**
     * Builds a fresh ShooterBO: the entity's MAC address becomes the id and the other five fields
     * are copied unchanged.
     */
    public static ShooterBO toShooterBO(Shooter shooter) {
        ShooterBO shooterBO = new ShooterBO();
        shooterBO.setId(shooter.getMacAddr());
        shooterBO.setName(shooter.getName());
        shooterBO.setSyncthingId(shooter.getSyncthingId());
        shooterBO.setWifiDeviceName(shooter.getWifiDeviceName());
        shooterBO.setVersion(shooter.getVersion());
        shooterBO.setRegistrationToken(shooter.getRegistrationToken());
        return shooterBO;
    }

    /**
     * Overwrites the entity in place. A null id keeps the existing MAC address, while the other
     * fields are always copied, nulls included.
     */
    public static void copyToShooter(ShooterBO shooterBO, Shooter shooter) {
        if (shooterBO.getId() != null) {
            shooter.setMacAddr(shooterBO.getId());
        }
        shooter.setSyncthingId(shooterBO.getSyncthingId());
        shooter.setName(shooterBO.getName());
        shooter.setWifiDeviceName(shooterBO.getWifiDeviceName());
        shooter.setVersion(shooterBO.getVersion());
        shooter.setRegistrationToken(shooterBO.getRegistrationToken());
    }
}
