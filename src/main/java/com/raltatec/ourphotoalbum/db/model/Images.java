/*
 * greenDAO entity for one image: a path, an upload status string with its date, and the id of the
 * trip it belongs to. The Trip object is loaded lazily through the attached DaoSession and cached
 * against the tripId it was loaded for, so changing tripId makes the next getTrip reload. delete,
 * update and refresh hand the entity to its ImagesDao and throw DaoException unless
 * __setDaoSession has attached a session first.
 */
package com.raltatec.ourphotoalbum.db.model;

import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.ImagesDao;

import org.greenrobot.greendao.DaoException;

import java.util.Date;

public class Images {

    private Long id;
    private String path;

    /**
     * Nothing in this class ties the String uploadStatus field to these names; any mapping between
     * them is left to callers.
     */
    public enum UploadStatus {not_uploaded, uploading, uploaded};
    private String uploadStatus;
    private Date uploadDate;

    /**
     * Primitive long, so a trip id is always present, matching the not-null rule that setTrip
     * enforces.
     */
    private long tripId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ImagesDao myDao;

    private Trip trip;
    /**
     * Key the cached trip was loaded for; null means not resolved yet, and getTrip compares it
     * with tripId to spot a stale cache.
     */
    private Long trip__resolvedKey;

    public Images() {
    }

    public Images(Long id) {
        this.id = id;
    }

    public Images(Long id, String path, String uploadStatus, Date uploadDate, long tripId) {
        this.id = id;
        this.path = path;
        this.uploadStatus = uploadStatus;
        this.uploadDate = uploadDate;
        this.tripId = tripId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw from then on.
        myDao = daoSession != null ? daoSession.getImagesDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    /** To-one relationship, resolved on first access. */
    public Trip getTrip() {
        long __key = this.tripId;
        // Reloads when nothing was resolved yet or tripId changed since, e.g. a cached key of 3
        // with tripId 5 triggers load(5).
        if (trip__resolvedKey == null || !trip__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the paired assignment below is synchronized, so
            // trip and its key always change together.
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
            // trip.getId() returns a Long, so a Trip that has no id yet fails here with
            // NullPointerException on unboxing.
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
