/*
 * Switches the app's display language by turning a language code into a Locale and applying it to
 * a context's Resources configuration. Both public updaters resolve the code through
 * getLocaleByLanguage, set it on the current Configuration and call updateConfiguration.
 * updateResources also replaces an Application's base context with one built from the new
 * configuration.
 */
package com.valbenia.smartpro.personal.setting.utils;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * <pre>
 *  Desc 应用语言切换工具
 * </pre>
 */
public class LanguageUtil {

    /**
     * 切换应用语言
     */
    public static void changeAppLanguage(Context context, String language) {
        // An empty or null code leaves the configuration untouched.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocaleByLanguage(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 根据语言获取对应的国际化语言
     */
    public static Locale getLocaleByLanguage(String language) {
        // Codes outside the nine listed fall back to English, so "pt" yields Locale.ENGLISH. The
        // code must be non-null because equals is called on it.
        Locale locale = Locale.ENGLISH;
        if (language.equals(LanguageType.CHINESE.getLanguage())) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
            locale = Locale.ENGLISH;
        } else if (language.equals(LanguageType.FRENCH.getLanguage())) {
            locale = Locale.FRENCH;
        } else if (language.equals(LanguageType.ITALIAN.getLanguage())) {
            locale = Locale.ITALIAN;
        } else if (language.equals(LanguageType.DANISH.getLanguage())) {
            // Danish, Russian and Spanish have no Locale constant, so a locale is built from the
            // bare code: forLanguageTag on API 21 and later, the constructor before that.
            locale = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                    Locale.forLanguageTag(language) : new Locale(language);
        } else if (language.equals(LanguageType.RUSSIAN.getLanguage())) {
            locale = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                    Locale.forLanguageTag(language) : new Locale(language);
        } else if (language.equals(LanguageType.JAPANESE.getLanguage())) {
            locale = Locale.JAPANESE;
        } else if (language.equals(LanguageType.SPANISH.getLanguage())) {
            locale = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                    Locale.forLanguageTag(language) : new Locale(language);
        } else if (language.equals(LanguageType.GERMAN.getLanguage())) {
            locale = Locale.GERMAN;
        }
        return locale;
    }

    /**
     * 更新APP语言
     */
    public static void updateResources(Context context, String language) {
        // There is no empty check here, so an empty code resolves to English through the fallback.
        Locale locale = getLocaleByLanguage(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        configuration.setLocale(locale);
        // For an Application, reflection replaces ContextWrapper's mBase with a context created
        // from the updated configuration. If the field lookup or write throws, the stack trace is
        // printed and only the Resources update below takes effect.
        if (context instanceof Application) {
            Context config = context.createConfigurationContext(configuration);
            try {
                Field baseField = ContextWrapper.class.getDeclaredField("mBase");
                baseField.setAccessible(true);
                baseField.set(context, config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        resources.updateConfiguration(configuration, dm);
    }
}
