/*
 * Serializes objects to JSON with one shared Gson instance, which Gson allows to be reused across
 * threads.
 */
package com.jalsara.health.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
