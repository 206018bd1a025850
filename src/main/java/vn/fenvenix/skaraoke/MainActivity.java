/*
 * Runs a karaoke screen that keeps a local song catalogue, lets the user filter it with an
 * on-screen keyboard or remote keys, and queues chosen songs for a YouTube player. On start the
 * list is read from DatabaseHandler, and only when it is empty is the full catalogue fetched from
 * the server, written to the database on a background thread and read back. Picked songs join
 * listSongsSelected, whose head is the one playing, and the player's state callback or a next key
 * removes the head and plays the following entry or a default video. The list-and-keyboard panel
 * hides itself after five seconds without input, through one shared Runnable on the main-thread
 * handler. A second server call decides whether the ad banner is loaded.
 */
package vn.fenvenix.skaraoke;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pierfrancescosoffritti.youtubeplayer.AbstractYouTubeListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.fenvenix.skaraoke.constants.Constants;
import vn.fenvenix.skaraoke.customs.KeyboardView;
import vn.fenvenix.skaraoke.customs.SongsListAdapter;
import vn.fenvenix.skaraoke.data.DatabaseHandler;
import vn.fenvenix.skaraoke.data.Song;
import vn.fenvenix.skaraoke.network.NLoader;
import vn.fenvenix.skaraoke.utils.GlobalVars;

public class MainActivity extends Activity implements KeyboardView.KeyboardCallBack {
    private final String TAG = "SKARAOKE";
    private Activity _context;
    private ArrayList<Song> listData;
    private SongsListAdapter adapter;
    ListView listview;
    KeyboardView keyboard;
    TextView txt_status;
    TextView count_songs;
    /**
     * Index into listData of the row that has focus; DPAD keys move it, item clicks set it, and
     * playVideoSelected reads it.
     */
    private int positionFocus;
    private Button btn_menu;
    private boolean isShowMenu;
    /**
     * Built during field initialisation in onCreate's thread, so runnableHideMenu always runs on
     * the UI thread.
     */
    Handler handler = new Handler();
    private RelativeLayout view_list_songs_and_keyboard;
    /**
     * True from the start of a catalogue download until its response path, or the background
     * insert that follows it, finishes; it blocks a second download and makes playNextVideo leave
     * the queue untouched.
     */
    private boolean isLoading;
    /**
     * Only set to zero here in onCreate, so after the first back press any later press exits,
     * however much time has passed.
     */
    private int countPressBack;
    private String youtubeDefault = "hn1bdEiG4sQ";
    /**
     * Read when the posted load runs, not when onPlayVideoWithID is called, so the last value set
     * before that wins.
     */
    private String youtubeIDCurrent;
    private YouTubePlayerView youTubePlayerView;
    private FullScreenManager fullScreenManager;
    /**
     * Play queue: index 0 is the song now playing and later entries wait their turn.
     */
    private List<Song> listSongsSelected;
    private AdView mAdView;
    /**
     * Holds the downloaded array between onSuccess and the background insert task; onPostExecute
     * sets it back to null.
     */
    private JSONArray songsTmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;
        isLoading = false;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_main);
        fullScreenManager = new FullScreenManager(this);
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        txt_status = findViewById(R.id.txt_status);
        listview = findViewById(R.id.listview);
        keyboard = findViewById(R.id.keyboard);
        btn_menu = findViewById(R.id.btn_menu);
        view_list_songs_and_keyboard = findViewById(R.id.view_list_songs_and_keyboard);
        count_songs = findViewById(R.id.count_songs);
        mAdView = findViewById(R.id.ad_view);
        // Must come after the views above are found: hideViewMenu clears the keyboard and calls
        // showStatus, which runs while listSongsSelected is still null and so takes its null
        // branches, showing the database count and a counter of "0".
        hideViewMenu();

        // The keyboard calls back into onChangeValueKeyboard, onStopFromKeyboard,
        // onUpdateFromKeyboard and onNextFromKeyboard.
        keyboard.mCallback = this;
        countPressBack = 0;
        txt_status.setSelected(true);

        // listData is changed in place everywhere below and each change is followed by
        // notifyDataSetChanged.
        listData = new ArrayList<Song>();
        adapter = new SongsListAdapter(this, R.layout.song_list_item, listData);
        listview.setAdapter(adapter);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowMenu) {
                    hideViewMenu();
                } else {
                    showViewMenu();
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored first because playVideoSelected reads the song from listData at
                // positionFocus.
                positionFocus = position;
                Log.v("DATA", "CLICK");
                playVideoSelected();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any change of scroll state restarts the five-second countdown, so the panel
                // stays open while the user scrolls.
                handler.removeCallbacks(runnableHideMenu);
                handler.postDelayed(runnableHideMenu, 5000);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listSongsSelected = new ArrayList<Song>();
        initYoutubePlayer();
    }

    private void initBanner() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initYoutubePlayer() {
        youTubePlayerView.initialize(new AbstractYouTubeListener() {
            @Override
            public void onReady() {
                // Once the player is ready it starts on the default video until a song is chosen.
                youtubeIDCurrent = youtubeDefault;
                onPlayVideoWithID();
            }

            @Override
            public void onStateChange(int state) {
                Log.v(TAG, "onStateChange:" + state);
                // Each time the player reports state 0 the queue advances through playNextVideo.
                if (state == 0) {
                    playNextVideo();
                }
            }
        }, true);

        youTubePlayerView.hideUI(true);
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Entering full screen forces landscape and installs a right-hand action that
                // pauses the video.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullScreenManager.enterFullScreen();
                youTubePlayerView.setCustomActionRight(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_pause_36dp), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        youTubePlayerView.pauseVideo();
                    }
                });
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullScreenManager.exitFullScreen();
                // Passing null as the listener leaves the pause icon without a click action
                // outside full screen.
                youTubePlayerView.setCustomActionRight(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_pause_36dp), null);
            }
        });
    }

    @Override
    protected void onStart() {
        listData.clear();
        // An empty search text is used here to reload the whole catalogue each time the activity
        // becomes visible.
        listData.addAll(DatabaseHandler.getInstance(_context).getSongBySearch(""));
        adapter.notifyDataSetChanged();
        loadBanner();
        // The server is contacted only when the database holds no songs, so later starts reuse the
        // stored catalogue.
        if(listData.size()==0) {
            loadDataFromServer();
        }
        super.onStart();
    }

    @Override
    public  void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy so the player's resources are freed when the activity
        // goes away.
        youTubePlayerView.release();
    }

    private void loadBanner() {
        String IMEI = this.getIMEI();
        RequestParams params = new RequestParams();
        params.add("imei", IMEI);
        // responseHandlerBanner decides from the reply whether the ad is shown.
        NLoader.post(Constants.LINK_GET_BANNER, params, responseHandlerBanner);
    }

    JsonHttpResponseHandler responseHandlerBanner = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // If status is false the ad view is left as laid out; a missing key throws
            // JSONException and is caught below with the same result.
            if (response != null) {
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        boolean show_banner = response.getBoolean("show_banner");
                        if(show_banner) {
                            initBanner();
                        } else {
                            mAdView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }
    };



    /**
     * The local catalogue is wiped before the request is sent. If the request fails, the list
     * stays empty until the next successful load. isLoading stays true until one of the response
     * paths below clears it, and no second load starts before that.
     */
    private void loadDataFromServer() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        GlobalVars.showLoading(_context);
        listData.clear();
        DatabaseHandler.getInstance(_context).clearAllData();
        adapter.notifyDataSetChanged();
        String IMEI = this.getIMEI();
        RequestParams params = new RequestParams();
        params.add("imei", IMEI);
        txt_status.setText("Đang lấy data từ server");
        NLoader.post(Constants.LINK_GET_SONGS, params, responseHandlerSongs);
    }

    JsonHttpResponseHandler responseHandlerSongs = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // Every branch below must reach isLoading = false, or loadDataFromServer will
                // refuse all later calls.
                if (response != null) {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // A missing "songs" key throws here, falling into the catch below, which
                        // clears the loading state.
                        songsTmp = response.getJSONArray("songs");
                        txt_status.setText("Đang xử lý thông tin");
                        // Inserting every song is done off the UI thread; isLoading stays true
                        // until onPostExecute, so the queue is frozen for the whole import.
                        AsyncTask<Void, String, String> asyncTask = new AsyncTask<Void, String, String>() {
                            @Override
                            protected void onPreExecute() {
                            }

                            @Override
                            protected String doInBackground(Void... params) {
                                if (songsTmp != null && songsTmp.length() > 0) {
                                    for (int i = 0; i < songsTmp.length(); i++) {
                                        try {
                                            // A song object missing any of the five keys throws
                                            // JSONException and is skipped, while the rest of the
                                            // array is still inserted.
                                            JSONObject jsonObject = songsTmp.getJSONObject(i);
                                            Song song = new Song();
                                            song.name = jsonObject.getString("name");
                                            song.vol_id = jsonObject.getInt("vol_id");
                                            song.name_search = jsonObject.getString("name_search");
                                            song.youtube_id = jsonObject.getString("youtube_id");
                                            song.num = jsonObject.getString("num");
                                            DatabaseHandler.getInstance(_context).insertSong(song);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String msg) {
                                // onPostExecute runs on the UI thread, so the list, adapter and
                                // status text can be touched here; the list is re-read from the
                                // database rather than built from the JSON.
                                songsTmp = null;
                                listData.clear();
                                listData.addAll(DatabaseHandler.getInstance(_context).getSongBySearch(""));
                                adapter.notifyDataSetChanged();
                                GlobalVars.hideLoading();
                                isLoading = false;
                                txt_status.setText("Đã cập nhật thành công");
                            }
                        };
                        asyncTask.execute(null, null, null);
                    } else {
                        // When status is false the server's "message" is shown; if that key is
                        // missing, the outer catch still hides the loader and clears isLoading.
                        GlobalVars.showAlertWithMessage(_context, "Thông báo từ server", response.getString("message"));
                        adapter.notifyDataSetChanged();
                        GlobalVars.hideLoading();
                        isLoading = false;
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    GlobalVars.hideLoading();
                    isLoading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                GlobalVars.hideLoading();
                isLoading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The two failure overloads differ only in the alert: this one shows the throwable's
            // text, the other a no-internet alert.
            isLoading = false;
            GlobalVars.hideLoading();
            GlobalVars.showAlertWithMessage(MainActivity.this, "Oops!", throwable.toString());
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            GlobalVars.hideLoading();
            GlobalVars.showAlertNoInternet(MainActivity.this);
            isLoading = false;
        }
    };



    @Override
    public void onChangeValueKeyboard(String txt) {
        listData.clear();
        // The typed text is passed straight to the database search, and focus jumps back to the
        // first match.
        listData.addAll(DatabaseHandler.getInstance(_context).getSongBySearch(txt));
        adapter.notifyDataSetChanged();
        positionFocus = 0;
        setFocusListView();
        // The status line repeats the typed text and the number of matches, for example 12 when
        // twelve songs match.
        String msg = "Bạn hãy chọn: " + txt;
        msg += " Có " + listData.size() + " bài hát tìm thấy";
        txt_status.setText(msg);

        // Typing keeps the panel open for another five seconds.
        handler.removeCallbacks(runnableHideMenu);
        handler.postDelayed(runnableHideMenu, 5000);
    }

    @Override
    public void onStopFromKeyboard() {
        onStopVideo();
    }

    @Override
    public void onUpdateFromKeyboard() {
        // This re-downloads the whole catalogue.
        loadDataFromServer();
    }

    @Override
    public void onNextFromKeyboard() {
        playNextVideo();
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast; any later press sends the task to the back and ends
        // the process.
        countPressBack++;
        if (countPressBack == 1) {
            Toast.makeText(_context, "Bấm back thêm lần nữa để thoát", Toast.LENGTH_LONG).show();
        } else {
            this.moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * One shared instance, so removeCallbacks can cancel the pending hide before each new
     * five-second postDelayed.
     */
    Runnable runnableHideMenu = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Runnable running!");
            hideViewMenu();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are acted on; every event, up or down, is still handed to
        // super.dispatchKeyEvent at the end.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // MENU and SEARCH toggle from the state before this key showed the menu.
            boolean wasShowMenu = isShowMenu;
            handler.removeCallbacks(runnableHideMenu);
            handler.postDelayed(runnableHideMenu, 5000);
            // Any key release opens the panel and restarts its five-second timer before the key
            // itself is handled.
            showViewMenu();
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                Log.v("DATA", "UP");
                positionFocus--;
                // Clamped at the top: pressing UP on row 0 leaves focus on row 0.
                if (positionFocus < 0) {
                    positionFocus = 0;
                }
                setFocusListView();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                Log.v("DATA", "DOWN");
                positionFocus++;
                // Clamped at the bottom: with 3 songs, DOWN from row 2 gives 3, which is set back
                // to 2. With an empty list the bound is -1, so positionFocus becomes -1.
                if (positionFocus > listData.size() - 1) {
                    positionFocus = listData.size() - 1;
                }
                setFocusListView();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Nothing is done here beyond logging; the key goes on to the default dispatch
                // like the others.
                Log.v("DATA", "ENTER");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                if (wasShowMenu) {
                    //khi đang hiển thị
                    hideViewMenu();
                } else {
                    showViewMenu();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                onPauseVideo();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                onPlayVideo();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // DPAD_RIGHT skips to the next queued song just like the media NEXT key.
                playNextVideo();
            } else {
                // Every key not matched above is passed to the on-screen keyboard, which may call
                // onChangeValueKeyboard.
                keyboard.setDataFromKeyboard(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void setFocusListView() {
        // Focusable in touch mode is set so that requestFocus can take effect and the selected row
        // shows as focused.
        listview.setFocusableInTouchMode(true);
        listview.setSelection(positionFocus);
        listview.requestFocus();
    }


    private void playVideoSelected() {
        Song song = listData.get(positionFocus);
        Log.i(TAG, "playVideoSelected " + song.name + " " + positionFocus);
        // The song is appended to the queue even when it is already in it, so it can be queued
        // more than once.
        listSongsSelected.add(song);

        // Playback starts only when the queue was empty before this add; with queue [A] picking B
        // gives [A, B] and A keeps playing.
        if (listSongsSelected.size() == 1) {
            youtubeIDCurrent = listSongsSelected.get(0).youtube_id;
            onPlayVideoWithID();
        }
        showStatus();
    }

    /**
     * Plays the current head of the queue, if any, and always refreshes the status line.
     */
    private void checkAndPlayVideo() {
        Log.i(TAG, "checkAndPlayVideo 1");
        if (listSongsSelected.size() > 0) {
            Log.i(TAG, "checkAndPlayVideo 2");
            youtubeIDCurrent = listSongsSelected.get(0).youtube_id;
            onPlayVideoWithID();
        }
        showStatus();
    }

    private void onPlayVideoWithID() {
        Log.i(TAG, "onPlayVideoWithID " + youtubeIDCurrent);
        youTubePlayerView.postInvalidate();
        // The load is posted to the view's message queue, so it runs on the UI thread after
        // pending view work.
        youTubePlayerView.post(new Runnable() {
            @Override
            public void run() {
                youTubePlayerView.loadVideo(youtubeIDCurrent, 0);
            }
        });
    }

    private void onPauseVideo() {
        youTubePlayerView.pauseVideo();
    }

    private void onPlayVideo() {
        youTubePlayerView.playVideo();
    }

    /**
     * Stop pauses the player the same way as onPauseVideo.
     */
    private void onStopVideo() {
        youTubePlayerView.pauseVideo();
    }

    private void playNextVideo() {
        Log.i(TAG, "playNextVideo");
        // While a catalogue download is running the queue is not advanced and the default video
        // plays instead.
        if (!isLoading) {
            //nếu đang không load dữ liệu nữa mới cho next bài
            if (listSongsSelected != null && listSongsSelected.size() > 0) {
                // The head is the song that just ended or was skipped; with [A, B, C] this removes
                // A and the next step plays B.
                listSongsSelected.remove(0);
            }

            if (listSongsSelected != null && listSongsSelected.size() > 0) {
                checkAndPlayVideo();
            } else {
                // An emptied queue falls back to the default video.
                youtubeIDCurrent = youtubeDefault;
                onPlayVideoWithID();
                showStatus();
            }
        } else {
            youtubeIDCurrent = youtubeDefault;
            onPlayVideoWithID();
            showStatus();
        }
    }

    private void showStatus() {
        String txt = "Bạn hãy chọn bài hát để hát đi nào!";
        if (listSongsSelected != null && listSongsSelected.size() > 0) {
            txt = "Bạn đang hát bài: ";
            // At most five names are listed: with 7 songs queued, the first 5 appear and the
            // counter below shows 7.
            int listSize_max = listSongsSelected.size() > 5 ? 5 : listSongsSelected.size();
            for (int i = 0; i < listSize_max; i++) {
                Song song = listSongsSelected.get(i);
                txt += song.name;
                if (i < listSize_max - 1) {
                    txt += ", ";
                }
            }
        } else {
            // With nothing queued the prompt is followed by the total number of songs in the
            // database.
            txt += " có " + DatabaseHandler.getInstance(_context).getCountSongs() + " bài hát";
        }
        txt_status.setText(txt);
        if (listSongsSelected != null) {
            count_songs.setText(String.valueOf(listSongsSelected.size()));
        } else {
            count_songs.setText("0");
        }
    }

    private void showViewMenu() {
        isShowMenu = true;
        view_list_songs_and_keyboard.setVisibility(View.VISIBLE);
        // Showing the panel always restarts the countdown that will hide it.
        handler.removeCallbacks(runnableHideMenu);
        handler.postDelayed(runnableHideMenu, 5000);
    }

    private void hideViewMenu() {
        // Hiding the panel also clears the keyboard text, cancels any pending hide and refreshes
        // the status line.
        keyboard.clearContent();
        handler.removeCallbacks(runnableHideMenu);
        isShowMenu = false;
        view_list_songs_and_keyboard.setVisibility(View.GONE);
        showStatus();
    }

    /**
     * The returned string is sent as the "imei" parameter by loadBanner and loadDataFromServer.
     */
    private String getIMEI() {
        String IMEI = "";
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return IMEI;
    }
}
