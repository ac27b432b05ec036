/*
 * Stands in for the JamBo BLE SDK's com.jianbao.jamboble.data.QnUser: the fat scale's user
 * (id, the page's second value, gender, birthday), kept by JamBoHelper.updateQnUser.
 */
package com.jianbao.jamboble.data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QnUser {

    private final String userId;
    private final String height;
    private final int gender;
    private final Date birthday;

    public QnUser(String userId, String height, int gender, Date birthday) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
    }

    @Override
    public String toString() {
        return "QnUser{userId=" + userId + ", height=" + height + ", gender=" + gender
                + ", birthday=" + new SimpleDateFormat("yyyy-MM-dd").format(birthday) + "}";
    }
}
