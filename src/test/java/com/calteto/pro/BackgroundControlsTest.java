/*
 * Checks that once the player screen is gone, MusicService can still be controlled from outside
 * the app. The notification and the home-screen widget must show the playlist and the current
 * track, follow track changes, and act on the service through their buttons. Each test first calls
 * openInBackground, which starts playback and then pauses and stops the player activity. Most
 * steps wait through Host.waitFor, because the service updates the notification and the widget on
 * its own threads.
 */
package com.calteto.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.remote.controllers.MusicTopWidgetProvider;
import com.calteto.pro.utils.PlaybackEnums.PlayerState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

import jp.itune.radio.R;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification and the home-screen widget driving MusicService while the player is away. */
public class BackgroundControlsTest extends PlayerTestBase {
    /**
     * The application context, used to reach the notification and widget managers.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification() {
        // Returns the first notification; callers assert that exactly one is shown before relying
        // on it.
        return notifications().getAllNotifications().get(0);
    }

    /**
     * Opens the playlist at track 0 and waits until it plays, then pauses and stops the activity
     * so the player is no longer visible. The final idle runs the main-looper work that this
     * posts, such as showing the notification.
     */
    private void openInBackground() throws Exception {
        // An empty video list is passed together with the ROCK playlist id.
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        waitForPlaying(0);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingThePlayerShowsTheNotificationAndItsActionsActOnTheService() throws Exception {
        openInBackground();
        assertEquals(1, notifications().size());
        assertEquals("Top Rock Music Tracks", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Golden Love - The Lanterns", notification().extras.getString(Notification.EXTRA_TEXT));
        // Three actions: index 2 moves to the next track, index 1 pauses, and index 0 returns to
        // track 0, as the steps below show.
        assertEquals(3, notification().actions.length);

        notification().actions[2].actionIntent.send();
        waitForPlaying(1);
        // The service updates the notification after the track changes, so the text is polled
        // rather than read once.
        Host.waitFor("the notification to follow", () -> "Midnight Night - Northbound"
                .equals(notification().extras.getString(Notification.EXTRA_TEXT)));
        notification().actions[1].actionIntent.send();
        // The service's reported state and the media player must both show a pause; either one
        // alone could come first.
        Host.waitFor("pause", () -> service.getPlaybackState() == PlayerState.PAUSED && !shadowOf(mediaPlayer()).isReallyPlaying());
        notification().actions[0].actionIntent.send();
        waitForPlaying(0);
    }

    @Test
    public void theWidgetFollowsTheServiceAndItsButtonsActOnIt() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created before playback so the provider receives the service's updates
        // from the start.
        int widgetId = widgets.createWidget(MusicTopWidgetProvider.class, R.layout.widget_top_layout);
        openInBackground();
        // Waits until the image view holds a decoded bitmap 120 pixels wide, not merely any
        // drawable.
        Host.waitFor("the widget to show the track and its thumbnail", () -> {
            ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.ivWidgetImage);
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120;
        });
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Top Rock Music Tracks", ((TextView) widget.findViewById(R.id.tvPlaylistName)).getText().toString());
        assertEquals("Golden Love - The Lanterns", ((TextView) widget.findViewById(R.id.tvVideoName)).getText().toString());

        // The widget's next button moves the service to track 1.
        widget.findViewById(R.id.viewNext).performClick();
        waitForPlaying(1);
        Host.waitFor("the widget to follow", () -> "Midnight Night - Northbound".equals(((TextView) widgets
                .getViewFor(widgetId).findViewById(R.id.tvVideoName)).getText().toString()));
        // While playing, the play button pauses.
        widgets.getViewFor(widgetId).findViewById(R.id.viewPlay).performClick();
        Host.waitFor("pause", () -> service.getPlaybackState() == PlayerState.PAUSED && !shadowOf(mediaPlayer()).isReallyPlaying());

        // Tapping the widget body opens Main2.
        widgets.getViewFor(widgetId).findViewById(R.id.widgetView).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main2.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void stoppingTheServiceHidesTheNotificationAndResetsTheWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MusicTopWidgetProvider.class, R.layout.widget_top_layout);
        openInBackground();
        assertEquals(1, notifications().size());

        // Pressing back in Main2 makes the service stop itself.
        Main2 main = launch(Main2.class, null).get();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The system destroys a service that stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Robolectric does not destroy a service that only stopped itself, so the test does it as
        // the system would.
        serviceController.destroy();
        assertEquals(0, notifications().size());
        // Once the service is destroyed, the widget shows its idle text.
        assertEquals("No video is playing.", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tvVideoName))
                .getText().toString());
    }
}
