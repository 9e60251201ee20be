/*
 * Base screen for the app's activities. Each one registers itself with ActivityManager on
 * creation, is locked to portrait, and keeps a font scale of 1.0 whatever the system setting. Its
 * resources are switched to a stored or system language in attachBaseContext, before onCreate, so
 * layouts inflated later use that language. Both startActivityForResult overloads pass through a
 * BaseUtils fast-click check and drop the launch when it reports a repeat.
 */
package com.valbenia.smartpro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valbenia.smartpro.base.utils.ActivityManager;
import com.valbenia.smartpro.base.utils.BaseUtils;
import com.valbenia.smartpro.personal.setting.utils.LanguageUtil;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        // The portrait request goes through the override below. On Android 8.0 (API 26) with a
        // translucent or floating window, that override drops the request, and
        // BaseUtils.fixOrientation runs instead, before super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && BaseUtils.isTranslucentOrFloating(this)){
            BaseUtils.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        BaseUtils.steepStatusBar(this);
    }

    /**
     * fix bug: oreo screen orientation
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && BaseUtils.isTranslucentOrFloating(this)){
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }


    /**
     * fix bug: the user set the system font to look not the same
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Resetting fontScale to 1.0 on every lookup keeps text sizes fixed when the user enlarges
        // system fonts. The check skips the update when the scale is already 1.0.
        if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /***
     *
     * bind multilingual
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        String packageName = base.getPackageName();
        SharedPreferences sharedPreferences = base.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", null);
        // With no "language" stored in the preferences file named after the package, the language
        // of the first system locale is used, e.g. "fr".
        if (null == language) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Locale locale = LocaleList.getDefault().get(0);
                language = locale.getLanguage();
            } else {
                language = Locale.getDefault().getLanguage();
            }
        }

        LanguageUtil.updateResources(this, language);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A launch judged a fast repeat is dropped without notice. The three-argument overload
        // uses the fragment variant of the check instead.
        if (!BaseUtils.isActivityFastDoubleClick(this)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (!BaseUtils.isFragmentFastDoubleClick(this)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
