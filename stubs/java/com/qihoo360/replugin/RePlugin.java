package com.qihoo360.replugin;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the plug-in framework that loads this plug-in into the host: the plug-in's context,
 * which here is the running application's.
 */
public class RePlugin {

    public static Context getPluginContext() {
        return ActivityThread.currentApplication();
    }
}
