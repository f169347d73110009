/*
 * Holds one DAO per entity type for a single session over the database. The constructor clones
 * each registered DaoConfig so that the identity caches set up here belong to this session alone.
 * It then builds the five DAOs and registers them by entity class, so that entity-based operations
 * find the right DAO. clear empties all five identity caches without touching the database. The
 * getters return the same DAO instances for the whole life of the session.
 */
package com.raltatec.ourphotoalbum.db.dao;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;


import com.raltatec.ourphotoalbum.db.model.Images;
import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.db.model.TripShooter;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tripDaoConfig;
    private final DaoConfig shooterDaoConfig;
    private final DaoConfig tripShooterDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig imagesDaoConfig;

    private final TripDao tripDao;
    private final ShooterDao shooterDao;
    private final TripShooterDao tripShooterDao;
    private final MessageDao messageDao;
    private final ImagesDao imagesDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class that was never registered with the DaoMaster, and clone
        // would then throw. All five classes must therefore be registered there.
        tripDaoConfig = daoConfigMap.get(TripDao.class).clone();
        tripDaoConfig.initIdentityScope(type);

        shooterDaoConfig = daoConfigMap.get(ShooterDao.class).clone();
        shooterDaoConfig.initIdentityScope(type);

        tripShooterDaoConfig = daoConfigMap.get(TripShooterDao.class).clone();
        tripShooterDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        imagesDaoConfig = daoConfigMap.get(ImagesDao.class).clone();
        imagesDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its config and this session.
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
     * Drops cached entities so that later loads read from the database again, for example after it
     * was changed by other means.
     */
    public void clear() {
        tripDaoConfig.clearIdentityScope();
        shooterDaoConfig.clearIdentityScope();
        tripShooterDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        imagesDaoConfig.clearIdentityScope();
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
