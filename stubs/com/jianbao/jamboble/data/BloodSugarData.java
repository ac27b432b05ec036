/*
 * Stands in for the JamBo BLE SDK's com.jianbao.jamboble.data.BloodSugarData: a glucose meter's
 * reading (mmol/L).
 */
package com.jianbao.jamboble.data;

public class BloodSugarData extends BTData {

    private final double glucose;

    public BloodSugarData(double glucose) {
        this.glucose = glucose;
    }

    @Override
    public String toString() {
        return "BloodSugarData{glucose=" + glucose + "}";
    }
}
