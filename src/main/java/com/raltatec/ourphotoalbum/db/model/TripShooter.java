/*
 * greenDAO join entity linking one Trip to one Shooter by their ids, with each end resolved lazily
 * through the attached DaoSession and cached against the id it was loaded for. setTrip and
 * setShooter update the id and the cache together, so no reload follows; setting only tripId or
 * shooterId makes the next getter reload. delete, update and refresh delegate to its
 * TripShooterDao and need __setDaoSession to have attached a session.
 */
package com.raltatec.ourphotoalbum.db.model;

import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.TripShooterDao;

import org.greenrobot.greendao.DaoException;

public class TripShooter {

    private Long id;
    /**
     * Primitive ids, so a new join row holds 0 for both until set.
     */
    private long tripId;
    private long shooterId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TripShooterDao myDao;

    private Shooter shooter;
    /**
     * Null until resolved; getShooter reloads whenever it differs from shooterId.
     */
    private Long shooter__resolvedKey;

    private Trip trip;
    private Long trip__resolvedKey;

    public TripShooter() {
    }

    public TripShooter(Long id) {
        this.id = id;
    }

    public TripShooter(Long id, long tripId, long shooterId) {
        this.id = id;
        this.tripId = tripId;
        this.shooterId = shooterId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, and the DAO-backed methods then throw DaoException.
        myDao = daoSession != null ? daoSession.getTripShooterDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getShooterId() {
        return shooterId;
    }

    public void setShooterId(long shooterId) {
        this.shooterId = shooterId;
    }

    /** To-one relationship, resolved on first access. */
    public Shooter getShooter() {
        long __key = this.shooterId;
        // E.g. after setShooterId(7) with a cached key of 4 the keys differ and load(7) runs; with
        // both at 7 the cached Shooter is returned without a query.
        if (shooter__resolvedKey == null || !shooter__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loaded outside the lock; only the paired assignment of shooter and its key is
            // synchronized.
            Shooter shooterNew = daoSession.getShooterDao().load(__key);
            synchronized (this) {
                shooter = shooterNew;
                shooter__resolvedKey = __key;
            }
        }
        return shooter;
    }

    public void setShooter(Shooter shooter) {
        if (shooter == null) {
            throw new DaoException("To-one property 'shooterId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.shooter = shooter;
            // shooter.getId() returns a Long, so a Shooter without an id fails here with
            // NullPointerException on unboxing.
            shooterId = shooter.getId();
            shooter__resolvedKey = shooterId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Trip getTrip() {
        long __key = this.tripId;
        // Same staleness check as getShooter, comparing the cached key with tripId.
        if (trip__resolvedKey == null || !trip__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Trip tripNew = daoSession.getTripDao().load(__key);
            synchronized (this) {
                trip = tripNew;
                trip__resolvedKey = __key;
            }
        }
        return trip;
    }

    public void setTrip(Trip trip) {
        if (trip == null) {
            throw new DaoException("To-one property 'tripId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.trip = trip;
            // Unboxing trip.getId() fails with NullPointerException for a Trip that has no id yet.
            tripId = trip.getId();
            trip__resolvedKey = tripId;
        }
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

}
