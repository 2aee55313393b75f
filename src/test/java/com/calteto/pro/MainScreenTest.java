package com.calteto.pro;

import android.widget.ListView;

import com.calteto.pro.fragment.PlaylistFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.itune.radio.R;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    @Test
    public void opensOnThePlaylistsTab() throws Exception {
        Main2 main = Robolectric.buildActivity(Main2.class).setup().get();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaylistFragment);
        final ListView list = (ListView) main.findViewById(R.id.container).findViewById(R.id.lvList);
        Host.waitFor("channel playlists", () -> list.getCount() > 0);
        assertEquals(40, list.getCount());
    }
}
