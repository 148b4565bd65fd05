/*
 * Maps FavoriteWord objects to the three-column FAVORITE_WORD table. Property ordinals,
 * createTable's column order, the bindValues slots and the cursor offsets all follow id, word,
 * date, and must change together. AbstractDao drives these methods for inserts, updates, loads and
 * key lookups.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAVORITE_WORD".
*/
public class FavoriteWordDao extends AbstractDao<FavoriteWord, Long> {

    public static final String TABLENAME = "FAVORITE_WORD";

    /**
     * Properties of entity FavoriteWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        public final static Property Date = new Property(2, String.class, "date", false, "DATE");
    }


    public FavoriteWordDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ifNotExists adds IF NOT EXISTS, so a repeat call leaves an existing table alone; without
        // it the statement fails when the table is already there.
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE_WORD' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'WORD' TEXT," + // 1: word
                "'DATE' TEXT);"); // 2: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE_WORD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavoriteWord entity) {
        // Unbound slots read as NULL, so clearing keeps a null word or date from carrying over the
        // value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String word = entity.getWord();
        if (word != null) {
            // Word has ordinal 1 and binds at slot 2, because bind indexes are 1-based.
            stmt.bindString(2, word);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoriteWord readEntity(Cursor cursor, int offset) {
        // Columns offset, offset+1 and offset+2 map to id, word and date; with offset 0 that is
        // columns 0, 1 and 2.
        FavoriteWord entity = new FavoriteWord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteWord entity, int offset) {
        // Each column is null-checked so a NULL stays null instead of taking a default value from
        // the cursor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FavoriteWord entity, long rowId) {
        // Copies SQLite's new row id into the object and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FavoriteWord entity) {
        // The key is the id, which is null for an entity not yet inserted as well as for a null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows in-place refresh of a loaded object through the three-argument readEntity.
        return true;
    }
    
}
