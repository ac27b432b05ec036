package com.galmenix.android.sdk.config;

/**
 * Settings of the SDK that the host app may change before use.
 */
public class HHConfig {
    /**
     * The SDK server's base URL, ending with "/"; the system property points it at the server in use.
     */
    public static final String SERVER_PROPERTY = "hh.sdk.server";

    public static String messageTitle;
    public static MessageOptions mMessageOptions;
    public static DeviceType deviceType = DeviceType.PHONE;

    public static boolean ENABLE_PUSH = true;
    public static boolean VIDEO_DEFAULT_FRONT_CAMERA = true;
    public static boolean enableVideoFullScreen;
    public static boolean enableVideoRotateInRending = true;
    public static int localRenderRotation;
    public static int deviceDefaultRotation;
    public static boolean enableHighQualityMusic;
    public static boolean useSampleRate16K_HZ;
    public static boolean useSampleRate48K_HZ;
    public static boolean enableEffectAcousticEchoCanceler = true;

    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY, "");
        return url.endsWith("/") ? url : url + "/";
    }

    public static DeviceType getDeviceType() {
        return deviceType;
    }

    public static boolean isTV() {
        return deviceType == DeviceType.TV;
    }
}
