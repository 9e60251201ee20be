/*
 * Shows a language chooser whose rows all report to one click handler. A handled row saves a
 * two-letter code to the app's private preferences and, on API 24 and below, also applies it at
 * once through LanguageUtil. Every click, handled or not, ends by relaunching WifiActivity in a
 * fresh task so screens are rebuilt after the change.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.personal.utils.LanguageUtil;

/**
 * Lets the user pick the app language. The choice is stored under "language" in the
 * "com.valbenia.smartpro" preferences, and the app then restarts at WifiActivity.
 */
public class LanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
    }

    /**
     * Leaves without writing a preference or restarting, so the current language stays in force.
     */
    public void goBack(View v){
        finish();
    }

    /**
     * The editor and the relaunch intent are built before the switch so every branch, including
     * default, reaches the same startActivity; an unrecognised view id therefore still restarts
     * the app, with the stored language unchanged.
     */
    public void onClick(View v) {
        SharedPreferences.Editor editor;
        Intent intent;
        editor = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE).edit();
        intent = new Intent(LanguageActivity.this, WifiActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the current task, so no
        // screen inflated under the old language stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        switch (v.getId()){
            case R.id.rl_english:
                editor.putString("language", "en");
                // commit() writes synchronously, so the new value is persisted before
                // startActivity runs at the end of this method.
                editor.commit();
                // The locale is pushed into the application context only on API 24 and below; on
                // newer versions this method just stores the code.
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "en");
                }
                break;
            case R.id.rl_chinese:
                editor.putString("language", "zh");
                editor.commit();
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "zh");
                }
                break;
            case R.id.rl_french:
                editor.putString("language", "fr");
                editor.commit();
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "fr");
                }
                break;
            case R.id.rl_german:
                editor.putString("language", "de");
                editor.commit();
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "de");
                }
                break;
            case R.id.rl_spanish:
                editor.putString("language", "es");
                editor.commit();
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "es");
                }
                break;
            case R.id.rl_italian:
                editor.putString("language", "it");
                editor.commit();
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "it");
                }
                break;
            case R.id.rl_danish:
                editor.putString("language", "da");
                editor.commit();
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "da");
                }
                break;
            case R.id.rl_japanese:
                editor.putString("language", "ja");
                editor.commit();
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "ja");
                }
                break;
            case R.id.rl_russian:
                editor.putString("language", "ru");
                editor.commit();
                if(Build.VERSION.SDK_INT<=24) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "ru");
                }
                break;
            // No preference is written here, but execution still falls through to the relaunch
            // below.
            default:
                break;
        }
        startActivity(intent);
    }
}
