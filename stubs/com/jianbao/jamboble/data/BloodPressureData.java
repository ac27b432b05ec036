/*
 * Stands in for the JamBo BLE SDK's com.jianbao.jamboble.data.BloodPressureData: a blood-pressure
 * meter's reading (systolic, diastolic, pulse).
 */
package com.jianbao.jamboble.data;

public class BloodPressureData extends BTData {

    private final int systolic;
    private final int diastolic;
    private final int pulse;

    public BloodPressureData(int systolic, int diastolic, int pulse) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
    }

    @Override
    public String toString() {
        return "BloodPressureData{systolic=" + systolic + ", diastolic=" + diastolic + ", pulse=" + pulse + "}";
    }
}
