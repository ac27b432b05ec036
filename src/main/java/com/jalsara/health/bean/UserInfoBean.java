package com.jalsara.health.bean;

/**
 * Request body naming a chat room and, for a mute, the user.
 */
public class UserInfoBean {

    public String roomNumber;
    public String userId;

    /**
     * userId stays null here, and Gson leaves null fields out of the JSON.
     */
    public UserInfoBean(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public UserInfoBean(String roomNumber, String userId) {
        this.roomNumber = roomNumber;
        this.userId = userId;
    }
}
