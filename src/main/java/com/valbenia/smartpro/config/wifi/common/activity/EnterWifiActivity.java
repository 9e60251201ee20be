/*
 * Collects the Wi-Fi name and password a device should join, checks them, and hands them to
 * EnterWifiPresenter.goToConfig. The presenter calls back through the IEnterWifiView methods to
 * fill in the fields, reveal the location notice, and show or hide the tip and loading dialogs.
 * Confirming runs a fixed chain of checks: Wi-Fi enabled, empty password, space in password, 2.4
 * GHz band, then a non-empty name. A failing check opens a dialog, and some of those dialogs let
 * the user continue to the next check. All tip dialogs share the tipDialog field, and a new one is
 * built only when none is showing.
 */
package com.valbenia.smartpro.config.wifi.common.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.config.wifi.common.presenter.EnterWifiPresenter;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;
import com.valbenia.smartpro.config.wifi.common.view.IEnterWifiView;

public class EnterWifiActivity extends BaseActivity implements IEnterWifiView {
    private EditText nameText;
    private EditText pwdText;
    private ToggleButton statusPwdBtn;
    private ImageView changeText;
    private TextView confirmText;
    private ScrollView scrollView;
    private TextView nameNotice;
    /**
     * Shared by every show...Dialog method. Each of them builds a fresh dialog only when this is
     * null or not showing, so a request made while another tip is open is dropped.
     */
    private Dialog tipDialog;
    /**
     * Created while the activity is being built, so the delayed scroll tasks it runs are posted to
     * that same thread's looper.
     */
    private Handler mHandler = new Handler();
    private LoadingDialog loadingDialog;
    private EnterWifiPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there resolves
        // against it.
        setContentView(R.layout.activity_enter_wifi);

        initViews();

        // The presenter is created after the views exist because it is given this view and may
        // call back into the fields. The location link's click handler also dereferences it.
        initPresenter();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        nameText = findViewById(R.id.enter_wifi_name_edit);
        pwdText = findViewById(R.id.enter_wifi_pwd_edit);
        statusPwdBtn = findViewById(R.id.enter_wifi_pwd_dismiss);
        changeText = findViewById(R.id.enter_wifi_change);
        confirmText = findViewById(R.id.enter_wifi_confirm);
        nameNotice = findViewById(R.id.tv_wif_name_notice);
        scrollView = findViewById(R.id.enter_wifi_scroll);

        initListener();
    }

    private void initListener() {
        statusPwdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The text is read before the transformation changes, so its length can be used to
                // restore the cursor afterwards.
                String s = pwdText.getText().toString();
                if (isChecked) {
                    pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method moves the cursor, so it is put back at the
                // end of the text.
                pwdText.setSelection(s.length());
            }
        });

        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order. For example, with Wi-Fi on and the password "ab
                // c", the space dialog appears. Its Continue button still runs the 2.4 GHz check
                // and then confirmConfig, so an empty password or a space is a warning, not a hard
                // stop. A disabled Wi-Fi offers only the system settings.
                if (!WifiConfigUtils.isWifiEnabled(getApplicationContext())) {
                    showConnectWifiDialog();
                } else {
                    if (TextUtils.isEmpty(pwdText.getText().toString())) {
                        showNoticeDialog(getString(R.string.add_device_wifi_pwd_empty));
                    } else if (pwdText.getText().toString().contains(" ")) {
                        showNoticeDialog(getString(R.string.add_device_wifi_pwd_space));
                    } else {
                        // On a 2.4 GHz network the name check and the presenter come next.
                        // Otherwise the band dialog asks first, and it too can continue.
                        if (WifiConfigUtils.isWifi24G(EnterWifiActivity.this)) {
                            confirmConfig(nameText.getText().toString(), pwdText.getText().toString());
                        } else {
                            show24GNoticeDialog();
                        }
                    }
                }
            }
        });

        SpannableStringBuilder noticeStringBuilder = new SpannableStringBuilder();
        // The notice is the plain message followed by the link text. Only the second part becomes
        // clickable, at the offsets computed below.
        noticeStringBuilder.append(getString(R.string.add_device_wifi_no_location_notice) + getString(R.string.add_device_wifi_loacatin_set));
        ClickableSpan goSetLocation = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Asks the presenter to check permissions. The outcome comes back through
                // onRequestPermissionsResult, showLocationTipDialog or setWifiInfo.
                presenter.checkPermissions();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the link takes this color but not the underline that
                // ClickableSpan would otherwise add.
                ds.setColor(getResources().getColor(R.color.personalBlueColor));
            }
        };
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan.
        nameNotice.setMovementMethod(LinkMovementMethod.getInstance());
        // The span runs from the end of the notice text to the end of the whole string. For
        // example, a notice of 10 characters and a link of 4 give the range [10, 14).
        // EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from joining the link.
        noticeStringBuilder.setSpan(goSetLocation, getString(R.string.add_device_wifi_no_location_notice).length(), (getString(R.string.add_device_wifi_no_location_notice) + getString(R.string.add_device_wifi_loacatin_set)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameNotice.setText(noticeStringBuilder);
        // Keeps the link from flashing a highlight color when it is tapped.
        nameNotice.setHighlightColor(Color.TRANSPARENT);

        nameText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Waits 200 ms so the layout can change first, for example after the soft keyboard
                // opens, and then scrolls so the confirm button comes into view.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom(scrollView, confirmText);
                    }
                }, 200);
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places its cursor.
                return false;
            }
        });
        pwdText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom(scrollView, confirmText);
                    }
                }, 200);
                return false;
            }
        });
    }

    private void initPresenter() {
        presenter = new EnterWifiPresenter(this, this);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Scrolls by the difference between the two views' getY values, clamped at 0. For example,
     * inner at 900 and scroll at 100 give scrollTo(0, 800), and inner at 50 gives 0. Null views
     * are ignored.
     */
    private void scrollToBottom(View scroll, final View inner) {
        if (null == scroll || inner == null) {
            return;
        }
        int offset = (int) (inner.getY() - scroll.getY());
        if (offset < 0) {
            offset = 0;
        }
        scroll.scrollTo(0, offset);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its own resources when the screen goes away.
        presenter.onDestroy();
        // The dialog is dismissed here so that it does not outlive the activity's window.
        if (null != tipDialog && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code RQEUEST_LOCATION_PERMISSION is handled here. An empty grantResults, as
        // from a cancelled request, counts as denied and shows the location notice. Below Android M
        // nothing happens.
        if(requestCode == RequestCode.RQEUEST_LOCATION_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getWifiInfo();
                } else {
                    nameNotice.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The empty check reads the name field, not the name argument. Every caller shown passes the
     * field's own text, so the two match.
     */
    @Override
    public void confirmConfig(String name, String pwd) {
        if (TextUtils.isEmpty(nameText.getText().toString())) {
            showNameEmptyDialog();
        } else {
            // Runs only once all earlier checks have passed or been continued past.
            presenter.goToConfig(name, pwd);
        }
    }

    @Override
    public void setConfirmBackground(int resId) {
        confirmText.setBackgroundResource(resId);
    }

    @Override
    public void setWifiInfo(String wifiName, String wifiPwd) {
        // Filling in the name removes the need for the location notice.
        nameNotice.setVisibility(View.GONE);
        nameText.setText(wifiName);
        // Both fields put the cursor after the filled-in text.
        nameText.setSelection(nameText.getText().length());
        pwdText.setText(wifiPwd);
        pwdText.setSelection(pwdText.getText().length());
    }

    @Override
    public void showLocationTipDialog() {
        // The guard reuses the open dialog rather than stacking a second one.
        if (null == tipDialog || !tipDialog.isShowing()) {
            tipDialog = new Dialog(this, R.style.NormalDialog);
            View dialogContent = View.inflate(this, R.layout.dialog_config_wifi_location, null);
            tipDialog.setContentView(dialogContent);
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            WindowManager.LayoutParams wl = tipDialog.getWindow().getAttributes();
            // The dialog is 80% of the screen width, truncated. For example, 1080 px gives 864 px.
            wl.width = (int) (width * 0.8);
            tipDialog.getWindow().setAttributes(wl);
            tipDialog.show();
            tipDialog.findViewById(R.id.wifi_location_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.findViewById(R.id.wifi_location_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // NEW_TASK is set on the settings intent. The same Intent object is reused for
                    // the fallback below, so the flag carries over.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // Falls back to the general settings screen when no activity handles the
                        // location settings action. If that also fails, the error is only printed.
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showConnectWifiDialog() {
        // The dialog offers just one button, which opens the system Wi-Fi settings.
        if (null == tipDialog || !tipDialog.isShowing()) {
            tipDialog = new Dialog(this, R.style.NormalDialog);
            View dialogContent = View.inflate(this, R.layout.dialog_no_connect_wifi, null);
            tipDialog.setContentView(dialogContent);
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            WindowManager.LayoutParams wl = tipDialog.getWindow().getAttributes();
            wl.width = (int) (width * 0.8);
            tipDialog.getWindow().setAttributes(wl);
            tipDialog.show();

            tipDialog.findViewById(R.id.wifi_connect_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    // The dialog is dismissed first, so the shared tipDialog is free for the next
                    // prompt after returning.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
        }
    }

    /**
     * Reuses the layout of the no-Wi-Fi dialog, replacing its message and button label. The button
     * here only closes the dialog.
     */
    @Override
    public void showNameEmptyDialog() {
        if (null == tipDialog || !tipDialog.isShowing()) {
            tipDialog = new Dialog(this, R.style.NormalDialog);
            View dialogContent = View.inflate(this, R.layout.dialog_no_connect_wifi, null);
            tipDialog.setContentView(dialogContent);
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            WindowManager.LayoutParams wl = tipDialog.getWindow().getAttributes();
            wl.width = (int) (width * 0.8);
            tipDialog.getWindow().setAttributes(wl);
            tipDialog.show();

            TextView noticeContent = tipDialog.findViewById(R.id.connect_notice_content);
            TextView confirm = tipDialog.findViewById(R.id.wifi_connect_go);

            noticeContent.setText(getString(R.string.add_device_wifi_name_empty));
            confirm.setText(getString(R.string.normal_confirm));

            tipDialog.findViewById(R.id.wifi_connect_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
        }
    }

    /**
     * Used for password warnings. Back closes the dialog. Continue skips the remaining password
     * checks and goes on to the 2.4 GHz check.
     */
    @Override
    public void showNoticeDialog(String content) {
        if (null == tipDialog || !tipDialog.isShowing()) {
            tipDialog = new Dialog(this, R.style.NormalDialog);
            View dialogContent = View.inflate(this, R.layout.dialog_wifi_config_notice, null);
            tipDialog.setContentView(dialogContent);
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            WindowManager.LayoutParams wl = tipDialog.getWindow().getAttributes();
            wl.width = (int) (width * 0.8);
            tipDialog.getWindow().setAttributes(wl);
            tipDialog.show();

            ((TextView) tipDialog.findViewById(R.id.wifi_notice_content)).setText(content);
            tipDialog.findViewById(R.id.wifi_notice_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.findViewById(R.id.wifi_notice_continue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the next step lets the follow-up dialog's isShowing guard
                    // pass.
                    tipDialog.dismiss();
                    if (WifiConfigUtils.isWifi24G(EnterWifiActivity.this)) {
                        confirmConfig(nameText.getText().toString(), pwdText.getText().toString());
                    } else {
                        show24GNoticeDialog();
                    }
                }
            });
        }
    }

    /**
     * Reuses the notice layout. The left button is relabeled with the location-setting string but
     * opens Wi-Fi settings. Continue proceeds to confirmConfig whatever the band.
     */
    @Override
    public void show24GNoticeDialog() {
        if (null == tipDialog || !tipDialog.isShowing()) {
            tipDialog = new Dialog(this, R.style.NormalDialog);
            View dialogContent = View.inflate(this, R.layout.dialog_wifi_config_notice, null);
            tipDialog.setContentView(dialogContent);
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            WindowManager.LayoutParams wl = tipDialog.getWindow().getAttributes();
            wl.width = (int) (width * 0.8);
            tipDialog.getWindow().setAttributes(wl);
            tipDialog.show();

            TextView noticeContent = tipDialog.findViewById(R.id.wifi_notice_content);
            TextView back = tipDialog.findViewById(R.id.wifi_notice_back);
            TextView continueText = tipDialog.findViewById(R.id.wifi_notice_continue);

            noticeContent.setText(getString(R.string.add_device_wifi_only_24g));
            back.setText(getString(R.string.add_device_wifi_loacatin_set));
            continueText.setText(getString(R.string.normal_continue));

            tipDialog.findViewById(R.id.wifi_notice_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            tipDialog.findViewById(R.id.wifi_notice_continue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    // The band check is not repeated here, so the user can go on from any network.
                    confirmConfig(nameText.getText().toString(), pwdText.getText().toString());
                }
            });
        }
    }

    @Override
    public void showNameNotice() {
        nameNotice.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        // The guard makes this call harmless when the loading dialog was never shown or is already
        // closed.
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void dismissTipDialog() {
        // Null-checked because the presenter may call this before any tip dialog has been created.
        if(null != tipDialog && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

}
