/*
 * Draws the top music widget by building one RemoteViews from widget_top_layout and pushing it,
 * through the provider's ComponentName, to all its widget instances at once. The view holds the
 * playlist and video names, a play or pause icon, the artwork, and click handlers. The three
 * buttons send previous, next and play/pause broadcasts, and tapping the widget body opens Main2
 * as a launcher entry. onUpdate first draws an idle state, then broadcasts an update action so a
 * listener can redraw with real playback data.
 */
package com.calteto.pro.remote.controllers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.calteto.pro.Main2;
import com.calteto.pro.utils.TraceLog;

import jp.itune.radio.R;

public class MusicTopWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Nulls and false give the idle look: the playlist row is hidden, the video text keeps the
        // layout's default, the play icon is shown, and the launcher icon stands in for artwork.
        MusicTopWidgetProvider.updateWidget(context, null, null, false, null);
        final Intent intent = new Intent("action.update.music.widget");
        context.sendBroadcast(intent);
    }

    public static void updateWidget(Context context, String playlistName, String videoName, boolean isPlaying, Bitmap bitmap) {
        final ComponentName serviceName = new ComponentName(context.getPackageName(), MusicTopWidgetProvider.class.getName());

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_top_layout);
        // The selector drawables show play while paused and pause while playing.
        int imageRes = R.drawable.selector_widget_play;
        if (isPlaying) {
            imageRes = R.drawable.selector_widget_pause;
        }

        TraceLog.logInfo("video: " + videoName + ", playlist: " + playlistName + ", isPlaying: " + isPlaying + ", bitmap not null? : " + (bitmap != null));
        // Request codes 2, 3 and 4 keep the three broadcasts distinct. NotificationController uses
        // the same codes and actions, so both resolve to the same PendingIntents, and
        // FLAG_UPDATE_CURRENT reuses an existing one instead of creating another.
        PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(context, 2, new Intent("action.media.previous.video"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 3, new Intent("action.media.next.video"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playOrPause = PendingIntent.getBroadcast(context, 4, new Intent("action.media.play.or.pause.video"), PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent resultIntent = new Intent(context, Main2.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 100 with the launcher action and category matches the notification's
        // content intent, so tapping either one brings up the app's main entry.
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        100,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // The row is set visible again explicitly whenever a name is present, so a hidden row
        // never sticks.
        if (TextUtils.isEmpty(playlistName)) {
            remoteViews.setViewVisibility(R.id.tvPlaylistName, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.tvPlaylistName, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tvPlaylistName, playlistName);
        }
        // With an empty or null name the text is left untouched. Because the RemoteViews is built
        // fresh each call, this shows the layout's default text, not the previous title.
        if (!TextUtils.isEmpty(videoName)) {
            remoteViews.setTextViewText(R.id.tvVideoName, videoName);
        }
        remoteViews.setImageViewResource(R.id.viewPlay, imageRes);
        if (bitmap == null) {
            remoteViews.setImageViewResource(R.id.ivWidgetImage, R.drawable.ic_launcher);
        } else {
            remoteViews.setImageViewBitmap(R.id.ivWidgetImage, bitmap);
        }

        remoteViews.setOnClickPendingIntent(R.id.viewPrevious, pendingIntentPrevious);
        remoteViews.setOnClickPendingIntent(R.id.viewNext, pendingIntentNext);
        remoteViews.setOnClickPendingIntent(R.id.viewPlay, playOrPause);
        // The body handler covers the whole widget, while the three buttons get their own handlers
        // on their child views.
        remoteViews.setOnClickPendingIntent(R.id.widgetView, resultPendingIntent);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(serviceName, remoteViews);
    }
}
