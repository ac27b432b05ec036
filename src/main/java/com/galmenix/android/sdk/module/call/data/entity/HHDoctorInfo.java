package com.galmenix.android.sdk.module.call.data.entity;

import java.io.Serializable;

public class HHDoctorInfo implements Serializable {
    public long uuid;
    public String name;
    public String photourl;
    public String title;
    public String hospital;
}
