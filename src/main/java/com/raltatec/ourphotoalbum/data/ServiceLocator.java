/*
 * Opens one DaoSession per ServiceLocator instance and lazily creates four database-backed
 * services that all share it, so their work goes through the same session. Each getter creates its
 * service on the first call and returns the cached one afterwards. The getters do no locking.
 */
package com.raltatec.ourphotoalbum.data;

import com.raltatec.ourphotoalbum.db.DAOFactory;
import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.service.ImagesDBService;
import com.raltatec.ourphotoalbum.db.service.MessageDBService;
import com.raltatec.ourphotoalbum.db.service.TripDBService;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.shooter.ShooterServiceImpl;
import com.raltatec.ourphotoalbum.trips.TripService;
import com.raltatec.ourphotoalbum.trips.TripServiceImpl;

public final class ServiceLocator {
    /**
     * Field names differ from the types they hold: contactRepository caches a TripService and
     * imageRepository a ShooterService.
     */
    private TripService contactRepository;
    private ShooterService imageRepository;
    public DaoSession daoSession;
    private TripDBService tripService;
    private MessageDBService messageService;
    public ImagesDBService imagesService;


    public ServiceLocator() {
        // The session is opened once here; every service created later reuses it.
        daoSession = DAOFactory.instance().newSession();
    }

    /**
     * Returns a TripServiceImpl built on the shared session.
     */
    public final TripService getContactRepository() {
        if(contactRepository != null) {
            return contactRepository;
        } else {
            contactRepository = new TripServiceImpl(daoSession);
            return contactRepository;
        }
    }

    public final ShooterService getImageRepository() {
        if(imageRepository != null) {
            return imageRepository;
        } else {
            imageRepository = new ShooterServiceImpl(daoSession);
            return imageRepository;
        }
    }

    public final TripDBService getTripService() {
        if(tripService != null) {
            return tripService;
        } else {
            tripService = new TripDBService(daoSession);
            return tripService;
        }
    }

    public final MessageDBService getMessageService () {
        if(messageService != null) {
            return messageService;
        } else {
            messageService = new MessageDBService(daoSession);
            return messageService;
        }
    }

}
