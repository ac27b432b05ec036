package com.jalsara.health.bean;

/**
 * Instant-messaging login credentials for one user.
 */
public class IMUserInfoBean {

    /**
     * userId : string
     * userSig : string
     */

    public String userId;
    public String userSig;
}
