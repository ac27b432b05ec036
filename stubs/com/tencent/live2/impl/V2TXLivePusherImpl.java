package com.tencent.live2.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.live2.TXBeautyManager;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent LiteAV's live pusher: a camera, microphone and uplink as a device. The
 * camera paints its preview into the view while on; startPush takes an rtmp:// URL naming a stream
 * and makes that stream playable (V2TXLivePlayerImpl) until stopPush. The uplink bandwidth is set
 * with {@link #setUplinkBandwidth(int)}, as a network would change it: while it is below what the
 * stream needs (900 kbps video with the camera on, 48 kbps audio with the microphone on), pushing
 * pushers warn 1101 (poor network). Events come on the main thread.
 */
public class V2TXLivePusherImpl implements V2TXLivePusher {
    public static final int FRONT_CAMERA_COLOR = 0xFF4F6B4A;
    public static final int BACK_CAMERA_COLOR = 0xFF6B5A4A;
    private static final List<V2TXLivePusherImpl> pushing = new CopyOnWriteArrayList<>();
    private static volatile int uplinkKbps = Integer.MAX_VALUE;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private TXCloudVideoView view;
    private V2TXLivePusherObserver observer;
    private boolean cameraOn;
    private boolean frontCamera;
    private boolean microphoneOn;
    private boolean mirror;
    private String stream;

    public V2TXLivePusherImpl(Context context, V2TXLiveDef.V2TXLiveMode mode) {
    }

    /** The uplink the network gives now; pushers short of it warn 1101. */
    public static void setUplinkBandwidth(int kbps) {
        uplinkKbps = kbps;
        for (V2TXLivePusherImpl pusher : pushing) {
            pusher.checkUplink();
        }
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        this.view = view;
        return 0;
    }

    @Override
    public void setObserver(V2TXLivePusherObserver observer) {
        this.observer = observer;
    }

    @Override
    public int setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality quality) {
        // The quality is ignored here and 0 is returned; LiteAV's pusher applies it to the audio
        // it encodes.
        return 0;
    }

    @Override
    public int startCamera(boolean frontCamera) {
        cameraOn = true;
        this.frontCamera = frontCamera;
        paint();
        return 0;
    }

    @Override
    public int stopCamera() {
        cameraOn = false;
        paint();
        return 0;
    }

    @Override
    public int setEncoderMirror(boolean mirror) {
        // Only stored here and never read, whereas LiteAV's pusher mirrors the pushed picture.
        this.mirror = mirror;
        return 0;
    }

    @Override
    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    @Override
    public int setMixTranscodingConfig(V2TXLiveDef.V2TXLiveTranscodingConfig config) {
        return 0;
    }

    @Override
    public int startPush(String url) {
        String name = V2TXLivePlayerImpl.streamName(url, false);
        if (name == null) {
            return -2;
        }
        stopPush();
        stream = name;
        V2TXLivePlayerImpl.streamStarted(name);
        pushing.add(this);
        checkUplink();
        return 0;
    }

    @Override
    public int stopPush() {
        if (stream != null) {
            pushing.remove(this);
            V2TXLivePlayerImpl.streamEnded(stream);
            stream = null;
        }
        return 0;
    }

    @Override
    public int isPushing() {
        return stream != null ? 1 : 0;
    }

    @Override
    public int startMicrophone() {
        microphoneOn = true;
        return 0;
    }

    @Override
    public int stopMicrophone() {
        microphoneOn = false;
        return 0;
    }

    private void checkUplink() {
        int needed = (cameraOn ? 900 : 0) + (microphoneOn ? 48 : 0);
        if (stream != null && uplinkKbps < needed) {
            main.post(() -> {
                if (observer != null) {
                    observer.onWarning(1101, "network is poor: uplink " + uplinkKbps + " kbps of " + needed, null);
                }
            });
        }
    }

    private void paint() {
        if (view != null) {
            view.setBackgroundColor(!cameraOn ? 0xFF000000 : frontCamera ? FRONT_CAMERA_COLOR : BACK_CAMERA_COLOR);
        }
    }
}
