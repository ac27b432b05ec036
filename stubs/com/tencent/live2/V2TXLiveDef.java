package com.tencent.live2;

/** Stand-in for Tencent LiteAV's V2TXLiveDef: the types the live player and pusher take. */
public class V2TXLiveDef {

    public enum V2TXLiveMode {
        TXLiveMode_RTMP
    }

    public enum V2TXLiveAudioQuality {
        V2TXLiveAudioQualityDefault
    }

    /** A decoded video frame as the player hands it to custom renderers. */
    public static class V2TXLiveVideoFrame {
        public int width;
        public int height;
    }

    /** Mixing several streams into one on the server; the pusher here mixes none. */
    public static class V2TXLiveTranscodingConfig {
    }
}
