/*
 * Stands in for the JamBo BLE SDK's com.jianbao.jamboble.BleState: the states a scan and a
 * connection go through, as JamBoHelper reports them.
 */
package com.jianbao.jamboble;

public enum BleState {
    SCAN_START, SCAN_STOP, NOT_FOUND, CONNECTING, CONNECTED, DISCONNECT, CONNECT_FAILED, TIMEOUT
}
