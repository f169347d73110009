package com.raltatec.ourphotoalbum.db.service;

import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.ShooterDao;
import com.raltatec.ourphotoalbum.db.model.Shooter;

import java.util.List;

public class ShooterDBService {
	
	private ShooterDao basicDAO;

	public ShooterDBService(DaoSession session){
		basicDAO = session.getShooterDao();
	}
	
	/**
	 * Add a new shooter to the database.
	 * No check for duplicates is done here; do it in the caller.
	 * @param shooter the shooter to add, with a null id
	 * @return the id of the inserted shooter
	 */
	public long add(Shooter shooter) {
		// A non-null id means the row exists; use update instead.
		if (shooter.getId() == null){
			basicDAO.insert(shooter);	
			return shooter.getId();
		} else {
			throw new RuntimeException("Non Null Id, The shooter is already added. Did you want to update ?");
		}
		
	}

	public long count() {
		return basicDAO.queryBuilder().count();
	}
	
	public void delete(Shooter shooter) {
		basicDAO.delete(shooter);
	}

	public List<Shooter> fetchMasterList() {
		return basicDAO.queryBuilder().orderAsc(ShooterDao.Properties.Name).build().list();
	}

	/**
	 * add does not check for duplicates, so several shooters may share this value.
	 */
	public Shooter findByMac(String macAddr){
		return basicDAO.queryBuilder().where(ShooterDao.Properties.MacAddr.eq(macAddr)).build().unique();
	}

	public Shooter findByName(String name){
		return basicDAO.queryBuilder().where(ShooterDao.Properties.Name.eq(name)).build().unique();
	}
	
	public Shooter findBySTid(String stId){
		return basicDAO.queryBuilder().where(ShooterDao.Properties.SyncthingId.eq(stId)).build().unique();
	}
	
	/**
	 * Mirror of add: a shooter without an id has never been inserted.
	 */
	public void update(Shooter shooter) {
		if (shooter.getId() != null){
			basicDAO.update(shooter);
		} else {
			throw new RuntimeException("Null Id, you need to add the shooter first.");	
		}
		
	}
	
}
