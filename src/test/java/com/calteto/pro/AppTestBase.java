package com.calteto.pro;

import android.widget.AbsListView;

import com.calteto.pro.ads.AdsSetting;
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
        // The app keeps one database and one ad config per process; each test gets its own, so
        // a thread left from an earlier test can't change what this one waits for.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdsSetting.class, "instance", null);
    }

    /** What the list view reports when the user flings to its last row. */
    protected static void scrollToEnd(AbsListView list, AbsListView.OnScrollListener listener) {
        int count = list.getCount();
        listener.onScroll(list, count - 10, 10, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
