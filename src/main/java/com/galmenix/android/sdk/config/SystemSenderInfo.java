package com.galmenix.android.sdk.config;

/**
 * Sender shown on system cards (video ads, payment tips); an empty icon shows the placeholder.
 */
public interface SystemSenderInfo {
    String NAME = "系统消息";
    String ICON = "";
}
