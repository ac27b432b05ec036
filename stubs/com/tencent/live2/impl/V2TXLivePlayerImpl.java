package com.tencent.live2.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent LiteAV's live player: no decoder, a renderer that paints its view while
 * playing. It plays rtmp:// and http(s) .flv URLs that name a stream; a stream ends when its pusher
 * (V2TXLivePusherImpl) stops, so a URL without a stream, or of an ended stream, reports error -8
 * (connection lost), and players of a stream that ends get -8. Events come on the main thread.
 */
public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    public static final int PLAYING_COLOR = 0xFF35506B;
    private static final Set<String> endedStreams = new HashSet<>();
    private static final List<V2TXLivePlayerImpl> players = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TXCloudVideoView view;
    private V2TXLivePlayerObserver observer;
    private String stream;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        this.view = view;
        return 0;
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public int startLivePlay(String url) {
        stopPlay();
        String name = streamName(url, true);
        synchronized (endedStreams) {
            if (name == null || endedStreams.contains(name)) {
                lost();
                return 0;
            }
        }
        stream = name;
        players.add(this);
        main.post(() -> {
            if (view != null) {
                view.setBackgroundColor(PLAYING_COLOR);
            }
            if (observer != null) {
                observer.onVideoLoading(this, new Bundle());
                observer.onVideoPlaying(this, true, new Bundle());
                // Always 1280x720 here, whatever the stream; LiteAV's player reports the real size
                // of the stream it decodes.
                observer.onVideoResolutionChanged(this, 1280, 720);
            }
        });
        return 0;
    }

    @Override
    public int stopPlay() {
        players.remove(this);
        stream = null;
        if (view != null) {
            view.setBackgroundColor(0xFF000000);
        }
        return 0;
    }

    private void lost() {
        stopPlay();
        main.post(() -> {
            if (observer != null) {
                observer.onError(this, -8, "connection to the stream lost", new Bundle());
            }
        });
    }

    /** The stream a URL names (last path part, without .flv), or null if it names none. */
    static String streamName(String url, boolean flv) {
        if (url == null) {
            return null;
        }
        String rest;
        if (url.startsWith("rtmp://")) {
            rest = url.substring(7);
        } else if (flv && (url.startsWith("http://") || url.startsWith("https://")) && url.contains(".flv")) {
            rest = url.substring(url.indexOf("://") + 3);
        } else {
            return null;
        }
        int query = rest.indexOf('?');
        if (query >= 0) {
            rest = rest.substring(0, query);
        }
        int slash = rest.lastIndexOf('/');
        String name = slash > 0 ? rest.substring(slash + 1).replace(".flv", "") : "";
        return name.isEmpty() ? null : name;
    }

    static void streamStarted(String name) {
        synchronized (endedStreams) {
            endedStreams.remove(name);
        }
    }

    /** The stream's pusher stopped: its players lose the connection. */
    static void streamEnded(String name) {
        synchronized (endedStreams) {
            endedStreams.add(name);
        }
        for (V2TXLivePlayerImpl player : players) {
            if (name.equals(player.stream)) {
                player.lost();
            }
        }
    }
}
