/*
 * Sets up the player tests. Before each test, bindService binds MusicService through Host and
 * pushes the service's destroy onto the inherited started stack. open then launches Main2 and has
 * MediaSourceResolver build the player intent, which it captures and uses to launch Main3. The
 * helpers read the service's private media player by reflection, poll until a given list index is
 * playing, and click or read views by id.
 */
package com.calteto.pro;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.services.MusicService;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.PlaybackEnums.PlayerState;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

/** Tests that open Main3 with MusicService bound, as the host binds it. */
public abstract class PlayerTestBase extends AppTestBase {
    protected static final String ROCK = "PLhd1HyMTk3f6eUiVu0ZBtkn3JH6J6U1W_";

    protected MusicService service;
    protected ActivityController<Main3> controller;
    protected Main3 player;

    protected ServiceController<MusicService> serviceController;

    @Before
    public void bindService() {
        serviceController = Host.bindMusicService(RuntimeEnvironment.getApplication());
        service = serviceController.get();
        // The destroy call goes on the inherited started stack, so the service is torn down along
        // with everything else the test started.
        started.push(serviceController::destroy);
    }

    /** Opens the player as the main screen does, through MediaSourceResolver.openPlayerActivity. */
    protected Main3 open(PlayListTop playlist, List<Video> videos, int position) {
        Main2 main = launch(Main2.class, null).get();
        // The videos are copied into a new ArrayList because openPlayerActivity takes an
        // ArrayList.
        MediaSourceResolver.openPlayerActivity(main, playlist, new ArrayList<Video>(videos), position);
        // The intent Main2 tried to start is captured from its shadow and used to launch Main3
        // explicitly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = launch(Main3.class, intent);
        player = controller.get();
        return player;
    }

    protected MediaPlayer mediaPlayer() {
        // Read by reflection on each call rather than cached.
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    protected void waitForPlaying(final int index) throws InterruptedException {
        // All four conditions must hold together: a current video at the given index, a STARTED
        // state, and a MediaPlayer that is really playing.
        Host.waitFor("video " + index + " playing", () -> service.getCurrentVideo() != null
                && service.getVideoList().indexOf(service.getCurrentVideo()) == index
                && service.getPlaybackState() == PlayerState.STARTED && shadowOf(mediaPlayer()).isReallyPlaying());
    }

    protected void click(int id) {
        player.findViewById(id).performClick();
    }

    protected String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * The name is set to the id, so rows have a title without any details being fetched.
     */
    protected static Video video(String youtubeId) {
        Video video = new Video();
        video.setYoutubeId(youtubeId);
        video.setName(youtubeId);
        return video;
    }
}
