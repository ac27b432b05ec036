package com.galmenix.android.sdk.module.member.data;

import com.galmenix.android.sdk.module.account.HHUserPro;

import java.io.Serializable;
import java.util.List;

/**
 * The account's members, the account's own user first.
 */
public class Members implements Serializable {
    public List<HHUserPro> memberList;
}
