/*
 * Each instance opens its own database session, and service and tripDao refer to the same
 * TripDBService object.
 */
package com.raltatec.ourphotoalbum.gallery;

import com.raltatec.ourphotoalbum.db.DAOFactory;
import com.raltatec.ourphotoalbum.db.service.TripDBService;

/**
 * Trip store for the gallery screens, on a new session of the trips database.
 */
public class TripDatabase {

    public final TripDBService service = new TripDBService(DAOFactory.instance().newSession());

    public final TripDBService tripDao = service;
}
