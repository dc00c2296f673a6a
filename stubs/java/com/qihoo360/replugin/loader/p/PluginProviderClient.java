package com.qihoo360.replugin.loader.p;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the plug-in framework's content-provider client: a query through the given context.
 */
public class PluginProviderClient {

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
