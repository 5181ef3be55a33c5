package com.telleza.fooldurak4;

import android.app.Application;

/**
 * Application subclass whose onCreate only passes through to the platform.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
