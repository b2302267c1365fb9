/*
 * greenDAO data-access class that maps im_friend_info objects to the IM_FRIEND_INFO table.
 * Properties fixes each field's ordinal and column, and createTable and dropTable issue the DDL.
 * bindValues writes an entity into a statement, readEntity and readKey read a cursor row back, and
 * updateKeyAfterInsert copies the new row id into the entity. The ordinals, the column order in
 * createTable, and the bind and cursor indexes must stay aligned.
 */
package com.sybenex.fuxing.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class im_friend_infoDao extends AbstractDao<im_friend_info, Long> {

    public static final String TABLENAME = "IM_FRIEND_INFO";

    /**
     * Properties of entity im_friend_info.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to the _id column, and the true flag marks it as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property FirstLetters = new Property(4, String.class, "firstLetters", false, "FIRST_LETTERS");
        public final static Property FullLetters = new Property(5, String.class, "fullLetters", false, "FULL_LETTERS");
    }


    public im_friend_infoDao(DaoConfig config) {
        super(config);
    }
    
    public im_friend_infoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IM_FRIEND_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT NOT NULL ," + // 1: username
                "\"NAME\" TEXT NOT NULL ," + // 2: name
                "\"PHONE\" TEXT NOT NULL ," + // 3: phone
                "\"FIRST_LETTERS\" TEXT NOT NULL ," + // 4: firstLetters
                "\"FULL_LETTERS\" TEXT NOT NULL );"); // 5: fullLetters
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IM_FRIEND_INFO\"";
        db.execSQL(sql);
    }
 
    @Override
    protected final void bindValues(DatabaseStatement stmt, im_friend_info entity) {
        // Bind slots are 1-based and follow the Properties order, so slot 1 is id and slot 6 is
        // fullLetters. Clearing first keeps a value from an earlier row out of a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, which SQLite treats as NULL, so AUTOINCREMENT assigns
        // the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString rejects null, so each of these fields must be set before saving,
        // matching the NOT NULL columns.
        stmt.bindString(2, entity.getUsername());
        stmt.bindString(3, entity.getName());
        stmt.bindString(4, entity.getPhone());
        stmt.bindString(5, entity.getFirstLetters());
        stmt.bindString(6, entity.getFullLetters());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, im_friend_info entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUsername());
        stmt.bindString(3, entity.getName());
        stmt.bindString(4, entity.getPhone());
        stmt.bindString(5, entity.getFirstLetters());
        stmt.bindString(6, entity.getFullLetters());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; it is 0 when the row
        // holds only this table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public im_friend_info readEntity(Cursor cursor, int offset) {
        im_friend_info entity = new im_friend_info( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // username
            cursor.getString(offset + 2), // name
            cursor.getString(offset + 3), // phone
            cursor.getString(offset + 4), // firstLetters
            cursor.getString(offset + 5) // fullLetters
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, im_friend_info entity, int offset) {
        // Refills an existing object in place, reading the same offsets as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setPhone(cursor.getString(offset + 3));
        entity.setFirstLetters(cursor.getString(offset + 4));
        entity.setFullLetters(cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(im_friend_info entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so later updates or deletes
        // of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(im_friend_info entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(im_friend_info entity) {
        // An entity counts as stored only once it has an id; a new object has none until an insert
        // fills it in.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
