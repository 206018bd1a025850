package vn.fenvenix.skaraoke;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CatalogueServer;
import vn.fenvenix.skaraoke.data.Song;

/**
 * Starts the app as its host would: the server stand-in, then MainActivity through create, start,
 * resume and visible. Once the catalogue is in, it prints what the screen shows.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        HttpServer server = CatalogueServer.start("stubs/catalogue.json", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.txt_status);
        for (int i = 0; i < 500 && !"Đã cập nhật thành công".equals(status.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Status: " + status.getText());
        System.out.println("Queue: " + ((TextView) activity.findViewById(R.id.count_songs)).getText());
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            Song song = (Song) list.getItemAtPosition(i);
            System.out.println(song.num + "  " + song.name);
        }
        server.stop(0);
    }
}
