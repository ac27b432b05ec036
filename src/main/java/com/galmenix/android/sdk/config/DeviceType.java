package com.galmenix.android.sdk.config;

/**
 * The kind of device the SDK runs on; the video layout differs on a TV.
 */
public enum DeviceType {
    PHONE, TV
}
