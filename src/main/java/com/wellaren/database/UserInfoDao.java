/*
 * Maps UserInfo objects to the USER_INFO SQLite table in the way greenDAO's AbstractDao expects.
 * bindValues fills insert and update statements, and the two readEntity methods build or refill
 * objects from a cursor. All of them share one column order, so a Property ordinal k is cursor
 * offset k and bind index k+1. SEX is the only INTEGER column besides the key; the rest are TEXT.
 * The id assigned on insert is copied back by updateKeyAfterInsert and returned by getKey for
 * later updates and deletes.
 */
package com.wellaren.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_INFO (entity UserInfo).
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * Must stay equal to the quoted table name in createTable and dropTable, which spell it out
     * rather than refer to this constant.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo; ordinals are the column indexes.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        public final static Property Member_type = new Property(5, String.class, "member_type", false, "MEMBER_TYPE");
        /**
         * The only property that is not a String apart from Id; its Integer.class matches the
         * INTEGER SEX column and the Integer field in UserInfo.
         */
        public final static Property Sex = new Property(6, Integer.class, "sex", false, "SEX");
        public final static Property Birthday = new Property(7, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Sign = new Property(8, String.class, "sign", false, "SIGN");
    };

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // False makes the CREATE fail on an existing table; true makes it a no-op in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'NAME' TEXT," + // 2: name
                "'AVATAR' TEXT," + // 3: avatar
                "'TOKEN' TEXT," + // 4: token
                "'MEMBER_TYPE' TEXT," + // 5: member_type
                "'SEX' INTEGER," + // 6: sex
                "'BIRTHDAY' TEXT," + // 7: birthday
                "'SIGN' TEXT);"); // 8: sign
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // False makes the DROP fail when USER_INFO is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFO'";
        db.execSQL(sql);
    }

    /** Clears the statement first, so a null id is not bound from the previous entity. */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Each field is bound only when non-null, so this clear is what stores a null TOKEN as
        // NULL rather than the previous user's token on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }

        String member_type = entity.getMember_type();
        if (member_type != null) {
            stmt.bindString(6, member_type);
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            // bindLong widens the Integer, so 1 is bound as 1L; a null sex leaves index 7 unbound,
            // and SEX is stored as NULL.
            stmt.bindLong(7, sex);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(9, sign);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, which start at offset within a
        // possibly wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // getInt for sex at offset+6 mirrors bindLong at index 7; the field only ever holds values
        // in int range, so the round trip returns the same number.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // token
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // member_type
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birthday
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // sign
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refills an existing UserInfo, setting fields to null where the row has NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMember_type(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSex(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBirthday(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSign(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Writes the generated rowId, which equals _id for this INTEGER PRIMARY KEY table, back
        // into the object so that getKey returns it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo entity) {
        // Returns null for a null user or one never inserted, since no id has been assigned.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Enables greenDAO's in-place refresh and update, which rely on the setter-based
        // readEntity.
        return true;
    }

}
