// Stand-in for NetEase AV-chat's engine parameters: named keys and their values, handed to
// AVChatManager.setParameters / setParameter.
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

public class AVChatParameters {
    public static final Key KEY_SESSION_MULTI_MODE_USER_ROLE = new Key("session_multi_mode_user_role");
    public static final Key KEY_AUDIO_REPORT_SPEAKER = new Key("audio_report_speaker");
    public static final Key KEY_VIDEO_FRAME_FILTER = new Key("video_frame_filter");
    public static final Key KEY_VIDEO_ROTATE_IN_RENDING = new Key("video_rotate_in_rending");
    public static final Key KEY_DEVICE_DEFAULT_ROTATION = new Key("device_default_rotation");
    public static final Key KEY_SERVER_AUDIO_RECORD = new Key("server_audio_record");
    public static final Key KEY_SERVER_RECORD_MODE = new Key("server_record_mode");
    public static final Key KEY_SERVER_VIDEO_RECORD = new Key("server_video_record");
    public static final Key KEY_VIDEO_FPS_REPORTED = new Key("video_fps_reported");
    public static final Key KEY_AUDIO_HIGH_QUALITY = new Key("audio_high_quality");
    public static final Key KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER = new Key("audio_effect_acoustic_echo_canceler");

    private final Map<String, Object> mValues = new HashMap<>();

    public void set(Key key, Object value) { mValues.put(key.name, value); }

    public void setBoolean(Key key, boolean value) { set(key, value); }

    public void setInteger(Key key, int value) { set(key, value); }

    public Map<String, Object> values() { return mValues; }

    public static class Key {
        public final String name;

        Key(String name) { this.name = name; }

        public static Key createSpecializedKey(String name) { return new Key(name); }
    }
}
