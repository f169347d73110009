package com.raltatec.ourphotoalbum.db.service;

import org.greenrobot.greendao.query.QueryBuilder;

import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.TripDao;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.db.model.TripShooter;

import java.util.List;

public class TripDBService {
	
	TripDao basicDAO;
	/**
	 * The session is kept to reach the TripShooter DAO when deleting a trip.
	 */
	DaoSession session;

	public TripDBService(DaoSession session){
		basicDAO = session.getTripDao();
		this.session = session;
	}
	
	public long addNewTrip(Trip trip) {
		if (trip.getId() == null){
			basicDAO.insert(trip);	
			// Runs after insert, once the trip has its id.
			trip.flushTripShooterChangesToDB();
			return trip.getId();
		} else {
			throw new RuntimeException("This is a bug. Adding a new trip, but the id is not null: " + trip.getId());
		}
		
	}
	
	/**
	 * Get count of trips in DB
	 * @return number of trips
	 */
	public long count(){
		return basicDAO.queryBuilder().count();
	}

	/**
	 * tripId must exist: a missing trip leaves trip null and the loop throws NullPointerException.
	 * TripShooter links are deleted before the trip so none are left behind.
	 */
	public void deleteTrip(long tripId){
		Trip trip = findById(tripId);
		for (TripShooter ts : trip.getTripShooters()) {
			session.getTripShooterDao().delete(ts);
		}
		basicDAO.delete(trip);
	}
	
	/**
	 * Fetch trips from DB
	 * @return list of trips ordered by live, endDate and
	 * startDate desc.
	 */
	public List<Trip> fetchTrips() {
		QueryBuilder<Trip> tripQuery = basicDAO.queryBuilder();
		// All three keys descend: live trips come first, then the latest end date, then the latest
		// start date.
		tripQuery.orderDesc(TripDao.Properties.Live, TripDao.Properties.EndDate, TripDao.Properties.StartDate);
		return tripQuery.build().list();
	}
	
	/**
	 * Find trip by generated ID 
	 * @param genId
	 * @return the matching trip, or null
	 */
	public Trip findByGeneratedId(String genId){
		return basicDAO.queryBuilder().where(TripDao.Properties.GeneratedId.eq(genId)).build().unique();
	}
	
	/**
	 * Find trip by ID 
	 * @param id
	 * @return the matching trip, or null
	 */
	public Trip findById(long id){
		return basicDAO.load(id);
	}
	
	/**
	 * Find ongoing trip
	 * @return a list of ongoing trips where the trip live property is 1,
	 * or null if there is none
	 */
	public List<Trip> findOngoingTrip() {
		QueryBuilder<Trip> tripQuery = basicDAO.queryBuilder();
		tripQuery.where(TripDao.Properties.Live.eq(1));
		List<Trip> trips = tripQuery.build().list();
		// An empty result is returned as null, not as an empty list, so callers must check for
		// null. More than one live trip can come back.
		if (trips == null || trips.isEmpty()){
			trips = null;
		}
		return trips;
	}
	
	/**
	 * List trips with the specified name.
	 * @param name . the name of the trip
	 * @return a list of matching trips
	 */
	public List<Trip> list(String name){
		return basicDAO.queryBuilder().where(TripDao.Properties.Name.eq(name)).build().list();
	}

	/**
	 * Update trip
	 */
	public void updateTrip(Trip trip){
		if (trip.getId() != null){
			// Both the row id and the generated id must be set before the update.
			if (trip.getGeneratedId() != null){
				basicDAO.update(trip);
				// Runs after the trip row is written.
				trip.flushTripShooterChangesToDB();
			} else {
				throw new RuntimeException("This is a bug. Updateing a trip, but the generatedId is null: " + trip.getName());	
			}
		} else {
			throw new RuntimeException("This is a bug. Updateing a trip, but the id is null: " + trip.getName());	
		}
	}
	
}
