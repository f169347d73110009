/*
 * greenDAO entity for a trip, with lazily loaded lists of its Images and of its TripShooter join
 * rows, each cached until reset. On top of that it stages membership edits in memory: addShooter
 * and removeShooter change the cached TripShooter list and two pending sets, newlyAddedShooters
 * and removedTripShooters. getAllIntermediateShooters reports saved plus staged shooters, and
 * flushTripShooterChangesToDB writes existing rows, inserts staged additions, deletes staged
 * removals through the session's TripShooterDao and then clears both sets. All relation access
 * needs an attached DaoSession; the staging methods skip the stored list while the trip has no id.
 */
package com.raltatec.ourphotoalbum.db.model;

import android.util.Log;

import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.TripDao;
import com.raltatec.ourphotoalbum.db.service.TripDBService;

import org.greenrobot.greendao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Trip {

    private Long id;

    private String generatedId;
    private String name;
    private String desc;
    private java.util.Date startDate;
    private java.util.Date endDate;
    private boolean hasDataInRemovableCard;
    private String messagingGroupKey;
    private long version;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TripDao myDao;

    private List<Images> tripImages;

    private List<TripShooter> tripShooters;

    /**
     * True for trips built with the no-arg or id-only constructor; the full constructor sets it
     * explicitly.
     */
    private boolean live = true;

    public Trip() {
    }

    public Trip(Long id) {
        this.id = id;
    }

    public Trip(Long id, String generatedId, String name, String desc, Date startDate, Date endDate, boolean hasDataInRemovableCard, String messagingGroupKey, long version, boolean live) {
        this.id = id;
        this.generatedId = generatedId;
        this.name = name;
        this.desc = desc;
        this.startDate = startDate;
        this.endDate = endDate;
        this.hasDataInRemovableCard = hasDataInRemovableCard;
        this.messagingGroupKey = messagingGroupKey;
        this.version = version;
        this.live = live;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTripDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(String generatedId) {
        this.generatedId = generatedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public boolean getHasDataInRemovableCard() {
        return hasDataInRemovableCard;
    }

    public void setHasDataInRemovableCard(boolean hasDataInRemovableCard) {
        this.hasDataInRemovableCard = hasDataInRemovableCard;
    }

    public String getMessagingGroupKey() {
        return messagingGroupKey;
    }

    public void setMessagingGroupKey(String messagingGroupKey) {
        this.messagingGroupKey = messagingGroupKey;
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Images> getTripImages() {
        if (tripImages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; the inner null check keeps whichever list was
            // stored first, so concurrent first calls settle on a single list.
            List<Images> tripImagesNew = daoSession.getImagesDao()._queryTrip_TripImages(id);
            synchronized (this) {
                if(tripImages == null) {
                    tripImages = tripImagesNew;
                }
            }
        }
        return tripImages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTripImages() {
        tripImages = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TripShooter> getTripShooters() {
        // This cached list is the one addShooter and removeShooter edit in place, so its contents
        // can differ from the database until a flush.
        if (tripShooters == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same double-checked pattern as getTripImages: query outside the lock, store only if
            // still null.
            List<TripShooter> tripShootersNew = daoSession.getTripShooterDao()._queryTrip_TripShooters(id);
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
        // Drops in-memory edits made to the list by addShooter and removeShooter, while the
        // pending sets stay as they are.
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
    Set<Shooter> newlyAddedShooters = new HashSet<>();

    /**
     * Matches by macAddr, not by entity id; a trip without id never counts as containing anyone,
     * and join rows whose Shooter does not load are skipped. Pending additions are not checked.
     */
    public boolean shooterAlreadyPresent(Shooter shooter) {
        // Testing getId() first avoids querying the join rows with a null trip id.
        if(!(getId() == null || getTripShooters() == null)) {
            for (TripShooter tripShooter : getTripShooters()) {
                if (tripShooter.getShooter() != null &&
                        tripShooter.getShooter().getMacAddr().equals(shooter.getMacAddr())) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Restores a removed-but-unflushed row if one matches; otherwise stages the Shooter object,
     * and since the HashSet compares objects, a second object with the same macAddr is staged
     * again.
     */
    public void addShooter(Shooter shooter) {
        if(!shooterAlreadyPresent(shooter)) {
            // A shooter removed earlier but not yet flushed is restored instead of re-added
            for (TripShooter tripShooter : removedTripShooters) {
                // Removing from the set mid-iteration is followed straight by return, so the
                // iterator never advances afterwards.
                if (tripShooter.getShooter().getMacAddr().equals(shooter.getMacAddr())) {
                    removedTripShooters.remove(tripShooter);
                    // The original join row goes back into the cached list, so the flush updates
                    // it rather than inserting a new row.
                    getTripShooters().add(tripShooter);
                    return ;
                }
            }
            // Only staged; no TripShooter exists for it until flushTripShooterChangesToDB inserts
            // one.
            newlyAddedShooters.add(shooter);
        }
    }

    /**
     * Join rows taken out of the cached list but not yet deleted from the database; addShooter can
     * still restore them.
     */
    private Set<TripShooter> removedTripShooters = new HashSet<>();
    /**
     * An existing join row is moved into removedTripShooters; failing that, a matching pending
     * addition is dropped, so add then remove before a flush cancels out.
     */
    public void removeShooter(Shooter shooter) {
        if(getId() != null && getTripShooters() != null) {
            for (TripShooter tripShooter : getTripShooters()) {
                if (tripShooter.getShooter() != null &&
                        tripShooter.getShooter().getMacAddr().equals(shooter.getMacAddr())) {
                    // Editing the list during the loop is tolerated only because the method
                    // returns at once.
                    getTripShooters().remove(tripShooter);
                    removedTripShooters.add(tripShooter);
                    return ;
                }
            }
        }
        for (Shooter s : newlyAddedShooters) {
            if (s.getMacAddr().equals(shooter.getMacAddr())) {
                newlyAddedShooters.remove(s);
                // break is needed for the same reason: the set was just modified under its
                // iterator.
                break;
            }
        }
    }

    /**
     * Steps run in order: update cached rows, insert staged additions, delete staged removals,
     * then clear both sets. Inserts need this trip and each staged Shooter to have ids, since
     * setTrip and setShooter unbox them.
     */
    public void flushTripShooterChangesToDB() {
        // Every cached row is written back whether or not it changed.
        for (TripShooter tripShooter : getTripShooters()) {
            daoSession.getTripShooterDao().update(tripShooter);
        }

        for(Shooter shooter : newlyAddedShooters) {
            TripShooter tripShooter = new TripShooter();
            tripShooter.setShooter(shooter);
            tripShooter.setTrip(this);
            daoSession.getTripShooterDao().insert(tripShooter);
            Log.v(getClass().getSimpleName(), "getTripShooters() size: " + getTripShooters().size());
            // Resetting makes the next getTripShooters reload from the database so the inserted
            // row appears; the removal loop below then works on that reloaded list.
            resetTripShooters();
            // The Shooter's own cached trip list is reset too, so it sees the new row on its next
            // access.
            shooter.resetTripShooters();
            Log.v(TripDBService.class.getSimpleName(), "Added the shooter " + tripShooter.getShooter().getName() + " to trip " + this.name + ", " + hashCode());
        }
        for(TripShooter tripShooter : removedTripShooters) {
            // The row is deleted first, then removed from this trip's and the shooter's cached
            // lists so both views agree without a reload.
            daoSession.getTripShooterDao().delete(tripShooter);
            getTripShooters().remove(tripShooter);
            tripShooter.getShooter().getTripShooters().remove(tripShooter);
            Log.v(TripDBService.class.getSimpleName(), "Removed the shooter " + tripShooter.getShooter().getName() + " from trip " + this.name + ", " + hashCode());
        }

        // With both sets empty, a repeated flush only re-runs the update loop.
        removedTripShooters.clear();
        newlyAddedShooters.clear();
    }

    @Override
    public String toString() {
        return name;
    }
    // KEEP METHODS END

    public boolean getLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * Returns a new list of saved shooters, skipping rows whose Shooter does not load, then staged
     * additions; staged removals are already absent from the cached list. E.g. three saved rows
     * with one removed and one added gives three shooters.
     */
    public List<Shooter> getAllIntermediateShooters() {
        List<Shooter> ret = new ArrayList<>();
        // An unsaved trip contributes only its staged additions, and no query runs with a null id.
        List<TripShooter> tripShooters = getId() == null ? new ArrayList<TripShooter>() : getTripShooters();
        for(TripShooter tripShooter : tripShooters) {
            if(tripShooter.getShooter() != null) {
                ret.add(tripShooter.getShooter());
            }
        }
        ret.addAll(newlyAddedShooters);
        return ret;
    }

    public Set<TripShooter> getRemovedTripShooters() {
        // The wrapper is a live read-only view, so it reflects later removals and is emptied by a
        // flush.
        return Collections.unmodifiableSet(removedTripShooters);
    }

}
