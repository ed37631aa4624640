package com.talnovik.foreverproiptv;

import android.content.Context;

/**
 * Keeps the application context for code that has no other way to reach one, such as ApiClient and
 * Channel.getStreamUrl.
 */
public class Application extends android.app.Application {
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
