package com.ali.nooreddine.videodownloader;

import android.app.Application;

/**
 * The Application. Utils reaches the shared preferences through getInstance().
 */
public class MyAppController extends Application {

    private static MyAppController instance;

    public static MyAppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
