package com.raltatec.ourphotoalbum.db.dao;

import a.a.a.b.d;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import com.raltatec.ourphotoalbum.db.model.Images;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.db.model.TripShooter;

import java.util.Map;

/**
 * Holds one DAO per entity, each built from the config that DaoMaster registered for it.
 */
public class DaoSession extends c_2 {

    private final a_2 tripDaoConfig;
    private final a_2 shooterDaoConfig;
    private final a_2 tripShooterDaoConfig;
    private final a_2 messageDaoConfig;
    private final a_2 imagesDaoConfig;

    private final TripDao tripDao;
    private final ShooterDao shooterDao;
    private final TripShooterDao tripShooterDao;
    private final MessageDao messageDao;
    private final ImagesDao imagesDao;

    public DaoSession(SQLiteDatabase db, d type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // Every class looked up here must be registered in DaoMaster. Otherwise get returns null
        // and this line throws.
        tripDaoConfig = daoConfigMap.get(TripDao.class).a();
        // Each config receives the type argument passed to newSession.
        tripDaoConfig.a(type);

        shooterDaoConfig = daoConfigMap.get(ShooterDao.class).a();
        shooterDaoConfig.a(type);

        tripShooterDaoConfig = daoConfigMap.get(TripShooterDao.class).a();
        tripShooterDaoConfig.a(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).a();
        messageDaoConfig.a(type);

        imagesDaoConfig = daoConfigMap.get(ImagesDao.class).a();
        imagesDaoConfig.a(type);

        // DAOs are constructed only after every config has been set up, and each receives this
        // session.
        tripDao = new TripDao(tripDaoConfig, this);
        shooterDao = new ShooterDao(shooterDaoConfig, this);
        tripShooterDao = new TripShooterDao(tripShooterDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        imagesDao = new ImagesDao(imagesDaoConfig, this);

        registerDao(Trip.class, tripDao);
        registerDao(Shooter.class, shooterDao);
        registerDao(TripShooter.class, tripShooterDao);
        registerDao(Message.class, messageDao);
        registerDao(Images.class, imagesDao);
    }
    
    /**
     * Calls the same method on all five configs, so a new entity needs a line here too.
     */
    public void clear() {
        tripDaoConfig.j.a();
        shooterDaoConfig.j.a();
        tripShooterDaoConfig.j.a();
        messageDaoConfig.j.a();
        imagesDaoConfig.j.a();
    }

    public TripDao getTripDao() {
        return tripDao;
    }

    public ShooterDao getShooterDao() {
        return shooterDao;
    }

    public TripShooterDao getTripShooterDao() {
        return tripShooterDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ImagesDao getImagesDao() {
        return imagesDao;
    }

}
