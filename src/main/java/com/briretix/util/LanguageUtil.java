package com.briretix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {

    /**
     * Switches the app's resources to language (an ISO code such as "en" or "zh").
     */
    public static void initAppLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // The default locale is set too, so formatting through Locale.getDefault() follows the
        // chosen language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy, so the resources' current configuration is not changed in place.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Views already created keep their text until they are recreated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The language the app's resources use, as a tag such as "zh-CN" or "en".
     */
    public static String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }
}
