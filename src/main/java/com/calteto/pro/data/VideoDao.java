/*
 * Maps Video objects to rows of the VIDEO table for greenDAO's AbstractDao, which calls the
 * overrides below whenever it saves or loads. Each column has a fixed position that must agree
 * everywhere: the ordinal of its Property, the column order in createTable, the 1-based bind index
 * in bindValues and the offset added in both readEntity methods. After an insert the generated row
 * id is written back into the entity, so later updates and refreshes of that object find its row.
 */
package com.calteto.pro.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table VIDEO.
 */
public class VideoDao extends AbstractDao<Video, Long> {

    /**
     * Must match the table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "VIDEO";

    /**
     * Properties of entity Video.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key: rows are found by this property, and its position matches
         * bind index 1 and cursor offset 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property YoutubeId = new Property(1, String.class, "youtubeId", false, "YOUTUBE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Declared as a Java boolean but stored as an INTEGER column holding 0 or 1.
         */
        public final static Property IsFavorite = new Property(3, boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property CacheState = new Property(4, int.class, "cacheState", false, "CACHE_STATE");
    }

    /**
     * The session is handed on to AbstractDao together with the config that names the table and
     * columns.
     */
    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, running this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'YOUTUBE_ID' TEXT," +
                "'NAME' TEXT," +
                "'IS_FAVORITE' INTEGER NOT NULL ," +
                "'CACHE_STATE' INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL throw.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO'");
    }

    /** The first stored video with this YouTube id, or null. */
    public Video findByYoutubeId(String youtubeId) {
        // The limit keeps unique() from failing when several rows share one YouTube id; it returns
        // null when none match.
        return queryBuilder().where(Properties.YoutubeId.eq(youtubeId)).limit(1).unique();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Video entity) {
        // The statement is reused between entities, and a null field is left unbound below, so old
        // bindings must be cleared or the previous entity's value would be written into that
        // column.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unbound id is stored as NULL, so SQLite assigns a new row id to the INTEGER PRIMARY
        // KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String youtubeId = entity.getYoutubeId();
        if (youtubeId != null) {
            stmt.bindString(2, youtubeId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // true is written as 1 and false as 0.
        stmt.bindLong(4, entity.getIsFavorite() ? 1l : 0l);
        // Always bound, because the column is NOT NULL.
        stmt.bindLong(5, entity.getCacheState());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read from a cursor whose columns for this entity do not start at
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Video readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order: id, YouTube id, name, favorite flag,
        // cache state.
        return new Video(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getShort(offset + 3) != 0,
                cursor.getInt(offset + 4));
    }

    @Override
    protected void readEntity(Cursor cursor, Video entity, int offset) {
        // Refreshes an existing object in place from the same column positions as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYoutubeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any non-zero value reads as true.
        entity.setIsFavorite(cursor.getShort(offset + 3) != 0);
        entity.setCacheState(cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Video entity, long rowId) {
        // The row id SQLite returns is the value of the INTEGER PRIMARY KEY column, so it becomes
        // the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Video entity) {
        // Gives null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao copy values back into existing entity objects on
        // refresh.
        return true;
    }
}
