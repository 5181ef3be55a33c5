package com.telleza.fooldurak4;

import android.app.Application;

import com.telleza.fooldurak4.controllers.SoundClass;

/**
 * Application subclass whose onCreate makes the sounds ready for every screen.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SoundClass.initialize(this);
    }
}
