/*
 * Maps ChooseFriendInfoDB objects to a four-column SQLite table for greenDAO's AbstractDao.
 * DaoMaster calls the static createTable and dropTable when it builds or clears the schema. The
 * base class calls the instance methods on insert, update and load: bindValues fills a statement,
 * readEntity and readKey rebuild objects from a cursor, and updateKeyAfterInsert stores the new
 * row id. The column order must match in Properties, the CREATE TABLE text, the bind indexes and
 * the cursor offsets.
 */
package com.wellaren.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CHOOSE_FRIEND_INFO_DB (entity ChooseFriendInfoDB).
 */
public class ChooseFriendInfoDBDao extends AbstractDao<ChooseFriendInfoDB, Long> {

    public static final String TABLENAME = "CHOOSE_FRIEND_INFO_DB";

    /**
     * Properties of entity ChooseFriendInfoDB; ordinals are the column indexes.
     */
    public static class Properties {
        /**
         * The first Property argument is the column index and the last is the SQL name. The true
         * flag makes "_id" the key that greenDAO uses to load, update and delete by id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Region_select = new Property(1, Integer.class, "region_select", false, "REGION_SELECT");
        public final static Property Sex_type = new Property(2, Integer.class, "sex_type", false, "SEX_TYPE");
        public final static Property Has_search = new Property(3, Boolean.class, "has_search", false, "HAS_SEARCH");
    };

    public ChooseFriendInfoDBDao(DaoConfig config) {
        super(config);
    }

    public ChooseFriendInfoDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" is an alias of the SQLite rowid, so a row inserted without an
        // id gets the next rowid. SQLite has no boolean type, so HAS_SEARCH is an INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'CHOOSE_FRIEND_INFO_DB' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REGION_SELECT' INTEGER," + // 1: region_select
                "'SEX_TYPE' INTEGER," + // 2: sex_type
                "'HAS_SEARCH' INTEGER);"); // 3: has_search
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHOOSE_FRIEND_INFO_DB'";
        db.execSQL(sql);
    }

    /** Clears the statement first, so a null id is not bound from the previous entity. */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChooseFriendInfoDB entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters start at 1, so each bind index is the Property ordinal plus
            // one. A null field is left unbound and is stored as NULL.
            stmt.bindLong(1, id);
        }

        Integer region_select = entity.getRegion_select();
        if (region_select != null) {
            stmt.bindLong(2, region_select);
        }

        Integer sex_type = entity.getSex_type();
        if (sex_type != null) {
            stmt.bindLong(3, sex_type);
        }

        Boolean has_search = entity.getHas_search();
        if (has_search != null) {
            stmt.bindLong(4, has_search ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor; it is 0 for a plain query
        // on this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChooseFriendInfoDB readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields. Any nonzero HAS_SEARCH value reads back as true, so a
        // row written with true (stored as 1) loads as true.
        ChooseFriendInfoDB entity = new ChooseFriendInfoDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // region_select
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sex_type
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // has_search
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChooseFriendInfoDB entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRegion_select(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSex_type(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setHas_search(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(ChooseFriendInfoDB entity, long rowId) {
        // Example: an entity inserted with a null id whose row gets rowId 7 ends with getId()
        // equal to 7, so a later update of the same object targets row 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChooseFriendInfoDB entity) {
        // Returns null both for a null entity and for one that was never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
