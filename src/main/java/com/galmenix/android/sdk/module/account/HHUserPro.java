package com.galmenix.android.sdk.module.account;

import java.io.Serializable;

/**
 * A member of the account (the user or a family member) who can be called for.
 */
public class HHUserPro implements Serializable {
    public long uuid;
    public String name;
    public String photourl;
    public String relation;
}
