package com.jalsara.health.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's application class; holds the application context that UserHelper and the live
 * screens read.
 */
public class MyApplication extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created, so screens can read it from their own onCreate.
        mContext = this;
    }
}
