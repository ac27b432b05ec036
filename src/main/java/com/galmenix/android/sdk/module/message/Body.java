package com.galmenix.android.sdk.module.message;

import java.io.Serializable;

/**
 * The JSON body of a NIM custom notification; its command names what the server tells.
 */
public class Body implements Serializable {
    /**
     * Filter.isCard checks this to decide whether the notification goes to the card listener.
     */
    public String command;
}
