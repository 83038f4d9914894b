/*
 * Maps HomeInfoBeanDB objects to the fourteen-column HOME_INFO_BEAN_DB table for greenDAO's
 * AbstractDao. DaoMaster calls the static createTable and dropTable to build or clear the schema.
 * The base class calls the instance methods: bindValues writes an entity into a prepared insert or
 * update statement, readEntity and readKey turn cursor rows into objects, and updateKeyAfterInsert
 * stores the new row id back in the entity. The column order must stay the same in Properties, the
 * CREATE TABLE text, the bind indexes and the cursor offsets, because every method addresses
 * columns by position.
 */
package com.wellaren.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table HOME_INFO_BEAN_DB (entity HomeInfoBeanDB).
 */
public class HomeInfoBeanDBDao extends AbstractDao<HomeInfoBeanDB, Long> {

    public static final String TABLENAME = "HOME_INFO_BEAN_DB";

    /**
     * Properties of entity HomeInfoBeanDB; ordinals are the column indexes.
     */
    public static class Properties {
        /**
         * The first Property argument is the column index that the cursor offsets use, and the
         * last is the SQL name. Only "_id" is flagged as the key greenDAO loads, updates and
         * deletes by.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HomeId = new Property(1, String.class, "homeId", false, "HOME_ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Img = new Property(6, String.class, "img", false, "IMG");
        public final static Property Sale = new Property(7, String.class, "sale", false, "SALE");
        public final static Property Like_total = new Property(8, String.class, "like_total", false, "LIKE_TOTAL");
        public final static Property Distance = new Property(9, String.class, "distance", false, "DISTANCE");
        public final static Property User_name = new Property(10, String.class, "user_name", false, "USER_NAME");
        public final static Property User_img = new Property(11, String.class, "user_img", false, "USER_IMG");
        public final static Property User_sign = new Property(12, String.class, "user_sign", false, "USER_SIGN");
        public final static Property Like_mark = new Property(13, String.class, "like_mark", false, "LIKE_MARK");
    };

    public HomeInfoBeanDBDao(DaoConfig config) {
        super(config);
    }

    public HomeInfoBeanDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating the table on a database that already has it makes
        // SQLite fail the statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" is an alias of the rowid, so an insert without an id is
        // assigned one. The other thirteen columns are TEXT without NOT NULL or UNIQUE, so NULLs
        // and repeated HOME_ID values are accepted.
        db.execSQL("CREATE TABLE " + constraint + "'HOME_INFO_BEAN_DB' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HOME_ID' TEXT," + // 1: homeId
                "'USER_ID' TEXT," + // 2: user_id
                "'TYPE' TEXT," + // 3: type
                "'TITLE' TEXT," + // 4: title
                "'DESCRIPTION' TEXT," + // 5: description
                "'IMG' TEXT," + // 6: img
                "'SALE' TEXT," + // 7: sale
                "'LIKE_TOTAL' TEXT," + // 8: like_total
                "'DISTANCE' TEXT," + // 9: distance
                "'USER_NAME' TEXT," + // 10: user_name
                "'USER_IMG' TEXT," + // 11: user_img
                "'USER_SIGN' TEXT," + // 12: user_sign
                "'LIKE_MARK' TEXT);"); // 13: like_mark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOME_INFO_BEAN_DB'";
        db.execSQL(sql);
    }

    /** Clears the statement first, so a null id is not bound from the previous entity. */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeInfoBeanDB entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Each bind index is the Property ordinal plus one; for example, title has ordinal 4
            // and binds at index 5. A null field is skipped and is stored as NULL.
            stmt.bindLong(1, id);
        }

        String homeId = entity.getHomeId();
        if (homeId != null) {
            // Only null is skipped; an empty homeId is stored as empty text, not NULL.
            stmt.bindString(2, homeId);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(7, img);
        }

        String sale = entity.getSale();
        if (sale != null) {
            stmt.bindString(8, sale);
        }

        String like_total = entity.getLike_total();
        if (like_total != null) {
            stmt.bindString(9, like_total);
        }

        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(10, distance);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(11, user_name);
        }

        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(12, user_img);
        }

        String user_sign = entity.getUser_sign();
        if (user_sign != null) {
            stmt.bindString(13, user_sign);
        }

        String like_mark = entity.getLike_mark();
        if (like_mark != null) {
            // Index 14 is the last parameter. Adding a column means adding index 15 here and
            // changing Properties, createTable and both readEntity methods to match.
            stmt.bindString(14, like_mark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column holding this entity's key. It is 0 for a query on this table
        // alone and larger when columns of another table come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HomeInfoBeanDB readEntity(Cursor cursor, int offset) {
        // Each constructor argument reads the column at offset plus its ordinal, so with offset 0,
        // LIKE_MARK comes from column 13. An SQL NULL becomes a null field.
        HomeInfoBeanDB entity = new HomeInfoBeanDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // homeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // img
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sale
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // like_total
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // distance
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user_name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_img
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_sign
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // like_mark
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomeInfoBeanDB entity, int offset) {
        // Overwrites every field, id included, so no value from the object's earlier state
        // remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSale(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLike_total(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDistance(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUser_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_img(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_sign(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLike_mark(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(HomeInfoBeanDB entity, long rowId) {
        // Example: an entity inserted with a null id whose row gets rowId 5 ends with getId()
        // equal to 5, so a later update of the same object targets row 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HomeInfoBeanDB entity) {
        // Returns null both for a null entity and for one that was never inserted, so the result
        // can't tell them apart.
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
