/*
 * Shows the push-notification switch and the entry to language selection, and keeps the switch in
 * step with a backend registration. The switch shows on only when the stored "push_switch" flag is
 * true and the system lets the app post notifications. A tap runs getToken, which fetches the
 * Firebase instance token, then sendToken, which posts it with the user's email and language to
 * the server. Results arrive as messages to handler, the only place that changes the flag, the
 * icon and the loading dialog. Turning push on while notifications are blocked opens the system
 * settings instead.
 */
package com.valbenia.smartpro.personal.setting.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.TokenParamsBean;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PersonalSettingsActivity extends BaseActivity {

    /**
     * Message codes posted to handler by the token and server callbacks.
     */
    private static final int TURN_OFF_PUSH_SUCCESS = 1;
    private static final int TURN_ON_PUSH_SUCCESS = 2;
    private static final int SET_PUSH_FAILED = 3;

    /**
     * In-memory copy of the stored flag, changed only after the server accepts a request.
     */
    private boolean isPush;
    private ImageView switchImage;
    private SharedPreferences sp;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_settings);
        loadingDialog = new LoadingDialog(this);
        sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Defaults to true, so a first launch with notifications allowed shows the switch on.
        isPush = sp.getBoolean("push_switch", true);
        switchImage = findViewById(R.id.iv_push_switch);
        if (isNotificationEnabled(this)) {
            if (isPush) {
                switchImage.setImageResource(R.mipmap.family_switch_on);
            } else {
                switchImage.setImageResource(R.mipmap.family_switch_off);
            }
        } else {
            switchImage.setImageResource(R.mipmap.family_switch_off);
        }


        findViewById(R.id.person_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalSettingsActivity.this, LanguageActivity.class));
            }
        });

        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning push off happens only while the switch shows on. Turning it on while
                // notifications are blocked opens the system settings instead and leaves the flag
                // untouched.
                if (isPush && isNotificationEnabled(PersonalSettingsActivity.this)) {
                    // 关闭push
                    getToken(false);
                } else {
                    if (isNotificationEnabled(PersonalSettingsActivity.this)) {
                        // 打开push，获取token
                        getToken(true);
                    } else {
                        gotoSet(PersonalSettingsActivity.this);
                    }
                }
            }
        });

    }

    /**
     * Built with the constructor that binds to the current thread's looper. Field initializers run
     * while the activity is created on the main thread, so every message is handled there and may
     * touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TURN_OFF_PUSH_SUCCESS:
                    // Guarded because the dialog may already be gone if the activity was destroyed
                    // first.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isPush = false;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("push_switch", false);
                    // The flag is persisted only on server success, so a failed request leaves the
                    // previous state both on screen and in storage.
                    editor.commit();
                    switchImage.setImageResource(R.mipmap.family_switch_off);
                    break;
                case TURN_ON_PUSH_SUCCESS:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    isPush = true;
                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.putBoolean("push_switch", true);
                    editor1.commit();
                    switchImage.setImageResource(R.mipmap.family_switch_on);
                    break;
                case SET_PUSH_FAILED:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Any failure shows the same network message and leaves isPush and the icon
                    // unchanged.
                    Toast.makeText(PersonalSettingsActivity.this, getString(R.string.homepage_unavailable_network), Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; it does nothing here.
            return false;
        }
    });

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing loading dialog so it does not outlive the activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 推送权限是否打开
     */
    private boolean isNotificationEnabled(Context context) {

        // Reads the post-notification app-op for this app's uid and package through reflection on
        // AppOpsManager.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                              String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; ignored or errored modes return false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any reflection failure also lands here, so the switch shows off and a tap opens the
        // settings screen.
        return false;
    }

    /**
     * 去系统设置推送权限
     */
    private void gotoSet(Context context) {
        // Opens the notification settings page for this app, choosing the intent form by API
        // level.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // Below 5.0 there is no per-app notification page, so the general app details page
            // opens instead.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets this work with any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取token
     * @param isOpen 是否开启推送
     */
    private void getToken(final boolean isOpen) {
        // Shown before the asynchronous work; each result path ends in a handler message that
        // dismisses it.
        loadingDialog.show();
        //执行初始化
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    //获取失败
                    handler.sendEmptyMessage(SET_PUSH_FAILED);
                    return;
                }
                //获取token
                String token = task.getResult().getToken();
                // Each tap fetches the token again and sends it, whether push is being turned on
                // or off.
                sendToken(token, isOpen);
            }
        });
    }

    /**
     * 发送token给后台
     */
    private void sendToken(String token, final boolean isOpen) {
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Same fallback as the language screen: stored choice first, else the primary system
        // locale's language code.
        String localLanguage = sp.getString("language", null);
        if (localLanguage == null) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 7.0以上
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            localLanguage = locale.getLanguage();
        }
        // Without a logged-in Tuya user, no request is built.
        User user = TuyaHomeSdk.getUserInstance().getUser();
        if (user != null) {
            // A new Retrofit instance per call, pointed at the base URL from
            // WifiActivity.getApiUrl().
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(WifiActivity.getApiUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            WifiApi wifiApi = retrofit.create(WifiApi.class);
            // Both cases send the same token, language and email. Turning on adds the user id;
            // turning off sends null in its place.
            Call<JSONObject> call = wifiApi.sendToken(isOpen ? new TokenParamsBean(token, user.getUid(), localLanguage, user.getEmail()) :
                    new TokenParamsBean(token, null, localLanguage, user.getEmail()));
            call.enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    // Retrofit gives a null body for non-2xx responses, so an error status counts
                    // as failure. A body whose serialized text is non-empty counts as success.
                    if (response.body() != null && response.body().toJSONString().length() != 0) {
                        if (isOpen) {
                            handler.sendEmptyMessage(TURN_ON_PUSH_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(TURN_OFF_PUSH_SUCCESS);
                        }
                    } else {
                        handler.sendEmptyMessage(SET_PUSH_FAILED);
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    // Network or conversion errors take the same failure path as a bad response.
                    handler.sendEmptyMessage(SET_PUSH_FAILED);
                }
            });
        }
    }

}
