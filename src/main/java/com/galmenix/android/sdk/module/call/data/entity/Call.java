package com.galmenix.android.sdk.module.call.data.entity;

import java.io.Serializable;

/**
 * A call to a doctor as the server dispatches it: the order and the doctor to be called.
 */
public class Call implements Serializable {
    public String orderId;
    public HHDoctorInfo doctor;
}
