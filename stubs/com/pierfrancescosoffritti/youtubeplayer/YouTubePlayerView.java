// Stand-in for the YouTube player library's view, which no registry here serves: it plays
// nothing and keeps its state in public fields, so that a run can see what plays and act as
// the player (end a video, enter or leave full screen, click the custom action).
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    public AbstractYouTubeListener listener;
    public final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<YouTubePlayerFullScreenListener>();
    public Drawable customActionIcon;
    public View.OnClickListener customActionListener;
    public String videoId;
    public boolean playing;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(final AbstractYouTubeListener listener, boolean handleNetworkEvents) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    public void loadVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        playing = true;
    }

    public void pauseVideo() {
        playing = false;
    }

    public void playVideo() {
        playing = true;
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public void setCustomActionRight(Drawable icon, View.OnClickListener clickListener) {
        customActionIcon = icon;
        customActionListener = clickListener;
    }

    public void hideUI(boolean hide) {
    }

    public void release() {
        listener = null;
        fullScreenListeners.clear();
        customActionListener = null;
    }
}
