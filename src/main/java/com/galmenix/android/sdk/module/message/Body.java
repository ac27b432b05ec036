package com.galmenix.android.sdk.module.message;

import java.io.Serializable;

/**
 * A custom message from the server: its command names what it is about.
 */
public class Body implements Serializable {
    public String command;
}
