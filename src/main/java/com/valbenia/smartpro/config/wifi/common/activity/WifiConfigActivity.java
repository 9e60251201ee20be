/*
 * Shows the progress of the device Wi-Fi configuration, which WifiConfigPresenter.wifiConfig
 * starts as soon as the screen is created. The presenter reports each stage through
 * configSuccessStep1, configSuccessStep2 and configSuccess. These tick the step icons and raise
 * the round progress view's target to 50, 70 and 100. When the progress view reports completion,
 * the isConfigSuccess flag decides whether the presenter is told the configuration succeeded or
 * failed. The cancel text and the back key both lead to a confirmation dialog that finishes the
 * activity.
 */
package com.valbenia.smartpro.config.wifi.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.widget.ApConfigRoundProgressView;
import com.valbenia.smartpro.config.wifi.common.presenter.WifiConfigPresenter;
import com.valbenia.smartpro.config.wifi.common.view.IWifiConfigView;

public class WifiConfigActivity extends BaseActivity implements IWifiConfigView, ApConfigRoundProgressView.ProgressListener {
    private TextView cancelText;
    private ApConfigRoundProgressView progressBar;
    private ImageView imageStep1;
    private ImageView imageStep2;
    private ImageView imageStep3;
    private WifiConfigPresenter presenter;
    /**
     * Set only in configSuccess and read when the progress view completes. A bar that finishes
     * before success was reported therefore counts as a failure.
     */
    private boolean isConfigSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_config);

        initViews();
        initPresenter();
    }

    private void initViews() {
        cancelText = findViewById(R.id.config_wifi_cancel);
        progressBar = findViewById(R.id.iv_config_progress);
        imageStep1 = findViewById(R.id.config_status_step1);
        imageStep2 = findViewById(R.id.config_status_step2);
        imageStep3 = findViewById(R.id.config_status_step3);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelConfigDialog();
            }
        });
        // Registers this activity to receive progressComplete from the bar.
        progressBar.setProgressListener(this);
    }

    private void initPresenter() {
        presenter = new WifiConfigPresenter(this, this);

        // Configuration starts right away, after the views and listeners are wired, because the
        // presenter's callbacks update them.
        presenter.wifiConfig();
    }

    @Override
    public void onBackPressed() {
        // Leaving is confirmed through the dialog, which finishes the activity itself.
        showCancelConfigDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bar's timer so that progressComplete cannot reach a destroyed activity's
        // presenter.
        progressBar.stopTimer();
        presenter.onDestroy();
    }

    @Override
    public void progressComplete() {
        if(isConfigSuccess) {
            presenter.configSuccess();
        } else {
            presenter.configFailed();
        }
    }

    @Override
    public void setProgressBarColor(int start, int end) {
        progressBar.setStartEndColor(start, end);
    }

    @Override
    public void configSuccessStep1() {
        imageStep1.setImageResource(R.mipmap.config_add_device_ok_tip);
        // The check keeps the bar from moving backwards. For example, at 60 this step leaves the
        // target alone, while at 30 it raises it to 50.
        if(progressBar.getProgress() < 50) {
            progressBar.setPeriodAndProgress(5, 50);
        }
    }

    @Override
    public void configSuccessStep2() {
        imageStep2.setImageResource(R.mipmap.config_add_device_ok_tip);
        if(progressBar.getProgress() < 70) {
            progressBar.setPeriodAndProgress(5, 70);
        }
    }

    @Override
    public void configSuccess() {
        isConfigSuccess = true;
        imageStep3.setImageResource(R.mipmap.config_add_device_ok_tip);
        if(progressBar.getProgress() < 100) {
            progressBar.setPeriodAndProgress(5, 100);
        }
    }

    /**
     * A new dialog is built on each call and kept only in a local variable. Confirm closes it and
     * finishes the activity, and onDestroy then stops the timer and the presenter.
     */
    @Override
    public void showCancelConfigDialog() {
        Dialog tipDialog = new Dialog(this, R.style.NormalDialog);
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
        TextView confirm = tipDialog.findViewById(R.id.wifi_notice_continue);
        TextView cancel = tipDialog.findViewById(R.id.wifi_notice_back);

        noticeContent.setText(getString(R.string.add_device_config_cancel_notice));
        confirm.setText(getString(R.string.normal_confirm));
        cancel.setText(getString(R.string.normal_cancel));

        tipDialog.findViewById(R.id.wifi_notice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.findViewById(R.id.wifi_notice_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                finish();
            }
        });
    }

}
