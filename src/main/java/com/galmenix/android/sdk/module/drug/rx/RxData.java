package com.galmenix.android.sdk.module.drug.rx;

import java.io.Serializable;

/**
 * What a drug card hands on to a purchase: patient, order, record, count and the Ele buy page.
 */
public class RxData implements Serializable {
    public long patientUUID;
    /**
     * UpdateCountAct reads this as the maximum, then overwrites it with the chosen count.
     */
    public int mDrugCount;
    public boolean rx;
    public String mDrugOrderId;
    public String mRecordId;
    public String mEleData;
    public String mBtnStr;
    public long mMessageId;
}
