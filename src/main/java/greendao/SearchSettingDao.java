/*
 * Maps SearchSetting objects to the SEARCH_SETTING SQLite table for greenDAO. createTable and
 * dropTable manage the schema, bindValues turns an entity into statement parameters for writes,
 * and readKey and the two readEntity methods turn cursor rows back into keys and entities.
 * Properties ties each field to a column index and name, and the same 0 to 16 order runs through
 * the table definition, the bind indexes (shifted by one) and the cursor offsets, so those places
 * must change in step. Booleans are stored as INTEGER 0 or 1, and null values stay NULL in both
 * directions.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_SETTING".
*/
public class SearchSettingDao extends AbstractDao<SearchSetting, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable, which do not read
     * this constant.
     */
    public static final String TABLENAME = "SEARCH_SETTING";

    /**
     * Properties of entity SearchSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true argument) on the _id column; each ordinal equals
         * the amount readEntity adds to its base offset to find that column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Filename = new Property(1, String.class, "filename", false, "FILENAME");
        public final static Property Language = new Property(2, String.class, "language", false, "LANGUAGE");
        public final static Property Resulttype = new Property(3, String.class, "resulttype", false, "RESULTTYPE");
        /**
         * Boolean properties use Boolean.class here while createTable declares an INTEGER column,
         * with true stored as 1 and false as 0.
         */
        public final static Property Excluderetweets = new Property(4, Boolean.class, "excluderetweets", false, "EXCLUDERETWEETS");
        public final static Property Exactmatch = new Property(5, Boolean.class, "exactmatch", false, "EXACTMATCH");
        public final static Property Orsearch = new Property(6, Boolean.class, "orsearch", false, "ORSEARCH");
        public final static Property Tweetcontaininglinks = new Property(7, String.class, "tweetcontaininglinks", false, "TWEETCONTAININGLINKS");
        public final static Property Tweetcontainingpictures = new Property(8, String.class, "tweetcontainingpictures", false, "TWEETCONTAININGPICTURES");
        public final static Property Tweetcontainingvideos = new Property(9, String.class, "tweetcontainingvideos", false, "TWEETCONTAININGVIDEOS");
        public final static Property Tweetcontainingnews = new Property(10, String.class, "tweetcontainingnews", false, "TWEETCONTAININGNEWS");
        public final static Property Tweetcontainingreplies = new Property(11, String.class, "tweetcontainingreplies", false, "TWEETCONTAININGREPLIES");
        public final static Property Tweettypepositive = new Property(12, Boolean.class, "tweettypepositive", false, "TWEETTYPEPOSITIVE");
        public final static Property Tweettypenegative = new Property(13, Boolean.class, "tweettypenegative", false, "TWEETTYPENEGATIVE");
        public final static Property Tweettypequestion = new Property(14, Boolean.class, "tweettypequestion", false, "TWEETTYPEQUESTION");
        public final static Property Datesince = new Property(15, String.class, "datesince", false, "DATESINCE");
        public final static Property Dateuntil = new Property(16, String.class, "dateuntil", false, "DATEUNTIL");
    }


    /**
     * Builds a DAO that is not attached to any session.
     */
    public SearchSettingDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form and passes itself, so the DAO belongs to that session.
     */
    public SearchSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'SEARCH_SETTING'
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, which is why a NULL
        // id on insert gets a generated value that updateKeyAfterInsert then copies into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "'SEARCH_SETTING' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FILENAME' TEXT," + // 1: filename
                "'LANGUAGE' TEXT," + // 2: language
                "'RESULTTYPE' TEXT," + // 3: resulttype
                "'EXCLUDERETWEETS' INTEGER," + // 4: excluderetweets
                "'EXACTMATCH' INTEGER," + // 5: exactmatch
                "'ORSEARCH' INTEGER," + // 6: orsearch
                "'TWEETCONTAININGLINKS' TEXT," + // 7: tweetcontaininglinks
                "'TWEETCONTAININGPICTURES' TEXT," + // 8: tweetcontainingpictures
                "'TWEETCONTAININGVIDEOS' TEXT," + // 9: tweetcontainingvideos
                "'TWEETCONTAININGNEWS' TEXT," + // 10: tweetcontainingnews
                "'TWEETCONTAININGREPLIES' TEXT," + // 11: tweetcontainingreplies
                "'TWEETTYPEPOSITIVE' INTEGER," + // 12: tweettypepositive
                "'TWEETTYPENEGATIVE' INTEGER," + // 13: tweettypenegative
                "'TWEETTYPEQUESTION' INTEGER," + // 14: tweettypequestion
                "'DATESINCE' TEXT," + // 15: datesince
                "'DATEUNTIL' TEXT);"); // 16: dateuntil
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw
        // SQLException; in both forms every stored row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEARCH_SETTING'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SearchSetting entity) {
        // Clearing first matters because the statement is reused across entities: a null field is
        // not bound below, and only after clearBindings does that leave NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
 
        // Bind indexes are one-based, so each is the property ordinal plus one; a null id leaves
        // parameter 1 NULL and SQLite assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(2, filename);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(3, language);
        }
 
        String resulttype = entity.getResulttype();
        if (resulttype != null) {
            stmt.bindString(4, resulttype);
        }
 
        Boolean excluderetweets = entity.getExcluderetweets();
        if (excluderetweets != null) {
            // Example: excluderetweets true binds 1L at index 5 (ordinal 4), false binds 0L, and
            // null binds nothing so the column gets NULL.
            stmt.bindLong(5, excluderetweets ? 1L: 0L);
        }
 
        Boolean exactmatch = entity.getExactmatch();
        if (exactmatch != null) {
            stmt.bindLong(6, exactmatch ? 1L: 0L);
        }
 
        Boolean orsearch = entity.getOrsearch();
        if (orsearch != null) {
            stmt.bindLong(7, orsearch ? 1L: 0L);
        }
 
        String tweetcontaininglinks = entity.getTweetcontaininglinks();
        if (tweetcontaininglinks != null) {
            stmt.bindString(8, tweetcontaininglinks);
        }
 
        String tweetcontainingpictures = entity.getTweetcontainingpictures();
        if (tweetcontainingpictures != null) {
            stmt.bindString(9, tweetcontainingpictures);
        }
 
        String tweetcontainingvideos = entity.getTweetcontainingvideos();
        if (tweetcontainingvideos != null) {
            stmt.bindString(10, tweetcontainingvideos);
        }
 
        String tweetcontainingnews = entity.getTweetcontainingnews();
        if (tweetcontainingnews != null) {
            stmt.bindString(11, tweetcontainingnews);
        }
 
        String tweetcontainingreplies = entity.getTweetcontainingreplies();
        if (tweetcontainingreplies != null) {
            stmt.bindString(12, tweetcontainingreplies);
        }
 
        Boolean tweettypepositive = entity.getTweettypepositive();
        if (tweettypepositive != null) {
            stmt.bindLong(13, tweettypepositive ? 1L: 0L);
        }
 
        Boolean tweettypenegative = entity.getTweettypenegative();
        if (tweettypenegative != null) {
            stmt.bindLong(14, tweettypenegative ? 1L: 0L);
        }
 
        Boolean tweettypequestion = entity.getTweettypequestion();
        if (tweettypequestion != null) {
            stmt.bindLong(15, tweettypequestion ? 1L: 0L);
        }
 
        String datesince = entity.getDatesince();
        // Date strings are bound exactly as given, with no format check before writing.
        if (datesince != null) {
            stmt.bindString(16, datesince);
        }
 
        String dateuntil = entity.getDateuntil();
        if (dateuntil != null) {
            stmt.bindString(17, dateuntil);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block in the cursor; a NULL there
        // gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SearchSetting readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the id comes
        // from column 3 and dateuntil from column 19; Boolean columns go through getShort(...) !=
        // 0, so any nonzero stored value such as 2 reads as true.
        SearchSetting entity = new SearchSetting(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filename
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // language
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // resulttype
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // excluderetweets
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // exactmatch
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // orsearch
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tweetcontaininglinks
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // tweetcontainingpictures
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // tweetcontainingvideos
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tweetcontainingnews
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tweetcontainingreplies
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // tweettypepositive
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // tweettypenegative
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // tweettypequestion
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // datesince
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // dateuntil
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchSetting entity, int offset) {
        // Overwrites every field of the given object from the row, setting fields to null where
        // the column is NULL, so none of its previous values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilename(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLanguage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResulttype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Same rule as the constructor form: a stored 0 gives false, any other number gives true,
        // and NULL gives null.
        entity.setExcluderetweets(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setExactmatch(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setOrsearch(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setTweetcontaininglinks(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTweetcontainingpictures(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTweetcontainingvideos(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTweetcontainingnews(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTweetcontainingreplies(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTweettypepositive(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setTweettypenegative(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setTweettypequestion(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setDatesince(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDateuntil(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SearchSetting entity, long rowId) {
        // rowId is the value SQLite returned for the insert; since _id aliases the rowid, it is
        // the key just written, and copying it into the entity lets later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchSetting entity) {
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
        return true;
    }
    
}
