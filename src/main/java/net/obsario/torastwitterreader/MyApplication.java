package net.obsario.torastwitterreader;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import greendao.DaoMaster;
import greendao.DaoSession;

/**
 * Holds the one DaoSession the whole app shares. The file name must not be "db": MainActivity
 * treats a file of that name as the legacy store and deletes it after migration.
 */
public class MyApplication extends Application {

    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // DevOpenHelper drops and recreates all tables when SCHEMA_VERSION rises, so stored
        // favorites and words do not survive that change.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "torastwitterreader-db", null);
        // Opens or creates the file. On first open the helper's onCreate builds all tables.
        SQLiteDatabase db = helper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
    }

    /**
     * Null until onCreate has run.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
