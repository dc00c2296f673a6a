package com.belrovio.hotel.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application class: keeps the application Context for the classes that have none of their own
 * (host messages, the host manager, the call and config pages).
 */
public class ContextUtil extends Application {
    private static ContextUtil instance;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
