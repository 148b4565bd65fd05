/*
 * Maps FavoriteId objects to rows of the FAVORITE_ID table for greenDAO's AbstractDao. The
 * Properties ordinals, the column order in createTable, the bind slots in bindValues and the
 * cursor offsets in both readEntity methods describe the same six columns in the same order, so
 * adding or moving a column means changing all of them together. The base class calls bindValues
 * to write, readEntity and readKey to build or look up objects, and updateKeyAfterInsert to copy
 * the new row id back.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAVORITE_ID".
*/
public class FavoriteIdDao extends AbstractDao<FavoriteId, Long> {

    public static final String TABLENAME = "FAVORITE_ID";

    /**
     * Properties of entity FavoriteId.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; the column name _id is the one the CREATE
         * TABLE statement uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Screenname = new Property(1, String.class, "screenname", false, "SCREENNAME");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Imageurl = new Property(3, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Date = new Property(4, String.class, "date", false, "DATE");
        public final static Property Directory = new Property(5, String.class, "directory", false, "DIRECTORY");
    }


    public FavoriteIdDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteIdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's row id, so a row inserted without an id gets
        // the next free number.
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE_ID' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SCREENNAME' TEXT," + // 1: screenname
                "'NAME' TEXT," + // 2: name
                "'IMAGEURL' TEXT," + // 3: imageurl
                "'DATE' TEXT," + // 4: date
                "'DIRECTORY' TEXT);"); // 5: directory
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE_ID'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavoriteId entity) {
        // The statement is reused, so it has to be cleared first. A null field skips its bind, and
        // without this step that slot would keep the previous entity's value instead of being
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slots are 1-based, one above the property ordinal: id (ordinal 0) binds at slot 1,
            // and directory (ordinal 5) at slot 6.
            stmt.bindLong(1, id);
        }
 
        String screenname = entity.getScreenname();
        if (screenname != null) {
            stmt.bindString(2, screenname);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(4, imageurl);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }
 
        String directory = entity.getDirectory();
        if (directory != null) {
            stmt.bindString(6, directory);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so a row whose columns
        // start at index 3 yields its key from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoriteId readEntity(Cursor cursor, int offset) {
        // With offset 0 the fields come from columns 0 to 5; with offset 3 they come from 3 to 8,
        // with directory last at 8.
        FavoriteId entity = new FavoriteId(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // screenname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageurl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // directory
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteId entity, int offset) {
        // Overwrites every field, nulls included, so a reloaded entity holds exactly the row's
        // current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScreenname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDirectory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FavoriteId entity, long rowId) {
        // rowId is what SQLite returned for the insert; storing it lets later updates and deletes
        // of this object address the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FavoriteId entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class refresh an existing object in place through the three-argument
        // readEntity.
        return true;
    }
    
}
