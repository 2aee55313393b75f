/*
 * The host's part of the media player (see Host): Robolectric's player never reports a video
 * size, and MusicService starts playback on the first size report after prepare, as a device's
 * decoder sends one. So this one reports a size once preparing ends, or an I/O error when the
 * source could not be read.
 */
package standin;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
    @RealObject
    private MediaPlayer realPlayer;

    @Override
    public void invokePreparedListener() {
        if (getMediaInfo().duration <= 0) {
            invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        super.invokePreparedListener();
        MediaPlayer.OnVideoSizeChangedListener listener =
                ReflectionHelpers.getField(realPlayer, "mOnVideoSizeChangedListener");
        if (listener != null) {
            // Always 320x180, whatever the source, where a device reports the stream's own size.
            listener.onVideoSizeChanged(realPlayer, 320, 180);
        }
    }
}
