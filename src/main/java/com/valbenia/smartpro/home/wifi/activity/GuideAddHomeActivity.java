/*
 * Gives a signed-in user two choices: create a home or log out. Adding a home opens
 * HomeManageAddHomeActivity with isGuide set to true. Logging out goes through the Tuya user SDK.
 * On success, a token request carrying the user id is sent to the app's API in the background, and
 * SplashActivity restarts as the root of a new task without waiting for that request. The Back key
 * also leads to SplashActivity with the task cleared, instead of just closing this screen.
 */
package com.valbenia.smartpro.home.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.activity.SplashActivity;
import com.valbenia.smartpro.base.bean.TokenBean;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.personal.home_management.activity.HomeManageAddHomeActivity;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GuideAddHomeActivity extends BaseActivity {
    private TextView addText, logoutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_add_home);
        addText = (TextView) findViewById(R.id.tv_guide_add_home);
        logoutText = (TextView) findViewById(R.id.tv_guide_logout);
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuideAddHomeActivity.this, HomeManageAddHomeActivity.class);
                intent.putExtra("isGuide", true);
                startActivity(intent);
            }
        });
        // Read once when the screen is created, so the id sent after logout belongs to the user
        // who was signed in at that time.
        final String uid = TuyaHomeSdk.getUserInstance().getUser().getUid();
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
                    @Override
                    public void onSuccess() {
                        // Retrofit's execute is a blocking network call, which Android does not
                        // allow on the main thread, so it runs on its own thread. Both the
                        // response and any exception are ignored.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new Retrofit.Builder().baseUrl(WifiActivity.getApiUrl())
                                            .addConverterFactory(GsonConverterFactory.create()).build()
                                            .create(WifiApi.class).sendToken(new TokenBean("", uid)).execute();
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                        // Runs right after the thread is launched, so the token request may still
                        // be in progress.
                        Intent intent = new Intent(GuideAddHomeActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }

                    @Override
                    public void onError(String code, String error) {

                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press counts, not key repeats from holding the key. Returning true
        // consumes the event, so the default Back handling does not also finish this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
