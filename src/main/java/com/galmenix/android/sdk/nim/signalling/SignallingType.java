/*
 * Type tags compared with the signalingType field in the custom info.
 */
package com.galmenix.android.sdk.nim.signalling;

public class SignallingType {
    public final static String RTS = "Rts";
    public final static String MULTI_VIDEO = "MultiVChat";
}
