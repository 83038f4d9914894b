/*
 * Maps MiFriendListInfoDB objects to rows of one SQLite table for greenDAO's AbstractDao, which
 * calls these hooks for inserts, updates, loads and refreshes. Properties, the CREATE TABLE
 * string, bindValues and both readEntity methods share one column order: id at position 0, then
 * seventeen text columns. So a Property ordinal k is both cursor offset k and statement bind index
 * k+1. createTable must run before any query. The key that updateKeyAfterInsert writes back is
 * what getKey later hands to updates and deletes. Every non-key column is TEXT, so number-like
 * values such as LIKE_TOTAL or LATITUDE are stored and compared as strings in SQL, where "10"
 * sorts before "9".
 */
package com.wellaren.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MI_FRIEND_LIST_INFO_DB (entity MiFriendListInfoDB).
 */
public class MiFriendListInfoDBDao extends AbstractDao<MiFriendListInfoDB, Long> {

    /**
     * The same name is written out literally in createTable and dropTable, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "MI_FRIEND_LIST_INFO_DB";

    /**
     * Properties of entity MiFriendListInfoDB; ordinals are the column indexes.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag (fourth argument true); it maps to "_id", which the SQL
         * declares INTEGER PRIMARY KEY, so SQLite treats it as the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mifriend_id = new Property(1, String.class, "mifriend_id", false, "MIFRIEND_ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property State = new Property(3, String.class, "state", false, "STATE");
        public final static Property Show_type = new Property(4, String.class, "show_type", false, "SHOW_TYPE");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Longitude = new Property(6, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(7, String.class, "latitude", false, "LATITUDE");
        public final static Property Add_time = new Property(8, String.class, "add_time", false, "ADD_TIME");
        public final static Property City = new Property(9, String.class, "city", false, "CITY");
        public final static Property Like_total = new Property(10, String.class, "like_total", false, "LIKE_TOTAL");
        public final static Property Img = new Property(11, String.class, "img", false, "IMG");
        public final static Property Sex = new Property(12, String.class, "sex", false, "SEX");
        public final static Property User_name = new Property(13, String.class, "user_name", false, "USER_NAME");
        public final static Property User_img = new Property(14, String.class, "user_img", false, "USER_IMG");
        public final static Property User_sign = new Property(15, String.class, "user_sign", false, "USER_SIGN");
        public final static Property Comment_count = new Property(16, String.class, "comment_count", false, "COMMENT_COUNT");
        /**
         * Ordinal 17 is the last of eighteen columns; a new property would take ordinal 18 and
         * need matching changes in the CREATE TABLE string, bindValues (index 19) and both
         * readers.
         */
        public final static Property Bg_color = new Property(17, String.class, "bg_color", false, "BG_COLOR");
    };

    public MiFriendListInfoDBDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the DaoSession to the base class along with the config.
     */
    public MiFriendListInfoDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE throws if the table already exists, so setup code that
        // may run twice should pass true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MI_FRIEND_LIST_INFO_DB' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MIFRIEND_ID' TEXT," + // 1: mifriend_id
                "'USER_ID' TEXT," + // 2: user_id
                "'STATE' TEXT," + // 3: state
                "'SHOW_TYPE' TEXT," + // 4: show_type
                "'CONTENT' TEXT," + // 5: content
                "'LONGITUDE' TEXT," + // 6: longitude
                "'LATITUDE' TEXT," + // 7: latitude
                "'ADD_TIME' TEXT," + // 8: add_time
                "'CITY' TEXT," + // 9: city
                "'LIKE_TOTAL' TEXT," + // 10: like_total
                "'IMG' TEXT," + // 11: img
                "'SEX' TEXT," + // 12: sex
                "'USER_NAME' TEXT," + // 13: user_name
                "'USER_IMG' TEXT," + // 14: user_img
                "'USER_SIGN' TEXT," + // 15: user_sign
                "'COMMENT_COUNT' TEXT," + // 16: comment_count
                "'BG_COLOR' TEXT);"); // 17: bg_color
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the DROP throws when the table is missing; true turns that case into
        // a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MI_FRIEND_LIST_INFO_DB'";
        db.execSQL(sql);
    }

    /** Clears the statement first, so a null id is not bound from the previous entity. */
    @Override
    protected void bindValues(SQLiteStatement stmt, MiFriendListInfoDB entity) {
        // The clear covers every column, not only the id: each null field below is simply skipped,
        // so on a reused statement a null CITY would otherwise keep the previous entity's city.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, and SQLite then chooses the row id itself on
            // insert.
            stmt.bindLong(1, id);
        }

        String mifriend_id = entity.getMifriend_id();
        if (mifriend_id != null) {
            stmt.bindString(2, mifriend_id);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(4, state);
        }

        String show_type = entity.getShow_type();
        if (show_type != null) {
            stmt.bindString(5, show_type);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(7, longitude);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(8, latitude);
        }

        String add_time = entity.getAdd_time();
        if (add_time != null) {
            stmt.bindString(9, add_time);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(10, city);
        }

        String like_total = entity.getLike_total();
        if (like_total != null) {
            stmt.bindString(11, like_total);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(12, img);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(13, sex);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(14, user_name);
        }

        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(15, user_img);
        }

        String user_sign = entity.getUser_sign();
        if (user_sign != null) {
            stmt.bindString(16, user_sign);
        }

        String comment_count = entity.getComment_count();
        if (comment_count != null) {
            stmt.bindString(17, comment_count);
        }

        String bg_color = entity.getBg_color();
        if (bg_color != null) {
            // Bind indexes are the Property ordinal plus one because SQLite parameters start at 1:
            // BG_COLOR has ordinal 17 and binds at 18.
            stmt.bindString(18, bg_color);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which is nonzero when other
        // columns come first in a wider result row; the key is always the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MiFriendListInfoDB readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-arguments constructor, whose parameter order must
        // match the column order; an SQL NULL becomes a Java null rather than 0 or an empty
        // string.
        MiFriendListInfoDB entity = new MiFriendListInfoDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mifriend_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // show_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // longitude
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // latitude
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // add_time
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // city
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // like_total
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // img
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // sex
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // user_name
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // user_img
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // user_sign
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // comment_count
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // bg_color
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MiFriendListInfoDB entity, int offset) {
        // Overwrites every field of an existing instance, as a refresh needs; a NULL column resets
        // its field to null instead of keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMifriend_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShow_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLongitude(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAdd_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCity(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLike_total(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImg(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSex(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUser_name(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUser_img(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUser_sign(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setComment_count(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBg_color(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected Long updateKeyAfterInsert(MiFriendListInfoDB entity, long rowId) {
        // rowId is the id SQLite gave the inserted row, and it equals the stored _id because that
        // column is INTEGER PRIMARY KEY; copying it into the entity lets later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MiFriendListInfoDB entity) {
        // Returns null both for a null entity and for one never inserted, since its id is still
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True allows the base class to update and refresh instances in place, using the
        // readEntity overload that fills an existing object.
        return true;
    }

}
