/*
 * Guides adding a device to a home over Wi-Fi with the Tuya SDK. After location permission is
 * granted, a dialog collects the password for the current network, a token is fetched for the
 * home, and an activator runs in EZ or AP mode with this activity as its listener. A countdown
 * timer advances one shared progress value, and the activator's step callbacks swap in faster
 * timers and set step flags. When a timer finishes, those flags decide between opening the success
 * screen, restarting the timer, or showing a timeout. A broadcast receiver tracks the connected
 * SSID, and the AP path waits for the phone to join a network whose name starts with SmartLife.
 */
package com.valbenia.smartpro.base.home.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.widget.LoadingDialog;
import com.valbenia.smartpro.base.home.utils.Utils;
import com.valbenia.smartpro.base.home.view.RoundProgressBar;
import com.tuya.smart.android.common.utils.WiFiUtil;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/**
 * Implements the activator listener so configEZ and configAP can pass this as the callback target;
 * onStep, onActiveSuccess and onError arrive from the running activator.
 */
public class WifiConfigActivity extends BaseActivity implements ITuyaSmartActivatorListener {
    private RoundProgressBar progressBar;
    private ImageView imageStep1, imageStep2, imageStep3;
    /**
     * The single timer driving progress. showConfigDialog, onStep, onActiveSuccess and onFinish
     * each store a new one here, and the inner timer class cancels through this field rather than
     * through itself.
     */
    private MyCountDownTimer countDownTimer;
    /**
     * Set by onActiveSuccess just before isStep3 becomes true, and read in onFinish to fill the
     * success screen's extras, so it is set whenever that flag is.
     */
    private DeviceBean device;
    private ITuyaActivator mTuyaActivator;
    /**
     * wifiId follows the phone's current SSID until the password is confirmed; pwd holds the text
     * entered in the password dialog; mode is the launch extra, where "AP" can select hotspot
     * pairing and any other value, including null, selects EZ.
     */
    private String wifiId, pwd, mode;
    /**
     * Read from the launch intent with a default of 0, and used for the token request, the home
     * detail request and the success screen's extras.
     */
    private long homeId;
    /**
     * Kept by getConfigTokenAP so onResume can start AP pairing later, after the user has joined
     * the device hotspot in system settings.
     */
    private String configToken;
    private Dialog enterPwdDialog, hotspotDialog, configWifiDialog;
    /**
     * Shared by every timer and never reset, so each new timer continues from the value the last
     * one reached; the progress bar is set from it on every tick, and reaching exactly 100 ends
     * the run early.
     */
    private int progress = 0;
    /**
     * wifiPwdIsConfirm switches the receiver from tracking the SSID to watching for the hotspot
     * and stops the no-Wi-Fi prompt in onResume; isHotspot carries the hotspot join from the
     * receiver to onResume; isStep1 to isStep3 record activator progress and are read in onFinish.
     */
    private boolean wifiPwdIsConfirm = false, isHotspot = false, isStep1, isStep2, isStep3;
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        homeId = getIntent().getLongExtra("homeId", 0);
        mode = getIntent().getStringExtra("mode");


        IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Unregistered in onDestroy. The receiver acts only on the network state action; the Wi-Fi
        // state action reaches it but matches no branch.
        WifiConfigActivity.this.registerReceiver(receiver, filter);
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // May open the password dialog at once when permission is already held; loadingDialog,
        // created next, is only used after the user confirms the password, so it exists by then.
        requestPermission(permissions);
        loadingDialog=new LoadingDialog(WifiConfigActivity.this);
    }

    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission, coarse location, is checked; if it is missing, both are
            // requested together under request code 1 and the answer arrives in
            // onRequestPermissionsResult.
            int checkCallPhonePermission = checkSelfPermission(permissions[0]);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
            } else {
                showEnterPwdDialog();
            }
        } else {
            // Below Android 6.0 permissions are granted at install, so the password dialog opens
            // straight away.
            showEnterPwdDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first grant result is checked; a refusal or an empty result closes the
                // screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showEnterPwdDialog();
                } else {
                    finish();
                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver sets isHotspot when, after the password is confirmed, the phone joins a
        // SmartLife network; coming back from Wi-Fi settings then starts AP pairing with the saved
        // SSID, password and token. Clearing the flag first keeps a later resume from starting a
        // second run.
        if (isHotspot) {
            isHotspot = false;
            showConfigDialog();
            configAP(wifiId, pwd, configToken);
        }
        // Until the password is confirmed, every resume checks Wi-Fi again and asks the user to
        // turn it on if it is off; after confirmation this prompt no longer appears.
        if (!wifiPwdIsConfirm)
            if (!Utils.isWifiEnabled(getApplicationContext()))
                showConnectWifiDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down everything the flow may have created: the receiver, any of the three retained
        // dialogs, the timer, and the activator, which is stopped before its own onDestroy.
        WifiConfigActivity.this.unregisterReceiver(receiver);
        if (enterPwdDialog != null) enterPwdDialog.dismiss();
        if (hotspotDialog != null) hotspotDialog.dismiss();
        if (configWifiDialog != null) configWifiDialog.dismiss();
        // Created unconditionally in onCreate, so it is dismissed without a null check.
        loadingDialog.dismiss();
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (mTuyaActivator != null) {
            mTuyaActivator.stop();
            mTuyaActivator.onDestroy();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Code and message are joined with no separator, so code "1001" and message "timeout" show
        // as "1001timeout". The timer is left running, so the flow still ends through onFinish.
        Toast.makeText(this, errorCode + errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActiveSuccess(DeviceBean device) {
        // Marks the third step and replaces the running timer with a 5 s one ticking every 50 ms.
        // From progress 40, 60 ticks (about 3 s) reach 100, which calls onFinish early; if the
        // timer runs out first, onFinish runs anyway, and either way isStep3 sends it to the
        // success path.
        this.device = device;

        imageStep3.setImageResource(R.mipmap.config_add_device_ok_tip);
        isStep3 = true;
        countDownTimer.cancel();
        countDownTimer = new MyCountDownTimer(5000, 50);
        countDownTimer.start();
    }

    @Override
    public void onStep(String step, Object data) {
        // Step names other than these two are ignored. Below 70 progress, each known step swaps in
        // a 1 s timer ticking every 50 ms, adding about 20, e.g. from 25 to about 45. When it
        // ends, onFinish sees isStep1 or isStep2 and goes back to a 100 s timer at one tick a
        // second. At 70 or above, the running timer is left alone.
        if (step.equals("device_find")) {

            imageStep1.setImageResource(R.mipmap.config_add_device_ok_tip);
            isStep1 = true;
            if (progress < 70) {
                countDownTimer.cancel();
                countDownTimer = new MyCountDownTimer(1000, 50);
                countDownTimer.start();
            }
        } else if (step.equals("device_bind_success")) {
            imageStep2.setImageResource(R.mipmap.config_add_device_ok_tip);
            isStep2 = true;
            if (progress < 70) {
                countDownTimer.cancel();
                countDownTimer = new MyCountDownTimer(1000, 50);
                countDownTimer.start();
            }
        }
    }

    /**
     * The loading dialog covers the token request. On success the step flags are cleared so an
     * earlier run in this screen cannot sway onFinish, and the progress dialog and its timer start
     * before the activator; on failure the error message is shown and no pairing starts.
     */
    private void getConfigTokenEZ() {
        loadingDialog.show();
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                loadingDialog.dismiss();
                isStep1 = false;
                isStep2 = false;
                isStep3 = false;
                showConfigDialog();
                configEZ(wifiId, pwd, token);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                loadingDialog.dismiss();
                Toast.makeText(WifiConfigActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same token request as the EZ path, but the token is kept in configToken because pairing may
     * have to wait until the user joins the device hotspot.
     */
    private void getConfigTokenAP() {
        loadingDialog.show();
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                loadingDialog.dismiss();
                isStep1 = false;
                isStep2 = false;
                isStep3 = false;
                configToken = token;
                // wifiId here is the SSID held when the password was confirmed. If it does not
                // start with SmartLife, the hotspot dialog asks the user to switch and pairing
                // waits for onResume; otherwise AP pairing starts at once with that SSID.
                if (!wifiId.startsWith("SmartLife")) {
                    showHotspotDialog();
                } else {
                    showConfigDialog();
                    configAP(wifiId, pwd, token);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                loadingDialog.dismiss();
                Toast.makeText(WifiConfigActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a new activator on each call and keeps it in mTuyaActivator so onDestroy and the
     * timeout path can stop it; separately, the progress timer runs 100 s before it can declare a
     * timeout.
     */
    private void configEZ(String ssid, String password, String token) {

        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newActivator(new ActivatorBuilder()
                .setSsid(ssid)
                .setContext(WifiConfigActivity.this)
                .setPassword(password)
                .setActivatorModel(ActivatorModelEnum.TY_EZ)
                .setTimeOut(100)
                .setToken(token)
                .setListener(this));
        mTuyaActivator.start();
    }

    /**
     * Same as configEZ except for the TY_AP model; reached from getConfigTokenAP when already on a
     * SmartLife network and from onResume after the hotspot join.
     */
    private void configAP(String ssid, String password, String token) {

        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newActivator(new ActivatorBuilder()
                .setSsid(ssid)
                .setContext(WifiConfigActivity.this)
                .setPassword(password)
                .setActivatorModel(ActivatorModelEnum.TY_AP)
                .setTimeOut(100)
                .setToken(token)
                .setListener(this));
        mTuyaActivator.start();
    }

    /**
     * Before the password is confirmed it keeps wifiId in step with the connected SSID and
     * refreshes the name in the password dialog, so switching networks through the change button
     * updates the label. After confirmation wifiId is frozen, and a switch to a SmartLife SSID
     * sets isHotspot for onResume and closes the hotspot prompt.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiPwdIsConfirm) {
                    if (WiFiUtil.getCurrentSSID(wifiManager).startsWith("SmartLife")) {
                        isHotspot = true;
                        if (hotspotDialog != null) hotspotDialog.dismiss();
                    }
                } else {
                    wifiId = WiFiUtil.getCurrentSSID(wifiManager);
                    if (enterPwdDialog != null) {
                        TextView nameText = enterPwdDialog.findViewById(R.id.enter_wifi_name);
                        nameText.setText(getString(R.string.add_device_wifi_name) + wifiId);
                    }
                }
            }
        }
    };

    public void showEnterPwdDialog() {
        enterPwdDialog = new Dialog(WifiConfigActivity.this, R.style.EditTextDialog);
        View enterPwdView = View.inflate(WifiConfigActivity.this, R.layout.dialog_enter_wifi_pwd, null);
        enterPwdDialog.setContentView(enterPwdView);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams lp = enterPwdDialog.getWindow().getAttributes();
        // The window is set to 90% of the screen in each dimension, e.g. 972 by 1728 px on a 1080
        // by 1920 screen; the int cast drops any fraction.
        lp.width = (int) (width * 0.9);
        lp.height = (int) (height * 0.9);
        enterPwdDialog.getWindow().setAttributes(lp);
        enterPwdDialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        enterPwdDialog.setCanceledOnTouchOutside(false);
        enterPwdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the whole screen; returning false leaves the key to the dialog's
                // default handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    WifiConfigActivity.this.finish();
                }
                return false;
            }
        });
        enterPwdDialog.show();

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID is read here as well as in the receiver, so the label is filled even if no
        // network broadcast arrives.
        wifiId = WiFiUtil.getCurrentSSID(wifiManager);
        TextView nameText = enterPwdDialog.findViewById(R.id.enter_wifi_name);
        EditText pwdText = enterPwdDialog.findViewById(R.id.enter_wifi_edit);
        pwdText.requestFocus();
        nameText.setText(getString(R.string.add_device_wifi_name) + wifiId);
        enterPwdDialog.findViewById(R.id.enter_wifi_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        enterPwdDialog.findViewById(R.id.enter_wifi_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pwd is stored before validation, so if the user continues from the empty or
                // space warning, that empty or spaced text is what pairing uses.
                pwd = pwdText.getText().toString();
                if (TextUtils.isEmpty(pwdText.getText().toString())) {
                    showEmptyPwdDialog();
                } else if (pwdText.getText().toString().contains(" ")) {
                    showSpacePwdDialog();
                } else {
                    // Confirming sets wifiPwdIsConfirm, which freezes wifiId and turns the
                    // receiver to hotspot watching. On this path "AP" mode always goes to
                    // getConfigTokenAP, which chooses between the hotspot prompt and starting at
                    // once; any other mode, including null, goes to EZ.
                    enterPwdDialog.dismiss();
                    wifiPwdIsConfirm = true;
                    if (mode != null)
                        if (mode.equals("AP")) {
                            getConfigTokenAP();
                        } else {
                            getConfigTokenEZ();
                        }
                    else getConfigTokenEZ();

                }
            }
        });
        enterPwdDialog.findViewById(R.id.enter_wifi_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void showHotspotDialog() {
        // Shown while the phone is not on a SmartLife network. Back or cancel ends the screen; the
        // connect button opens Wi-Fi settings, after which the receiver closes this dialog and
        // onResume starts pairing.
        hotspotDialog = new Dialog(WifiConfigActivity.this, R.style.NormalDialog);
        View hotspotView = View.inflate(WifiConfigActivity.this, R.layout.dialog_config_hotspot, null);
        hotspotDialog.setContentView(hotspotView);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams lp = hotspotDialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.9);
        lp.height = (int) (height * 0.9);
        hotspotDialog.getWindow().setAttributes(lp);
        hotspotDialog.getWindow().setGravity(Gravity.TOP);
        hotspotDialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        hotspotDialog.setCanceledOnTouchOutside(false);
        hotspotDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        hotspotDialog.show();
        hotspotDialog.findViewById(R.id.config_hotspot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hotspotDialog.findViewById(R.id.hotspot_connect_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    private void showConnectWifiDialog() {
        if (isFinishing()) return;
        // Not kept in a field, so onDestroy does not dismiss it; its only button closes it and
        // opens Wi-Fi settings.
        final Dialog connectWifiDialog = new Dialog(WifiConfigActivity.this, R.style.NormalDialog);
        View connectWifiView = View.inflate(WifiConfigActivity.this, R.layout.dialog_connect_wifi, null);
        connectWifiDialog.setContentView(connectWifiView);
        Window window = connectWifiDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.TopDialogStyle);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content, pinned
        // to the top.
        window.setLayout(-1, -2);
        connectWifiDialog.show();
        connectWifiDialog.findViewById(R.id.wifi_connect_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectWifiDialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    /**
     * Warns that the password is empty but lets the user go on. Back closes only the warning,
     * leaving the password dialog open.
     */
    private void showEmptyPwdDialog() {
        if (isFinishing()) return;
        final Dialog pwdDialog = new Dialog(WifiConfigActivity.this, R.style.NormalDialog);
        View pwdView = View.inflate(WifiConfigActivity.this, R.layout.dialog_wifi_pwd_empty, null);
        pwdDialog.setContentView(pwdView);
        Window window = pwdDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.TopDialogStyle);
        window.setLayout(-1, -2);
        pwdDialog.show();
        TextView textView = pwdDialog.findViewById(R.id.wifi_pwd_notice);
        textView.setText(getString(R.string.add_device_wifi_pwd_empty));
        pwdDialog.findViewById(R.id.wifi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDialog.dismiss();
            }
        });
        pwdDialog.findViewById(R.id.wifi_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing confirms just as the main button does, except that "AP" mode takes
                // the AP path only when wifiId does not start with SmartLife; with "AP" on an SSID
                // starting SmartLife, EZ pairing runs instead.
                pwdDialog.dismiss();
                enterPwdDialog.dismiss();
                wifiPwdIsConfirm = true;
                if (mode != null)
                    if (mode.equals("AP") && !wifiId.startsWith("SmartLife")) {
                        getConfigTokenAP();
                    } else {
                        getConfigTokenEZ();
                    }
                else getConfigTokenEZ();
            }
        });
    }

    /**
     * Same layout and choices as the empty-password warning, with the text about spaces;
     * continuing pairs with the password with its spaces kept.
     */
    private void showSpacePwdDialog() {
        if (isFinishing()) return;
        final Dialog pwdDialog = new Dialog(WifiConfigActivity.this, R.style.NormalDialog);
        View pwdView = View.inflate(WifiConfigActivity.this, R.layout.dialog_wifi_pwd_empty, null);
        pwdDialog.setContentView(pwdView);
        Window window = pwdDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.TopDialogStyle);
        window.setLayout(-1, -2);
        pwdDialog.show();
        TextView textView = pwdDialog.findViewById(R.id.wifi_pwd_notice);
        textView.setText(getString(R.string.add_device_wifi_pwd_space));
        pwdDialog.findViewById(R.id.wifi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDialog.dismiss();
            }
        });
        pwdDialog.findViewById(R.id.wifi_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDialog.dismiss();
                enterPwdDialog.dismiss();
                wifiPwdIsConfirm = true;
                if (mode != null)
                    if (mode.equals("AP") && !wifiId.startsWith("SmartLife")) {
                        getConfigTokenAP();
                    } else {
                        getConfigTokenEZ();
                    }
                else getConfigTokenEZ();
            }
        });
    }

    /**
     * Called from both token callbacks and from onResume. Each call builds a new progress dialog
     * and looks up the progress bar and step images again, and the timer and step callbacks then
     * write to those views.
     */
    private void showConfigDialog() {
        configWifiDialog = new Dialog(WifiConfigActivity.this, R.style.NormalDialog);
        View configView = View.inflate(WifiConfigActivity.this, R.layout.dialog_config_wifi, null);
        configWifiDialog.setContentView(configView);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams lp = configWifiDialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.9);
        lp.height = (int) (height * 0.9);
        configWifiDialog.getWindow().setAttributes(lp);
        configWifiDialog.getWindow().setGravity(Gravity.TOP);
        configWifiDialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        configWifiDialog.setCanceledOnTouchOutside(false);
        configWifiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed, so the progress dialog cannot be closed while pairing; leaving
                // goes through the cancel button and its confirmation.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        try {
            // Showing is skipped when the screen is finishing or the dialog is already up, and any
            // exception from showing is ignored, so pairing still starts.
            if (!isFinishing() && !configWifiDialog.isShowing()) {
                configWifiDialog.show();
            }
        } catch (Exception e) {

        }
        progressBar = configWifiDialog.findViewById(R.id.config_wifi_progress);
        imageStep1 = configWifiDialog.findViewById(R.id.config_status_step1);
        imageStep2 = configWifiDialog.findViewById(R.id.config_status_step2);
        imageStep3 = configWifiDialog.findViewById(R.id.config_status_step3);
        if (countDownTimer != null)
            countDownTimer.cancel();
        // 100 s at one tick per second. With no steps reported, progress rises by one a second,
        // and onFinish runs when the timer ends or progress reaches 100, whichever comes first.
        countDownTimer = new MyCountDownTimer(100000, 1000);
        countDownTimer.start();
        configWifiDialog.findViewById(R.id.config_wifi_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelConfigDialog();
            }
        });
    }

    /**
     * Asks before pairing is abandoned; confirming finishes the activity, and onDestroy then stops
     * the activator and the timer.
     */
    private void showCancelConfigDialog() {
        if (isFinishing()) return;
        final Dialog cancelDialog = new Dialog(WifiConfigActivity.this, R.style.NormalDialog);
        View cancelView = View.inflate(WifiConfigActivity.this, R.layout.dialog_cancel_config, null);
        cancelDialog.setContentView(cancelView);
        Window window = cancelDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.TopDialogStyle);
        window.setLayout(-1, -2);
        cancelDialog.show();
        cancelDialog.findViewById(R.id.config_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });
        cancelDialog.findViewById(R.id.config_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Shown from onFinish when no step was reported. Every way out except help ends the screen;
     * help opens ConfigHelpActivity on top and leaves this dialog behind it.
     */
    private void showTimeOutDialog() {
        if (isFinishing()) return;
        final Dialog timeOutDialog = new Dialog(WifiConfigActivity.this, R.style.NormalDialog);
        View hotspotView = View.inflate(WifiConfigActivity.this, R.layout.dialog_config_timeout, null);
        timeOutDialog.setContentView(hotspotView);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams lp = timeOutDialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.9);
        lp.height = (int) (height * 0.9);
        timeOutDialog.getWindow().setAttributes(lp);
        timeOutDialog.getWindow().setGravity(Gravity.TOP);
        timeOutDialog.getWindow().setWindowAnimations(R.style.TopDialogStyle);
        timeOutDialog.setCanceledOnTouchOutside(false);
        timeOutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        timeOutDialog.show();
        timeOutDialog.findViewById(R.id.config_timeout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeOutDialog.findViewById(R.id.config_timeout_got).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeOutDialog.findViewById(R.id.config_timeout_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WifiConfigActivity.this, ConfigHelpActivity.class));
            }
        });
    }

    /**
     * An inner class, so its callbacks share the activity's progress, flags and views; instances
     * differ in duration and tick rate, but each adds one per tick.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick adds one whatever the interval, so a 50 ms timer moves the bar twenty
            // times faster than the 1 s one. Only an exact 100 triggers the early finish.
            progress++;
            progressBar.setProgress(progress);
            if (progress == 100) {
                // onFinish runs first and may store a new timer in countDownTimer, so the cancel
                // that follows acts on whatever the field holds by then.
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            // The step flags decide the outcome: step 3 means success; step 1 or 2 means the
            // device is still being set up, so another timer starts; no step means timeout.
            if (isStep3) {
                // The success screen opens only after the home detail loads. On error a message
                // is shown and the screen closes.
                TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        Intent intent = new Intent(WifiConfigActivity.this, AddSucceedActivity.class);
                        intent.putExtra("homeId", homeId);
                        intent.putExtra("devId", device.getDevId());
                        intent.putExtra("devImage", device.getIconUrl());
                        intent.putExtra("devName", device.getName());
                        startActivity(intent);

                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Toast.makeText(WifiConfigActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });

            } else if (isStep2 || isStep1) {

                // A fresh 100 s timer is stored; progress keeps its current value, so the bar
                // resumes where it stopped.
                countDownTimer = new MyCountDownTimer(100000, 1000);
                countDownTimer.start();
            } else {
                // The timeout dialog goes up first, then the progress dialog is closed, ignoring
                // any exception, and the activator is stopped and released; the screen stays until
                // the user leaves the timeout dialog.
                showTimeOutDialog();
                try {
                    configWifiDialog.dismiss();
                }catch (Exception e)
                {

                }
                if (mTuyaActivator != null) {
                    mTuyaActivator.stop();
                    mTuyaActivator.onDestroy();
                }
            }
        }
    }

}
