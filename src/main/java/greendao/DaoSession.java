/*
 * Builds a greenDAO session over one SQLiteDatabase that holds one DAO each for FavoriteId,
 * IdDirectory, FavoriteWord, SearchSetting and NGWord. The constructor takes each DAO's config
 * from the shared map, clones it, sets its identity scope with the given type, builds the DAO on
 * that config and registers the DAO against its entity class. clear() empties those same identity
 * scopes, and the getters hand out the DAOs created once in the constructor.
 */
package greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * These configs are kept so the DAOs below can be built on them and so clear() can reach their
     * identity scopes.
     */
    private final DaoConfig favoriteIdDaoConfig;
    private final DaoConfig idDirectoryDaoConfig;
    private final DaoConfig favoriteWordDaoConfig;
    private final DaoConfig searchSettingDaoConfig;
    private final DaoConfig nGWordDaoConfig;

    private final FavoriteIdDao favoriteIdDao;
    private final IdDirectoryDao idDirectoryDao;
    private final FavoriteWordDao favoriteWordDao;
    private final SearchSettingDao searchSettingDao;
    private final NGWordDao nGWordDao;

    /**
     * The map must hold an entry for each of the five DAO classes, because a missing one makes
     * get() return null and the clone() call then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        favoriteIdDaoConfig = daoConfigMap.get(FavoriteIdDao.class).clone();
        favoriteIdDaoConfig.initIdentityScope(type);

        idDirectoryDaoConfig = daoConfigMap.get(IdDirectoryDao.class).clone();
        idDirectoryDaoConfig.initIdentityScope(type);

        favoriteWordDaoConfig = daoConfigMap.get(FavoriteWordDao.class).clone();
        favoriteWordDaoConfig.initIdentityScope(type);

        searchSettingDaoConfig = daoConfigMap.get(SearchSettingDao.class).clone();
        searchSettingDaoConfig.initIdentityScope(type);

        nGWordDaoConfig = daoConfigMap.get(NGWordDao.class).clone();
        nGWordDaoConfig.initIdentityScope(type);

        // Each config must be cloned and scoped before this point, since every DAO is built on the
        // config it is handed here.
        favoriteIdDao = new FavoriteIdDao(favoriteIdDaoConfig, this);
        idDirectoryDao = new IdDirectoryDao(idDirectoryDaoConfig, this);
        favoriteWordDao = new FavoriteWordDao(favoriteWordDaoConfig, this);
        searchSettingDao = new SearchSettingDao(searchSettingDaoConfig, this);
        nGWordDao = new NGWordDao(nGWordDaoConfig, this);

        // Registration keys each DAO by its entity class, so the base session can route an entity
        // object to the DAO for its type.
        registerDao(FavoriteId.class, favoriteIdDao);
        registerDao(IdDirectory.class, idDirectoryDao);
        registerDao(FavoriteWord.class, favoriteWordDao);
        registerDao(SearchSetting.class, searchSettingDao);
        registerDao(NGWord.class, nGWordDao);
    }
    
    /**
     * Drops the cached entities from each of the five identity scopes; rows in the database are
     * left as they are.
     */
    public void clear() {
        favoriteIdDaoConfig.getIdentityScope().clear();
        idDirectoryDaoConfig.getIdentityScope().clear();
        favoriteWordDaoConfig.getIdentityScope().clear();
        searchSettingDaoConfig.getIdentityScope().clear();
        nGWordDaoConfig.getIdentityScope().clear();
    }

    public FavoriteIdDao getFavoriteIdDao() {
        return favoriteIdDao;
    }

    public IdDirectoryDao getIdDirectoryDao() {
        return idDirectoryDao;
    }

    public FavoriteWordDao getFavoriteWordDao() {
        return favoriteWordDao;
    }

    public SearchSettingDao getSearchSettingDao() {
        return searchSettingDao;
    }

    public NGWordDao getNGWordDao() {
        return nGWordDao;
    }

}
