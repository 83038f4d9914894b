/*
 * Maps ApplicationInfo entities to the APPLICATION_INFO table through the greenDAO AbstractDao
 * base class. Properties ties each field to a column and its ordinal. bindValues writes an
 * entity's fields in that order, and readEntity reads them back from the same positions. After an
 * insert, the row id is written back into the entity, so later saves update that row.
 */
package com.wellaren.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table APPLICATION_INFO (entity ApplicationInfo).
 */
public class ApplicationInfoDao extends AbstractDao<ApplicationInfo, Long> {

    public static final String TABLENAME = "APPLICATION_INFO";

    /**
     * Properties of entity ApplicationInfo; ordinals are the column indexes.
     */
    public static class Properties {
        /**
         * Only Id is the primary key, on column "_id". Every other column may hold NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Longitude = new Property(1, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(2, Double.class, "latitude", false, "LATITUDE");
        public final static Property PostionInfo = new Property(3, String.class, "postionInfo", false, "POSTION_INFO");
        public final static Property UserIsLogin = new Property(4, Boolean.class, "userIsLogin", false, "USER_IS_LOGIN");
        public final static Property UserId = new Property(5, String.class, "userId", false, "USER_ID");
        public final static Property IsLogin2EMCHAT = new Property(6, Boolean.class, "isLogin2EMCHAT", false, "IS_LOGIN2_EMCHAT");
    };

    public ApplicationInfoDao(DaoConfig config) {
        super(config);
    }

    public ApplicationInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, running this on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'APPLICATION_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LONGITUDE' REAL," + // 1: longitude
                "'LATITUDE' REAL," + // 2: latitude
                "'POSTION_INFO' TEXT," + // 3: postionInfo
                "'USER_IS_LOGIN' INTEGER," + // 4: userIsLogin
                "'USER_ID' TEXT," + // 5: userId
                "'IS_LOGIN2_EMCHAT' INTEGER);"); // 6: isLogin2EMCHAT
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APPLICATION_INFO'";
        db.execSQL(sql);
    }

    /** Clears the statement first, so a null id is not bound from the previous entity. */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApplicationInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so each property's bind index is its ordinal plus 1.
            // For example, id with ordinal 0 binds at 1.
            stmt.bindLong(1, id);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // A null field is not bound, so the column gets NULL.
            stmt.bindDouble(2, longitude);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(3, latitude);
        }

        String postionInfo = entity.getPostionInfo();
        if (postionInfo != null) {
            stmt.bindString(4, postionInfo);
        }

        Boolean userIsLogin = entity.getUserIsLogin();
        if (userIsLogin != null) {
            // Booleans are stored as 1 or 0 in INTEGER columns.
            stmt.bindLong(5, userIsLogin ? 1L: 0L);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }

        Boolean isLogin2EMCHAT = entity.getIsLogin2EMCHAT();
        if (isLogin2EMCHAT != null) {
            stmt.bindLong(7, isLogin2EMCHAT ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. The key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ApplicationInfo readEntity(Cursor cursor, int offset) {
        ApplicationInfo entity = new ApplicationInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // longitude
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // postionInfo
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // userIsLogin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userId
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // isLogin2EMCHAT
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ApplicationInfo entity, int offset) {
        // Fills an existing entity from the same column positions as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLongitude(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setPostionInfo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserIsLogin(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsLogin2EMCHAT(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(ApplicationInfo entity, long rowId) {
        // The new row id is written into the entity, so a later save of the same object updates
        // that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ApplicationInfo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Rows of this table can be updated in place.
        return true;
    }

}
