/*
 * Chooses and applies the app's display language. The choice is kept as a raw string under "key"
 * in the private "language" preferences. changeLanguage writes it and applies the locale at once.
 * setLanguage reads it back, falls back to the system locale when it is empty, and applies a
 * locale only when its country code differs from the app's current one, recording that country in
 * currentLanguage. Locales are applied by changing the Configuration of the given context's
 * Resources with the setter for the running API level, then calling updateConfiguration.
 */
package com.aldedex.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.rendara.util.QLog;

import java.util.Locale;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

public class MultiLanguageUtils
{
    /**
     * 美国英语 en_US
     * 中文简体 zh_CN
     */
    public static final Locale US = Locale.US;
    public static final Locale SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE;

    /**
     * Holds a country code, not a language code: "CN" at start, and changed only by setLanguage.
     */
    public static String currentLanguage = SIMPLIFIED_CHINESE.getCountry();//当前语言

    /**
     * Returns the given context unchanged; no locale is wrapped into it.
     */
    public static Context attachBaseContext(Context context)
    {
        return context;
    }


    /**
     * 获得应用的显示语言
     * @param context
     * @return
     */
    public static Locale getAppLocale(Context context) {
        // From API 24 the first entry of the app configuration's locale list is used; before that,
        // the single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }
    /**
     * 切换语言
     * @param context
     * @param locale
     */
    public static void changeLanguage(Context context, String locale) {
        // An empty value clears the saved choice but leaves the current resources untouched; the
        // system locale is applied only at the next setLanguage call.
        if (TextUtils.isEmpty(locale)) {
            saveLanguageSetting(context, "");
        } else {
            // The string is used as a language code, so "en" yields a locale with language en and
            // an empty country.
            Locale mlocale = new Locale(locale);
            setAppLanguage(context, mlocale);
            saveLanguageSetting(context, locale);
        }
    }
    /**
     * 获取当前的语言设置
     *
     * @param context
     * @return
     */
    public static String getLanguage(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        return preferences.getString("key", "");
    }
    /**
     * "US", and "en" as changeLanguage saves it, give English; "CH" is simplified Chinese. Anything
     * else, empty included, maps to simplified Chinese.
     */
    public static Locale getLocale(String language) {
        if ("US".equals(language) || US.getLanguage().equals(language)) {
            return US;
        } else if ("CH".equals(language)) {
            return SIMPLIFIED_CHINESE;
        }
        return SIMPLIFIED_CHINESE;
    }
    /**
     * On API 24 and later, the first entry of the default LocaleList; otherwise the JVM default
     * locale.
     */
    public static Locale getSysPreferredLocale() {
        //7.0以后获取方式
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Locale.getDefault() : LocaleList.getDefault().get(0);
    }
    /**
     * 拿到系统语言
     *
     * @return
     */
    public static LocaleListCompat getSystemLanguage() {
        // Resources.getSystem() reflects the device configuration, not a locale applied to this
        // app's resources.
        Configuration configuration = Resources.getSystem().getConfiguration();
        return ConfigurationCompat.getLocales(configuration);
    }
    /**
     * 获取系统locale
     * @return Locale对象
     */
    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }
    /**
     * 检查应用当前的国家代码是否与给定值不同
     * @param context
     * @param lang
     * @return 不同时返回true
     */
    public static boolean isDifferentLanguage(Context context, String lang)
    {
        Locale locale = getAppLocale(context);
        QLog.debug(lang+"__是否相同__"+locale.getCountry());
        // Compares country codes only. A saved "en" never equals a country such as "US", so
        // setLanguage reapplies that choice on every call.
        return !locale.getCountry().equals(lang);

    }
    /**
     * 检查用户的语言设置
     *
     * @param context
     * @return
     */
    public static boolean isSameWithSetting(Context context) {
        Locale locale = getAppLocale(context);
        String lang = getLanguage(context);
        // Here the app's language code is compared instead: "en" against a saved "en" gives true,
        // while a saved "US" never matches.
        if (locale.getLanguage().equals(lang)) {
            return true;
        }
        return false;
    }
    /**
     * 保存语言设置
     *
     * @param context
     */
    public static void saveLanguageSetting(Context context, String language)
    {
        SharedPreferences preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so a following getLanguage sees the
        // new value.
        preferences.edit().putString("key", language).apply();
    }
    private static void setAppLanguage(Context context, Locale locale)
    {
        QLog.debug("*** 需要设置的语言："+locale.getCountry());

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Each branch sets the locale through the API available at that level and then pushes the
        // changed Configuration into the context's Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            // 创建新的LocaleList，将其中第一个为当前语言
            LocaleList localeList = new LocaleList(locale);
            // 将新构建的LocaleList设置给Configuration
            config.setLocales(localeList);
            context.createConfigurationContext(config);
            resources.updateConfiguration(config, dm);
        }
        // android7.0之前
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            resources.updateConfiguration(config, dm);
        }
        // android4.2之前
        else {
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }
    /**
     * 如果系统语音改变后回调的处理，可以对onConfigurationChanged进行处理
     * @param context
     */
    public static void setConfiguration(Context context) {
        if (context == null) {
            return;
        }
        // Using the application context makes the change reach the app-wide resources rather than
        // one activity's.
        context = context.getApplicationContext();
        // The saved language setting is not consulted here; the system's preferred locale is
        // applied.
        Locale targetLocale = getSysPreferredLocale();
        Configuration configuration = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(targetLocale);
            } else {
                configuration.locale = targetLocale;
            }

        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
    /**
     * 设置语言
     *
     * @param context
     */
    public static void setLanguage(Context context) {
        String language = getLanguage(context);
        QLog.debug("********__"+language);
        // With no saved choice, the system locale is applied if its country differs from the
        // app's. For example, a device in en_US with the app showing zh_CN switches to en_US and
        // sets currentLanguage to "US".
        if (language.isEmpty()) {
            Locale locale = getSystemLocale();
            if(isDifferentLanguage(context, locale.getCountry()))
            {
                setAppLanguage(context, locale);
                currentLanguage = locale.getCountry();
            }
        } else {
            //切换语言
            if(isDifferentLanguage(context, language)) {
                // getLocale maps the saved string, so any value other than "US" or "en" applies
                // simplified Chinese.
                setAppLanguage(context, getLocale(language));
                currentLanguage = getLocale(language).getCountry();
            }
        }
    }
}
