/*
 * Maps NGWord objects to the NGWORD table of id, word and setting id. Properties, createTable,
 * bindValues and the cursor offsets follow that same order and must change together. Unlike the
 * other DAOs, the third column is an integer, read and written as a number rather than as text.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NGWORD".
*/
public class NGWordDao extends AbstractDao<NGWord, Long> {

    public static final String TABLENAME = "NGWORD";

    /**
     * Properties of entity NGWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        /**
         * An Integer property stored in the INTEGER column SETTING_ID.
         */
        public final static Property SettingID = new Property(2, Integer.class, "settingID", false, "SETTING_ID");
    }


    public NGWordDao(DaoConfig config) {
        super(config);
    }
    
    public NGWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SETTING_ID is nullable, so a word saved without a setting keeps NULL, which differs from
        // a stored 0.
        db.execSQL("CREATE TABLE " + constraint + "'NGWORD' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'WORD' TEXT," + // 1: word
                "'SETTING_ID' INTEGER);"); // 2: settingID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NGWORD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NGWord entity) {
        // Clearing stops a null word or setting id from reusing the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }
 
        Integer settingID = entity.getSettingID();
        if (settingID != null) {
            // The Integer is widened to long for the bind, since SQLiteStatement binds whole
            // numbers only as long.
            stmt.bindLong(3, settingID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NGWord readEntity(Cursor cursor, int offset) {
        // settingID is read with getInt to match the Integer field; with offset 0 it comes from
        // column 2.
        NGWord entity = new NGWord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // settingID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NGWord entity, int offset) {
        // Every field is overwritten, nulls included, so the object mirrors the current row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSettingID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NGWord entity, long rowId) {
        // Copies the row id from the insert into the object and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NGWord entity) {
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
        // True lets a loaded NGWord be refreshed in place through the three-argument readEntity.
        return true;
    }
    
}
