/*
 * Posts and removes one ongoing media-control notification for the player. show replaces a null
 * artwork with a loading bitmap decoded at construction. It then picks, by CacheConfig, either a
 * standard notification with three action buttons or a custom RemoteViews layout with its own
 * buttons and image. Both use the same notification id, so each call replaces the previous
 * notification, and hide cancels it. The static shown flag records whether show ran more recently
 * than hide, across all instances.
 */
package com.calteto.pro.remote.controllers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.calteto.pro.Main2;
import com.calteto.pro.utils.caching.CacheConfig;

import jp.itune.radio.R;

public class NotificationController {
    /**
     * Public and static, shared by every instance: set on each show, cleared on each hide.
     */
    public static boolean shown = false;
    /**
     * Fixed at 1, so every notify replaces the last notification rather than adding another, and
     * hide's cancel targets that same one.
     */
    private static int notificationId = 1;

    private Context context;
    private NotificationManager notificationManager;
    private Bitmap defaultBitmap;

    public NotificationController(Context context) {
        // Holding the application context rather than the caller's context keeps this controller
        // from pinning an Activity.
        this.context = context.getApplicationContext();

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Decoded once per controller and reused as the fallback artwork on every show call.
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_loading);
    }

    public void show(String playlistName, String videoName, boolean isPlaying, Bitmap bitmap) {
        shown = true;
        // Substituting here means neither variant has to handle missing artwork from this path.
        if (bitmap == null) {
            bitmap = defaultBitmap;
        }

        if (CacheConfig.useStandardNotification()) {
            showStandard(playlistName, videoName, isPlaying, bitmap);
        } else {
            showCustom(playlistName, videoName, isPlaying, bitmap);
        }
    }

    /**
     * Title and text come from the playlist and video names, with the artwork as the large icon.
     * Maximum priority helps the controls stay near the top of the shade.
     */
    private void showStandard(String playlistName, String videoName, boolean isPlaying, Bitmap bitmap) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(playlistName)
                .setContentText(videoName)
                .setLargeIcon(bitmap)
                .setPriority(Notification.PRIORITY_MAX);

        final Intent resultIntent = new Intent(context, Main2.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        100,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);

        int imageVideoControl = R.drawable.play_play;

        if (isPlaying) {
            imageVideoControl = R.drawable.play_pause;
        }

        // These are the same request codes and actions as the widget, so both surfaces fire the
        // same broadcasts.
        PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(context, 2, new Intent("action.media.previous.video"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 3, new Intent("action.media.next.video"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playOrPause = PendingIntent.getBroadcast(context, 4, new Intent("action.media.play.or.pause.video"), PendingIntent.FLAG_UPDATE_CURRENT);

        // The empty titles leave each button to rely on its icon. The call order fixes the button
        // order: previous, play/pause, next.
        builder.addAction(R.drawable.selector_controller_previous_chapter, "", pendingIntentPrevious);
        builder.addAction(imageVideoControl, "", playOrPause);
        builder.addAction(R.drawable.selector_controller_next_chapter, "", pendingIntentNext);

        final Notification notification = builder.build();
        // Set after build so it is not overwritten. The ongoing flag stops the user from swiping
        // the notification away, which leaves hide to remove it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notificationManager.notify(NotificationController.notificationId, notification);
    }

    private void showCustom(String playlistName, String videoName, boolean isPlaying, Bitmap bitmap) {

        // The fixed title and empty text belong to the builder's default view. setContent below
        // supplies the custom layout that is shown instead.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Music Controller")
                .setContentText("");

        final Intent resultIntent = new Intent(context, Main2.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        100,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_top_video_controller);

        PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(context, 2, new Intent("action.media.previous.video"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 3, new Intent("action.media.next.video"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playOrPause = PendingIntent.getBroadcast(context, 4, new Intent("action.media.play.or.pause.video"), PendingIntent.FLAG_UPDATE_CURRENT);

        // The row is never set back to VISIBLE here. It relies on the layout default, which works
        // because the RemoteViews is new each call.
        if (TextUtils.isEmpty(playlistName)) {
            remoteViews.setViewVisibility(R.id.tvPlaylistName, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.tvPlaylistName, playlistName);
        }
        // Unlike the widget, the name is set even when empty, which blanks the text.
        remoteViews.setTextViewText(R.id.tvVideoName, videoName);
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.ivPlayOrPause, R.drawable.play_pause);
        } else {
            remoteViews.setImageViewResource(R.id.ivPlayOrPause, R.drawable.play_play);
        }
        // The play/pause handler sits on the image itself, so one view both shows the state and
        // receives the tap.
        remoteViews.setOnClickPendingIntent(R.id.btnPreviousChapter, pendingIntentPrevious);
        remoteViews.setOnClickPendingIntent(R.id.btnNextChapter, pendingIntentNext);
        remoteViews.setOnClickPendingIntent(R.id.ivPlayOrPause, playOrPause);

        if (bitmap == null) {
            remoteViews.setImageViewResource(R.id.ivNotifyImage, R.drawable.ic_launcher);
        } else {
            remoteViews.setImageViewBitmap(R.id.ivNotifyImage, bitmap);
        }

        builder.setContent(remoteViews);

        final Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notificationManager.notify(NotificationController.notificationId, notification);

    }

    /**
     * Cancelling an id with nothing posted does nothing, so hide can be called repeatedly or
     * before show.
     */
    public void hide() {
        notificationManager.cancel(NotificationController.notificationId);
        shown = false;
    }
}
