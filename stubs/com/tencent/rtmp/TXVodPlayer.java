package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the VOD player of Tencent's LiteAV SDK (not served by Maven Central): a player
 * device that plays the media it knows. A media source (the app server stand-in) registers each
 * playback URL with its length by {@link #addMedia}. The player reports its events on the main
 * thread: 2013 once the length is known, 2004 whenever playback begins (start, resume, a seek
 * while playing), 2005 each second played, 2006 at the end, -2301 for a URL it cannot open.
 */
public class TXVodPlayer {

    private static final int PLAY_EVT_VOD_PLAY_PREPARED = 2013;
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    private static final int PLAY_EVT_PLAY_END = 2006;
    private static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private static final Map<String, Float> media = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private float duration;
    private float position;
    private boolean playing;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = Math.min(duration, position + 1);
            if (position >= duration) {
                playing = false;
                event(PLAY_EVT_PLAY_END);
            } else {
                event(PLAY_EVT_PLAY_PROGRESS);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** Makes a media URL playable, with its length in seconds. */
    public static void addMedia(String url, float seconds) {
        media.put(url, seconds);
    }

    public TXVodPlayer(Context context) {
    }

    /**
     * The view is ignored here, so no video is drawn into it, unlike LiteAV's player, which
     * renders the video there.
     */
    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public int startVodPlay(String url) {
        stop();
        Float length = url == null ? null : media.get(url);
        if (length == null) {
            event(PLAY_ERR_NET_DISCONNECT);
            return -1;
        }
        duration = length;
        position = 0;
        event(PLAY_EVT_VOD_PLAY_PREPARED);
        begin();
        return 0;
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (!playing && duration > 0 && position < duration) {
            begin();
        }
    }

    public void seek(int seconds) {
        position = Math.max(0, Math.min(duration, seconds));
        if (playing) {
            handler.removeCallbacks(tick);
            begin();
        }
    }

    /**
     * clearLastFrame is ignored here; in LiteAV it chooses whether the last frame stays on the
     * view.
     */
    public int stopPlay(boolean clearLastFrame) {
        stop();
        return 0;
    }

    /** Length of the media in seconds; 0 until 2013 is reported. */
    public float getDuration() {
        return duration;
    }

    private void begin() {
        playing = true;
        event(PLAY_EVT_PLAY_BEGIN);
        handler.postDelayed(tick, 1000);
    }

    private void stop() {
        playing = false;
        duration = 0;
        position = 0;
        handler.removeCallbacks(tick);
    }

    private void event(final int event) {
        final Bundle param = new Bundle();
        param.putInt("EVT_PLAY_PROGRESS", (int) position);
        param.putInt("EVT_PLAY_DURATION", (int) duration);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayEvent(TXVodPlayer.this, event, param);
                }
            }
        });
    }
}
