/*
 * The start command (see README): launches Main2 on the host (Robolectric, see Host) with the
 * YouTube stand-in, prints what the Playlists tab lists and writes a screenshot to
 * target/screenshot.png.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.calteto.pro.Main2;
import com.calteto.pro.data.PlayListTop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jp.itune.radio.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        Host.bindMusicService(RuntimeEnvironment.getApplication());
        Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
        final ListView playlists = (ListView) main.findViewById(R.id.container).findViewById(R.id.lvList);
        Host.waitFor("the channel's playlists", () -> playlists.getCount() > 0);
        System.out.println("Playlists tab:");
        for (int i = 0; i < playlists.getCount(); i++) {
            System.out.println("  " + ((PlayListTop) playlists.getItemAtPosition(i)).getName());
        }
        // The thumbnails load two at a time, each finishing on the main looper, which runs here.
        long thumbnails = System.currentTimeMillis() + 1000;
        Host.waitFor("the screen", () -> System.currentTimeMillis() > thumbnails);
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
