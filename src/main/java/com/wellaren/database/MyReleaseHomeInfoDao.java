/*
 * Translates MyReleaseHomeInfo objects to and from the MY_RELEASE_HOME_INFO SQLite table for
 * greenDAO's AbstractDao. AbstractDao calls bindValues before inserts and updates, and the readers
 * after queries. The key column _id comes first, and the thirteen text columns follow in one fixed
 * order shared by Properties, createTable, bindValues and both readEntity methods. The generated
 * row id flows back into the entity through updateKeyAfterInsert, and getKey then supplies it for
 * later updates and deletes. Every non-key column is TEXT, so SALE, LATITUDE and LONGITUDE compare
 * as strings in SQL.
 */
package com.wellaren.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MY_RELEASE_HOME_INFO (entity MyReleaseHomeInfo).
 */
public class MyReleaseHomeInfoDao extends AbstractDao<MyReleaseHomeInfo, Long> {

    /**
     * The name is repeated literally inside the SQL of createTable and dropTable; keep all three
     * in step.
     */
    public static final String TABLENAME = "MY_RELEASE_HOME_INFO";

    /**
     * Properties of entity MyReleaseHomeInfo; ordinals are the column indexes.
     */
    public static class Properties {
        /**
         * The primary-key flag is set only here; "_id" becomes SQLite's row id alias through
         * INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HomeId = new Property(1, String.class, "homeId", false, "HOME_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Sale = new Property(7, String.class, "sale", false, "SALE");
        public final static Property Img = new Property(8, String.class, "img", false, "IMG");
        public final static Property Real_img = new Property(9, String.class, "real_img", false, "REAL_IMG");
        public final static Property Sound = new Property(10, String.class, "sound", false, "SOUND");
        public final static Property State = new Property(11, String.class, "state", false, "STATE");
        public final static Property Latitude = new Property(12, String.class, "latitude", false, "LATITUDE");
        /**
         * Ordinal 13 is the last column: it is read at cursor offset+13 and bound at index 14.
         */
        public final static Property Longitude = new Property(13, String.class, "longitude", false, "LONGITUDE");
    };

    public MyReleaseHomeInfoDao(DaoConfig config) {
        super(config);
    }

    public MyReleaseHomeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing false makes the CREATE fail when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MY_RELEASE_HOME_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HOME_ID' TEXT," + // 1: homeId
                "'USER_ID' TEXT," + // 2: userId
                "'TITLE' TEXT," + // 3: title
                "'DESCRIPTION' TEXT," + // 4: description
                "'CONTENT' TEXT," + // 5: content
                "'TYPE' TEXT," + // 6: type
                "'SALE' TEXT," + // 7: sale
                "'IMG' TEXT," + // 8: img
                "'REAL_IMG' TEXT," + // 9: real_img
                "'SOUND' TEXT," + // 10: sound
                "'STATE' TEXT," + // 11: state
                "'LATITUDE' TEXT," + // 12: latitude
                "'LONGITUDE' TEXT);"); // 13: longitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Passing false makes the DROP fail when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_RELEASE_HOME_INFO'";
        db.execSQL(sql);
    }

    /** Clears the statement first, so a null id is not bound from the previous entity. */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyReleaseHomeInfo entity) {
        // Needed because each null field below is skipped rather than bound; without the clear, a
        // reused statement would keep, for example, the previous row's SOUND.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When the id is null it stays unbound, so the insert stores NULL in _id and SQLite
            // assigns the next row id.
            stmt.bindLong(1, id);
        }

        String homeId = entity.getHomeId();
        if (homeId != null) {
            stmt.bindString(2, homeId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }

        String sale = entity.getSale();
        if (sale != null) {
            stmt.bindString(8, sale);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(9, img);
        }

        String real_img = entity.getReal_img();
        if (real_img != null) {
            // The index is the ordinal plus one: REAL_IMG is ordinal 9 and binds at 10.
            stmt.bindString(10, real_img);
        }

        String sound = entity.getSound();
        if (sound != null) {
            stmt.bindString(11, sound);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(12, state);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(13, latitude);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(14, longitude);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset skips any columns placed before this entity's columns in the cursor row, so the
        // key is read from the first column that belongs to this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MyReleaseHomeInfo readEntity(Cursor cursor, int offset) {
        // Nulls stay null instead of becoming 0 or an empty string, so a missing TITLE comes back
        // as a null title.
        MyReleaseHomeInfo entity = new MyReleaseHomeInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // homeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sale
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // img
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // real_img
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sound
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // state
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // latitude
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // longitude
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MyReleaseHomeInfo entity, int offset) {
        // Refreshes an instance in place; every field is overwritten, including those whose column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSale(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReal_img(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSound(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setState(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLatitude(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLongitude(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(MyReleaseHomeInfo entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the insert's rowId is the stored _id, so after this
        // the entity matches its row and can be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MyReleaseHomeInfo entity) {
        // A null result, for a null entity or one never saved, means there is no row to address by
        // key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True permits the in-place refresh and update paths that use the setter-based readEntity.
        return true;
    }

}
