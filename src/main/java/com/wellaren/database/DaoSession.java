/*
 * greenDAO session that owns one DAO per entity table and hands them to DBHelper. The constructor
 * clones each shared DaoConfig, gives each clone an identity scope of the requested type, builds a
 * DAO on that clone, then registers the DAO under its entity class so the inherited
 * AbstractDaoSession methods can find it. clear() empties those scopes, so cached entities are
 * dropped and the next load reads from the database again.
 */
package com.wellaren.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; each carries the identity scope that clear() empties.
     */
    private final DaoConfig applicationInfoDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig myReleaseHomeInfoDaoConfig;
    private final DaoConfig homeInfoBeanDBDaoConfig;
    private final DaoConfig chooseInfoDBDaoConfig;
    private final DaoConfig user_Id_Nick_HeadimgDaoConfig;
    private final DaoConfig chooseFriendInfoDBDaoConfig;
    private final DaoConfig miFriendListInfoDBDaoConfig;

    /**
     * Built once in the constructor and returned as-is by the getters, so every caller of a getter
     * shares the same DAO and its cache.
     */
    private final ApplicationInfoDao applicationInfoDao;
    private final UserInfoDao userInfoDao;
    private final MyReleaseHomeInfoDao myReleaseHomeInfoDao;
    private final HomeInfoBeanDBDao homeInfoBeanDBDao;
    private final ChooseInfoDBDao chooseInfoDBDao;
    private final User_Id_Nick_HeadimgDao user_Id_Nick_HeadimgDao;
    private final ChooseFriendInfoDBDao chooseFriendInfoDBDao;
    private final MiFriendListInfoDBDao miFriendListInfoDBDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes; a missing one makes get
     * return null and the clone call throw NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // super(db) stores the database that every DAO of this session works against.
        super(db);

        // Cloning leaves the map's template config untouched, so the identity scope initialized
        // next belongs to this session and is not shared with other sessions built from the same
        // map.
        applicationInfoDaoConfig = daoConfigMap.get(ApplicationInfoDao.class).clone();
        applicationInfoDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        myReleaseHomeInfoDaoConfig = daoConfigMap.get(MyReleaseHomeInfoDao.class).clone();
        myReleaseHomeInfoDaoConfig.initIdentityScope(type);

        homeInfoBeanDBDaoConfig = daoConfigMap.get(HomeInfoBeanDBDao.class).clone();
        homeInfoBeanDBDaoConfig.initIdentityScope(type);

        chooseInfoDBDaoConfig = daoConfigMap.get(ChooseInfoDBDao.class).clone();
        chooseInfoDBDaoConfig.initIdentityScope(type);

        user_Id_Nick_HeadimgDaoConfig = daoConfigMap.get(User_Id_Nick_HeadimgDao.class).clone();
        user_Id_Nick_HeadimgDaoConfig.initIdentityScope(type);

        chooseFriendInfoDBDaoConfig = daoConfigMap.get(ChooseFriendInfoDBDao.class).clone();
        chooseFriendInfoDBDaoConfig.initIdentityScope(type);

        miFriendListInfoDBDaoConfig = daoConfigMap.get(MiFriendListInfoDBDao.class).clone();
        miFriendListInfoDBDaoConfig.initIdentityScope(type);

        // Each DAO is built on its own cloned config, after that config's identity scope has been
        // initialized.
        applicationInfoDao = new ApplicationInfoDao(applicationInfoDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        myReleaseHomeInfoDao = new MyReleaseHomeInfoDao(myReleaseHomeInfoDaoConfig, this);
        homeInfoBeanDBDao = new HomeInfoBeanDBDao(homeInfoBeanDBDaoConfig, this);
        chooseInfoDBDao = new ChooseInfoDBDao(chooseInfoDBDaoConfig, this);
        user_Id_Nick_HeadimgDao = new User_Id_Nick_HeadimgDao(user_Id_Nick_HeadimgDaoConfig, this);
        chooseFriendInfoDBDao = new ChooseFriendInfoDBDao(chooseFriendInfoDBDaoConfig, this);
        miFriendListInfoDBDao = new MiFriendListInfoDBDao(miFriendListInfoDBDaoConfig, this);

        // registerDao maps each entity class to its DAO, letting inherited calls such as
        // insert(entity) or delete(entity) on the session pick the DAO from the object's class.
        registerDao(ApplicationInfo.class, applicationInfoDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(MyReleaseHomeInfo.class, myReleaseHomeInfoDao);
        registerDao(HomeInfoBeanDB.class, homeInfoBeanDBDao);
        registerDao(ChooseInfoDB.class, chooseInfoDBDao);
        registerDao(User_Id_Nick_Headimg.class, user_Id_Nick_HeadimgDao);
        registerDao(ChooseFriendInfoDB.class, chooseFriendInfoDBDao);
        registerDao(MiFriendListInfoDB.class, miFriendListInfoDBDao);
    }
    
    /**
     * Only the in-memory identity scopes are emptied; database rows stay, and entities already
     * handed out are no longer the cached instances that later loads return.
     */
    public void clear() {
        applicationInfoDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        myReleaseHomeInfoDaoConfig.getIdentityScope().clear();
        homeInfoBeanDBDaoConfig.getIdentityScope().clear();
        chooseInfoDBDaoConfig.getIdentityScope().clear();
        user_Id_Nick_HeadimgDaoConfig.getIdentityScope().clear();
        chooseFriendInfoDBDaoConfig.getIdentityScope().clear();
        miFriendListInfoDBDaoConfig.getIdentityScope().clear();
    }

    public ApplicationInfoDao getApplicationInfoDao() {
        return applicationInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public MyReleaseHomeInfoDao getMyReleaseHomeInfoDao() {
        return myReleaseHomeInfoDao;
    }

    public HomeInfoBeanDBDao getHomeInfoBeanDBDao() {
        return homeInfoBeanDBDao;
    }

    public ChooseInfoDBDao getChooseInfoDBDao() {
        return chooseInfoDBDao;
    }

    public User_Id_Nick_HeadimgDao getUser_Id_Nick_HeadimgDao() {
        return user_Id_Nick_HeadimgDao;
    }

    public ChooseFriendInfoDBDao getChooseFriendInfoDBDao() {
        return chooseFriendInfoDBDao;
    }

    public MiFriendListInfoDBDao getMiFriendListInfoDBDao() {
        return miFriendListInfoDBDao;
    }

}
