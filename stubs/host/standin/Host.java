/*
 * The host's part, standing in for the device that would run the app: Robolectric is the host
 * here, and this class does for it only what a device does and Robolectric doesn't. It starts the
 * YouTube stand-in, answers bindService with the real MusicService's binder, and, as a device's
 * decoder does, reads the length of each media source from its WAV header (see HostMediaPlayer).
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.calteto.pro.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /** Starts the YouTube stand-in (once per JVM) and the media decoder. */
    public static void start() throws Exception {
        YoutubeStandIn.start();
        ShadowMediaPlayer.setMediaInfoProvider(Host::decode);
    }

    /** Creates MusicService and hands its binder to whoever binds it, as the system would. */
    public static ServiceController<MusicService> bindMusicService(Application application) {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MusicService.class), controller.get().onBind(new Intent()));
        return controller;
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * The length of a WAV source, read from its header; a source that can't be read gets length 0,
     * which HostMediaPlayer reports as an error once preparing ends.
     */
    static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        byte[] header = new byte[44];
        try (InputStream in = uri.startsWith("http") ? new URL(uri).openStream()
                : new FileInputStream(new URI(uri).getPath())) {
            new DataInputStream(in).readFully(header);
            // Reads the byte rate and data size at the fixed offsets 28 and 40, so only the plain
            // 44-byte WAV header works; a device's decoder walks the chunks and also reads other
            // formats.
            long byteRate = littleEndian(header, 28);
            long dataSize = littleEndian(header, 40);
            return new ShadowMediaPlayer.MediaInfo((int) (dataSize * 1000 / byteRate), 0);
        } catch (Exception e) {
            return new ShadowMediaPlayer.MediaInfo(0, 0);
        }
    }

    private static long littleEndian(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }
}
