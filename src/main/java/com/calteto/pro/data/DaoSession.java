/*
 * Builds one DAO per entity from the master's configs and registers each with the session under
 * its entity class, so generic session calls on a Video or PlayListTop find the right DAO. The
 * getters hand out those same two DAO instances for the session's life.
 */
package com.calteto.pro.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Hands out the DAOs of one session; entities are kept in the session's identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final VideoDao videoDao;
    private final PlayListTopDao playListTopDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned before its identity scope is set, so the scope belongs to this
        // session's copy and the master's map is left as it was.
        DaoConfig videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);
        DaoConfig playListTopDaoConfig = daoConfigMap.get(PlayListTopDao.class).clone();
        playListTopDaoConfig.initIdentityScope(type);

        videoDao = new VideoDao(videoDaoConfig, this);
        playListTopDao = new PlayListTopDao(playListTopDaoConfig, this);

        registerDao(Video.class, videoDao);
        registerDao(PlayListTop.class, playListTopDao);
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

    public PlayListTopDao getPlayListTopDao() {
        return playListTopDao;
    }
}
