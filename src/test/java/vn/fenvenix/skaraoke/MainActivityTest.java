/*
 * Runs MainActivity under Robolectric against the local CatalogueServer, with stub YouTube and ad
 * views whose public fields show what plays and what was requested. Most tests start a server with
 * a catalogue file and a banner flag, build the activity through setup and poll the main looper
 * until the status line reports that the download finished. Remote keys are dispatched as a down
 * then an up event, on-screen keys are found by their label, and the player's listeners are called
 * directly to act as the video player. setUp nulls the static helper fields, and tearDown closes
 * the database and stops the server.
 */
package vn.fenvenix.skaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CatalogueServer;
import vn.fenvenix.skaraoke.data.DatabaseHandler;
import vn.fenvenix.skaraoke.data.Song;
import vn.fenvenix.skaraoke.utils.GlobalVars;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CATALOGUE = "stubs/catalogue.json";
    /**
     * The video the tests expect to play whenever no chosen song is playing.
     */
    private static final String DEFAULT_VIDEO = "hn1bdEiG4sQ";
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The stub view; its videoId and playing fields are what the assertions read.
     */
    private YouTubePlayerView player;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test in Robolectric's sandbox.
        for (Field field : new Field[]{DatabaseHandler.class.getDeclaredField("instance"),
                GlobalVars.class.getDeclaredField("loading")}) {
            field.setAccessible(true);
            // A null target is how reflection sets a static field, so the next getInstance builds
            // a new helper.
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // getInstance here may build a helper if the test never opened one; either way the
        // database is closed before the next test.
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).close();
        // A test that stopped the server itself sets this to null, so it is not stopped twice.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startShowsStatusAndStoredCatalogueWithoutDownload() throws Exception {
        server = CatalogueServer.start(CATALOGUE, true);
        // Only name_search is set, which is enough for the row to match an empty search, so the
        // test expects one listed song.
        Song song = new Song();
        song.name_search = "bai mot";
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).insertSong(song);
        start();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, menu().getVisibility());
        assertEquals("0", text(R.id.count_songs));
        assertEquals("Bạn hãy chọn bài hát để hát đi nào! có 1 bài hát", text(R.id.txt_status));
        assertEquals(1, list().getCount());
        // No dialog at all means no loading dialog, so the stored row was used without a download.
        assertNull(ShadowDialog.getLatestDialog());
        // The stub's initialize posts onReady, which the idle in start() runs; the test expects
        // the default video to have been loaded by then.
        assertEquals(DEFAULT_VIDEO, player.videoId);
        assertTrue(player.playing);
    }

    @Test
    public void firstStartDownloadsCatalogue() throws Exception {
        startWithCatalogue();
        // The loading dialog was shown, then dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Assumes the catalogue file holds five songs, in the order the list shows them.
        assertEquals(5, list().getCount());
        assertEquals("Em của ngày hôm qua", ((Song) list().getItemAtPosition(0)).name);
    }

    @Test
    public void downloadFailuresShowAlerts() throws Exception {
        // The server cannot read this file, so it answers status false with a message that
        // includes the exception. That message names the missing path, which the alert check below
        // looks for.
        server = CatalogueServer.start("stubs/missing.json", true);
        start();
        // The loading dialog is an AlertDialog too, so the wait is for the dialog shown after it.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Thông báo từ server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("missing.json"));
        assertEquals(0, list().getCount());

        server.stop(0);
        server = null;
        // Clears the first run's alert, so the title read after the next wait comes from the
        // second run.
        ShadowAlertDialog.reset();
        // With the server stopped, the request fails to connect, and the test expects the "Oops!"
        // alert rather than the server's message.
        start();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Oops!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void bannerFlagShowsOrHidesAdView() throws Exception {
        server = CatalogueServer.start(CATALOGUE, true);
        start();
        AdView shown = activity.findViewById(R.id.ad_view);
        // The stub AdView records the request passed to loadAd, so a non-null value shows that an
        // ad was asked for.
        waitFor(() -> shown.lastRequest != null);
        assertEquals(View.VISIBLE, shown.getVisibility());

        server.stop(0);
        // The first server was stopped above, which frees the port for this one.
        server = CatalogueServer.start(CATALOGUE, false);
        start();
        AdView hidden = activity.findViewById(R.id.ad_view);
        waitFor(() -> hidden.getVisibility() == View.GONE);
        // With show_banner false, the view is hidden and loadAd is never called.
        assertNull(hidden.lastRequest);
    }

    @Test
    public void searchFromRemoteAndOnScreenKeys() throws Exception {
        startWithCatalogue();
        // The test expects one letter from a remote press, although press() dispatches both a down
        // and an up event.
        press(KeyEvent.KEYCODE_N);
        key("O").performClick();
        assertEquals("Bạn hãy chọn: no Có 1 bài hát tìm thấy", text(R.id.txt_status));
        assertEquals("Nơi này có anh", ((Song) list().getItemAtPosition(0)).name);
        press(KeyEvent.KEYCODE_DEL);
        // Deleting back to "n" matches all five songs, since each name_search contains an n.
        assertEquals("Bạn hãy chọn: n Có 5 bài hát tìm thấy", text(R.id.txt_status));
        key("Cách").performClick();
        key("9").performClick();
        // The status echoes the search text, so the space typed with Cách shows between n and 9.
        assertEquals("Bạn hãy chọn: n 9 Có 0 bài hát tìm thấy", text(R.id.txt_status));
        assertEquals(0, list().getCount());
    }

    @Test
    public void chosenSongsQueueAndPlayInTurn() throws Exception {
        startWithCatalogue();
        // A null view is enough because the activity's click handler is called by position.
        list().performItemClick(null, 1, 1);
        idle();
        // The test expects the second row's song to start playing at once.
        assertEquals("yt_song_002", player.videoId);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals("yt_song_002", player.videoId);
        // The count and status cover both chosen songs, the one playing included, and the playing
        // video does not change.
        assertEquals("2", text(R.id.count_songs));
        assertEquals("Bạn đang hát bài: Nơi này có anh, Hồng nhan", text(R.id.txt_status));
    }

    @Test
    public void nextPlaysFollowingSongOrDefaultVideo() throws Exception {
        startWithCatalogue();
        for (int position = 0; position < 3; position++) {
            list().performItemClick(null, position, position);
        }
        // Acts as the player reporting a state change with 0; the test then expects the second
        // queued song to play.
        player.listener.onStateChange(0);
        idle();
        assertEquals("yt_song_002", player.videoId);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("yt_song_003", player.videoId);
        key("Tiếp").performClick();
        idle();
        // With the queue used up, Tiếp falls back to the default video and the count drops to 0.
        assertEquals(DEFAULT_VIDEO, player.videoId);
        assertEquals("0", text(R.id.count_songs));

        // While the catalogue loads, the queue stays and the default video plays.
        list().performItemClick(null, 3, 3);
        list().performItemClick(null, 4, 4);
        key("Cập nhật").performClick();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(DEFAULT_VIDEO, player.videoId);
        assertEquals("2", text(R.id.count_songs));
        // Lets the update's download finish before tearDown stops the server and closes the
        // database.
        waitForCatalogue();
    }

    @Test
    public void stopPausesAndPlayResumes() throws Exception {
        startWithCatalogue();
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        // Only the stub's playing flag is checked; pause and play just toggle it.
        assertFalse(player.playing);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.playing);
        key("Dừng").performClick();
        assertFalse(player.playing);
    }

    @Test
    public void keyboardUpdateDownloadsCatalogueAgain() throws Exception {
        startWithCatalogue();
        press(KeyEvent.KEYCODE_H);
        key("Cập nhật").performClick();
        waitForCatalogue();
        // The typed "h" no longer filters the list once the update finishes.
        assertEquals(5, list().getCount());
        // Five rather than ten rows shows that the old rows were deleted before the new catalogue
        // was stored.
        assertEquals(5, DatabaseHandler.getInstance(activity).getCountSongs());
    }

    @Test
    public void menuShowsHidesAndHidesItselfAfterFiveSeconds() throws Exception {
        startWithCatalogue();
        activity.findViewById(R.id.btn_menu).performClick();
        assertEquals(View.VISIBLE, menu().getVisibility());
        activity.findViewById(R.id.btn_menu).performClick();
        assertEquals(View.GONE, menu().getVisibility());
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, menu().getVisibility());
        press(KeyEvent.KEYCODE_SEARCH);
        assertEquals(View.GONE, menu().getVisibility());

        press(KeyEvent.KEYCODE_H);
        assertEquals(View.VISIBLE, menu().getVisibility());
        // 4.9 s after the key press the menu is still shown, and 0.1 s later it hides, which pins
        // the delay at five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, menu().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, menu().getVisibility());
        // Hiding cleared the search text: the next key starts a new one.
        press(KeyEvent.KEYCODE_B);
        assertEquals("Bạn hãy chọn: b Có 1 bài hát tìm thấy", text(R.id.txt_status));
    }

    @Test
    public void dpadMovesHighlightedRowWithinList() throws Exception {
        startWithCatalogue();
        press(KeyEvent.KEYCODE_DPAD_UP);
        // Moving up from the first row stays at position 0.
        assertEquals(0, list().getSelectedItemPosition());
        for (int i = 0; i < 6; i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Six downs over five rows stop at position 4, the last row.
        assertEquals(4, list().getSelectedItemPosition());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(3, list().getSelectedItemPosition());
    }

    @Test
    public void firstBackAsksForSecond() throws Exception {
        startWithCatalogue();
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("Bấm back thêm lần nữa để thoát", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenTurnsLandscapeWithPauseAction() throws Exception {
        startWithCatalogue();
        View decor = activity.getWindow().getDecorView();
        // Calls the first registered full-screen listener, as the player would on entering full
        // screen.
        player.fullScreenListeners.get(0).onYouTubePlayerEnterFullScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // The stub keeps the drawable passed to setCustomActionRight, and Robolectric records
        // which resource it came from.
        assertEquals(R.drawable.ic_pause_36dp, shadowOf(player.customActionIcon).getCreatedFromResId());
        player.customActionListener.onClick(player);
        assertFalse(player.playing);

        player.fullScreenListeners.get(0).onYouTubePlayerExitFullScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Leaving full screen sets the visibility flags back to SYSTEM_UI_FLAG_VISIBLE, which is
        // 0.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    }

    @Test
    public void destroyReleasesPlayer() throws Exception {
        startWithCatalogue();
        controller.pause().stop().destroy();
        // The stub's release nulls listener, so a null value shows that destroy released the
        // player.
        assertNull(player.listener);
    }

    /**
     * Starts with banners on and returns once the first download has finished.
     */
    private void startWithCatalogue() throws Exception {
        server = CatalogueServer.start(CATALOGUE, true);
        start();
        waitForCatalogue();
    }

    private void start() {
        // setup runs create, start, resume and visible in order.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the onReady that the stub player posted, before the player is read.
        idle();
        player = activity.findViewById(R.id.youtube_player_view);
    }

    private void waitForCatalogue() throws Exception {
        waitFor(() -> "Đã cập nhật thành công".equals(text(R.id.txt_status)));
    }

    /**
     * Up to 1000 polls of 20 ms, about 20 seconds. The sleeps leave time to the server and HTTP
     * threads, and idle runs what they posted to the main thread. The final assert fails if time
     * ran out.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.call());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, and the
     * first match in tree order wins. The search line comes before every key, so key("O") would
     * return it once it showed "no".
     */
    private View key(String label) {
        ArrayList<View> keys = new ArrayList<View>();
        activity.findViewById(R.id.keyboard).findViewsWithText(keys, label, View.FIND_VIEWS_WITH_TEXT);
        return keys.get(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View menu() {
        return activity.findViewById(R.id.view_list_songs_and_keyboard);
    }

    private ListView list() {
        return activity.findViewById(R.id.listview);
    }
}
