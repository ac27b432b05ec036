/*
 * Stands in for the JamBo BLE SDK's com.jianbao.jamboble.data.UricAcidData: a uric-acid meter's
 * reading, stamped with the meter's time of measuring, the value last (the 6th field).
 */
package com.jianbao.jamboble.data;

import java.util.Calendar;
import java.util.Date;

public class UricAcidData extends BTData {

    private final Calendar time = Calendar.getInstance();
    private final double uricAcid;

    public UricAcidData(Date measured, double uricAcid) {
        time.setTime(measured);
        this.uricAcid = uricAcid;
    }

    @Override
    public String toString() {
        return "UricAcidData{year=" + time.get(Calendar.YEAR) + ", month=" + (time.get(Calendar.MONTH) + 1)
                + ", day=" + time.get(Calendar.DAY_OF_MONTH) + ", hour=" + time.get(Calendar.HOUR_OF_DAY)
                + ", minute=" + time.get(Calendar.MINUTE) + ", uricAcid=" + uricAcid + "}";
    }
}
