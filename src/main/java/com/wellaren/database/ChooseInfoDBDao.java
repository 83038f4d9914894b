/*
 * Maps ChooseInfoDB objects to the eight-column CHOOSE_INFO_DB table for greenDAO's AbstractDao.
 * DaoMaster uses the static createTable and dropTable to build or clear the schema. The base class
 * uses bindValues to write an entity into a prepared insert or update statement, readEntity and
 * readKey to turn cursor rows back into objects, and updateKeyAfterInsert to copy the new row id
 * into the entity. Column positions must agree across Properties, the CREATE TABLE text, the bind
 * indexes and the cursor offsets, or values land in the wrong fields.
 */
package com.wellaren.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CHOOSE_INFO_DB (entity ChooseInfoDB).
 */
public class ChooseInfoDBDao extends AbstractDao<ChooseInfoDB, Long> {

    public static final String TABLENAME = "CHOOSE_INFO_DB";

    /**
     * Properties of entity ChooseInfoDB; ordinals are the column indexes.
     */
    public static class Properties {
        /**
         * The Property arguments are column index, Java type, field name, primary-key flag and SQL
         * column name. Only "_id" is marked as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Longitude = new Property(1, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(2, String.class, "latitude", false, "LATITUDE");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Sale_begin = new Property(4, String.class, "sale_begin", false, "SALE_BEGIN");
        public final static Property Sale_end = new Property(5, String.class, "sale_end", false, "SALE_END");
        public final static Property Scope = new Property(6, String.class, "scope", false, "SCOPE");
        public final static Property Page = new Property(7, String.class, "page", false, "PAGE");
    };

    public ChooseInfoDBDao(DaoConfig config) {
        super(config);
    }

    public ChooseInfoDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All seven value columns are TEXT, so coordinates and sale bounds are compared as strings
        // in SQL. "_id INTEGER PRIMARY KEY" is an alias of the rowid, so an insert without an id
        // is given one.
        db.execSQL("CREATE TABLE " + constraint + "'CHOOSE_INFO_DB' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LONGITUDE' TEXT," + // 1: longitude
                "'LATITUDE' TEXT," + // 2: latitude
                "'TYPE' TEXT," + // 3: type
                "'SALE_BEGIN' TEXT," + // 4: sale_begin
                "'SALE_END' TEXT," + // 5: sale_end
                "'SCOPE' TEXT," + // 6: scope
                "'PAGE' TEXT);"); // 7: page
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHOOSE_INFO_DB'";
        db.execSQL(sql);
    }

    /** Clears the statement first, so a null id is not bound from the previous entity. */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChooseInfoDB entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Each bind index is the Property ordinal plus one; for example, sale_begin has
            // ordinal 4 and binds at index 5. A null field is skipped and is stored as NULL.
            stmt.bindLong(1, id);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(2, longitude);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(3, latitude);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String sale_begin = entity.getSale_begin();
        if (sale_begin != null) {
            stmt.bindString(5, sale_begin);
        }

        String sale_end = entity.getSale_end();
        if (sale_end != null) {
            stmt.bindString(6, sale_end);
        }

        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(7, scope);
        }

        String page = entity.getPage();
        if (page != null) {
            stmt.bindString(8, page);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column of this entity's key. It is 0 for a query on this table
        // alone and larger when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChooseInfoDB readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0, PAGE comes from column
        // 7. An SQL NULL becomes a null field.
        ChooseInfoDB entity = new ChooseInfoDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // longitude
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sale_begin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sale_end
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // scope
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // page
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChooseInfoDB entity, int offset) {
        // Overwrites every field, id included, so nothing from the object's earlier state
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLongitude(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSale_begin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSale_end(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScope(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(ChooseInfoDB entity, long rowId) {
        // Example: after an insert with a null id that produced rowId 12, the entity's id becomes
        // 12 and later updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChooseInfoDB entity) {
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
