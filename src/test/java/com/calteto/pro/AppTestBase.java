package com.calteto.pro;

import com.calteto.pro.utils.DatabaseManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** Runs each test on the host with the YouTube stand-in and a fresh database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void startHost() throws Exception {
        Host.start();
        // The app keeps one database per process; each test gets the new application's.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }
}
