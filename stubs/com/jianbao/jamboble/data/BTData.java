/*
 * Stands in for the JamBo BLE SDK's com.jianbao.jamboble.data.BTData: the base of a device's
 * reading. Each reading's toString() is "Name{a=v, b=v, ...}".
 */
package com.jianbao.jamboble.data;

public abstract class BTData {
}
