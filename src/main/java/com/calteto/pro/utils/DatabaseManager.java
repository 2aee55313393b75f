/*
 * Builds one shared database session on first request and hands it out. Later getInstance calls
 * ignore their context and return the same object.
 */
package com.calteto.pro.utils;

import android.content.Context;

import com.calteto.pro.data.DaoMaster;
import com.calteto.pro.data.DaoSession;

public class DatabaseManager {
    private static DatabaseManager instance = null;
    private DaoMaster.DevOpenHelper dbHelper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private DatabaseManager(Context context) {
        // The application context keeps the shared instance from holding on to an activity.
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises.
        this.dbHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "musictube.db", null);
        this.daoMaster = new DaoMaster(dbHelper.getWritableDatabase());
        this.daoSession = daoMaster.newSession();
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
    	return this.daoSession;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	
    	// Clearing the static field makes the next getInstance build a fresh helper and session.
    	instance = null;
    	daoMaster = null;
    	
    	dbHelper.close();
    	dbHelper = null;
    }
}
