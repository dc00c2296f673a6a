package com.belrovio.hotel.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The app's language, from LANGUAGE in the "settings" preferences: "EN" is English, anything else
 * Chinese.
 */
public class LanguageUtil {

    public static Locale getLanguage(Context context) {
        String language = new SharedPreferencesUtils(context, "settings").getString("LANGUAGE");
        return "EN".equals(language) ? Locale.ENGLISH : Locale.CHINESE;
    }
}
