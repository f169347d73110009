/*
 * Process-wide singleton that opens the "trips-db" database through DaoMaster once, when the class
 * is loaded, and then hands out new DaoSessions that all share that single writable connection.
 */
package com.raltatec.ourphotoalbum.db;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.db.dao.DaoMaster;
import com.raltatec.ourphotoalbum.db.dao.DaoSession;

public class DAOFactory {

  private static final DAOFactory ourInstance = new DAOFactory();
  private DaoMaster daoMaster;

  private DAOFactory() {
    // The instance is created eagerly during class initialization, so AppConfig.app must already
    // be set before DAOFactory is first touched. getWritableDatabase opens or creates the database
    // right here.
    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppConfig.app, "trips-db", null);
    daoMaster = new DaoMaster(helper.getWritableDatabase());
  }

  public static DAOFactory instance() {
    return ourInstance;
  }

  public DaoSession newSession() {
    return daoMaster.newSession();
  }

}
