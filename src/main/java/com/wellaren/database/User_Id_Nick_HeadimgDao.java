/*
 * Maps User_Id_Nick_Headimg entities to and from the USER_ID_NICK_HEADIMG SQLite table for
 * greenDAO's AbstractDao. createTable and dropTable manage the table itself. bindValues writes an
 * entity's four fields into a prepared statement in column order, and the two readEntity methods
 * read a cursor row back starting at a given column offset. After an insert, updateKeyAfterInsert
 * copies the new row id into the entity, so the id field serves as the key from then on.
 */
package com.wellaren.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_ID_NICK_HEADIMG (entity User_Id_Nick_Headimg).
 */
public class User_Id_Nick_HeadimgDao extends AbstractDao<User_Id_Nick_Headimg, Long> {

    public static final String TABLENAME = "USER_ID_NICK_HEADIMG";

    /**
     * Properties of entity User_Id_Nick_Headimg; ordinals are the column indexes.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks _id as the primary key column. The ordinals must match the bind indexes
         * in bindValues (ordinal plus one) and the offsets used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Nick = new Property(2, String.class, "nick", false, "NICK");
        public final static Property HeadImg = new Property(3, String.class, "headImg", false, "HEAD_IMG");
    };

    public User_Id_Nick_HeadimgDao(DaoConfig config) {
        super(config);
    }

    public User_Id_Nick_HeadimgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_ID_NICK_HEADIMG' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'NICK' TEXT," + // 2: nick
                "'HEAD_IMG' TEXT);"); // 3: headImg
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_ID_NICK_HEADIMG'";
        db.execSQL(sql);
    }

    /** Clears the statement first, so a null id is not bound from the previous entity. */
    @Override
    protected void bindValues(SQLiteStatement stmt, User_Id_Nick_Headimg entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so SQLite stores NULL in the INTEGER PRIMARY KEY
        // column and picks a new row id itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(3, nick);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(4, headImg);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider cursor; for example,
        // offset 3 reads the key from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User_Id_Nick_Headimg readEntity(Cursor cursor, int offset) {
        User_Id_Nick_Headimg entity = new User_Id_Nick_Headimg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nick
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // headImg
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User_Id_Nick_Headimg entity, int offset) {
        // Fills an existing entity in place instead of creating a new one. Every field is
        // overwritten, and SQL NULL becomes null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNick(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(User_Id_Nick_Headimg entity, long rowId) {
        // Writing the row id back keeps the entity's id equal to the key SQLite chose, so later
        // updates and deletes by key find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User_Id_Nick_Headimg entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this type may be updated.
        return true;
    }

}
