package com.galmenix.android.sdk.base.user;

import java.io.Serializable;

/**
 * The signed-in SDK user as the server returns it; videoToken is the NIM login token.
 */
public class HHUser implements Serializable {
    public long uuid;
    public String userToken;
    public String videoToken;
    public String name;
    public String photourl;
}
