package com.raltatec.ourphotoalbum.db.model;

import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.ShooterDao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * A device taking part in trips. Trips are linked through TripShooter rows, and Trip matches
 * shooters by macAddr.
 */
public class Shooter {

    private Long id;
    private String macAddr;
    private String name;
    private String alias;
    private String wifiDeviceName;
    private String syncthingId;
    private String registrationToken;

    /**
     * -1 unless the full constructor or setVersion gives another value.
     */
    private long version = -1;

    // KEEP FIELDS - put your custom fields here
    public String proximityStatus;
    // KEEP FIELDS END

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ShooterDao myDao;

    private List<TripShooter> tripShooters;

    public Shooter() {
    }

    public Shooter(Long id) {
        this.id = id;
    }

    public Shooter(Long id, String macAddr, String name, String alias, String wifiDeviceName, String syncthingId, String registrationToken, long version) {
        this.id = id;
        this.macAddr = macAddr;
        this.name = name;
        this.alias = alias;
        this.wifiDeviceName = wifiDeviceName;
        this.syncthingId = syncthingId;
        this.registrationToken = registrationToken;
        this.version = version;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters and active methods then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getShooterDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getWifiDeviceName() {
        return wifiDeviceName;
    }

    public void setWifiDeviceName(String wifiDeviceName) {
        this.wifiDeviceName = wifiDeviceName;
    }

    public String getSyncthingId() {
        return syncthingId;
    }

    public void setSyncthingId(String syncthingId) {
        this.syncthingId = syncthingId;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TripShooter> getTripShooters() {
        // Loaded once and cached until resetTripShooters. Edits to the returned list stay in
        // memory only.
        if (tripShooters == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; the recheck inside keeps whichever list was stored
            // first.
            List<TripShooter> tripShootersNew = daoSession.getTripShooterDao()._queryShooter_TripShooters(id);
            synchronized (this) {
                if(tripShooters == null) {
                    tripShooters = tripShootersNew;
                }
            }
        }
        return tripShooters;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTripShooters() {
        // Trip.flushTripShooterChangesToDB calls this after inserting a row, so the next read
        // includes it.
        tripShooters = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public String toString() {
        // A null name prints as "null", e.g. "null,aa:bb".
        return name + "," + macAddr;
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getDisplayName() {
        // Only null falls back to name; an empty alias is returned as is.
        String displayName = alias != null ? alias : name;
        return displayName;
    }
    // KEEP METHODS END

}
