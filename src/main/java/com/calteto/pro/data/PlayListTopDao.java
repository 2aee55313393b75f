/*
 * Maps PlayListTop to the PLAY_LIST_TOP table for greenDAO. Properties gives each field's ordinal,
 * type and column name; createTable and dropTable manage the table; bindValues writes entity
 * fields into statement slots and the readEntity methods read them back from cursor columns. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes (ordinal plus one) and the
 * cursor offsets must all agree, because values are matched by position only.
 */
package com.calteto.pro.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PLAY_LIST_TOP.
 */
public class PlayListTopDao extends AbstractDao<PlayListTop, Long> {

    public static final String TABLENAME = "PLAY_LIST_TOP";

    /**
     * Properties of entity PlayListTop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match cursor offsets offset+0 to offset+5; Id is the primary key, stored
         * in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, Long.class, "serverId", false, "SERVER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * A primitive boolean, so the column is NOT NULL and holds 0 or 1.
         */
        public final static Property IsFavorite = new Property(3, boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property YoutubeId = new Property(4, String.class, "youtubeId", false, "YOUTUBE_ID");
        public final static Property ImageThumb = new Property(5, String.class, "imageThumb", false, "IMAGE_THUMB");
    }

    public PlayListTopDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS 'PLAY_LIST_TOP'
        // (", so calling it on an existing table does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PLAY_LIST_TOP' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'SERVER_ID' INTEGER," +
                "'NAME' TEXT," +
                "'IS_FAVORITE' INTEGER NOT NULL ," +
                "'YOUTUBE_ID' TEXT," +
                "'IMAGE_THUMB' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PLAY_LIST_TOP'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PlayListTop entity) {
        // The statement is reused, so old bindings are cleared first; a null field then leaves its
        // slot unbound, which SQLite stores as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns a new rowid to the INTEGER PRIMARY KEY on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(2, serverId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(4, entity.getIsFavorite() ? 1l : 0l);
        String youtubeId = entity.getYoutubeId();
        if (youtubeId != null) {
            stmt.bindString(5, youtubeId);
        }
        String imageThumb = entity.getImageThumb();
        if (imageThumb != null) {
            stmt.bindString(6, imageThumb);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity be read from a cursor where its columns do not start at index
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected PlayListTop readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; the flag is true for any nonzero stored
        // value.
        return new PlayListTop(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getShort(offset + 3) != 0,
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected void readEntity(Cursor cursor, PlayListTop entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsFavorite(cursor.getShort(offset + 3) != 0);
        entity.setYoutubeId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageThumb(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(PlayListTop entity, long rowId) {
        // Writes the new row id back into the entity so later updates and deletes can find it by
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PlayListTop entity) {
        // A null entity gives a null key rather than failing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
