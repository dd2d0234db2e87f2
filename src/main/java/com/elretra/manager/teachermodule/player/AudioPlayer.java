/*
 * A single shared voice player. load and setListener only stage the next url and listener. play
 * compares the staged url with the one playing and stops any current playback. If the url is the
 * one that was playing, it returns there, so a second tap stops it. Otherwise it prepares
 * asynchronously and starts when ready. playingListener gets the stop and error callbacks of the
 * running clip, even if setListener has staged another listener since.
 */
package com.elretra.manager.teachermodule.player;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one voice message at a time through MediaPlayer. Playing another stops the current one;
 * playing the current one again only stops it.
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private MediaPlayer player;
    private String url;
    private String playingUrl;
    private PlayListener listener;
    private PlayListener playingListener;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * url is a web address or a file path (isNet tells which; MediaPlayer takes both alike).
     */
    public AudioPlayer load(Context context, String url, boolean isNet) {
        this.url = url;
        return this;
    }

    public AudioPlayer setListener(PlayListener listener) {
        this.listener = listener;
        return this;
    }

    public void play() {
        // Checked before stop, because stop, through release, clears playingUrl.
        boolean same = url.equals(playingUrl);
        stop();
        if (same) {
            return;
        }
        final PlayListener current = listener;
        playingUrl = url;
        playingListener = current;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            current.onStart();
        });
        // Completion goes through stop, so the playing listener gets onStop.
        player.setOnCompletionListener(mp -> stop());
        player.setOnErrorListener((mp, what, extra) -> {
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            fail("播放失败");
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    private void release() {
        player.release();
        player = null;
        playingUrl = null;
    }

    private void fail(String message) {
        // The player is released before onError runs, so the listener finds nothing playing.
        PlayListener current = playingListener;
        release();
        current.onError(message);
    }

    public void stop() {
        if (player != null) {
            release();
            playingListener.onStop();
        }
    }

    public interface PlayListener {
        void onStart();

        void onStop();

        void onError(String str);
    }
}
