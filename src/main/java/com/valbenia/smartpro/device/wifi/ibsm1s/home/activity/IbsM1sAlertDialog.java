/*
 * Shows a list of device alerts in a dialog 90% of the screen wide, with a list area whose height
 * grows with the number of alerts. The constructor sets up the window, initViews finds the views,
 * and initData binds an IbsM1sAlertAdapter over the given list and then sizes the container.
 * Tapping the clear text only closes the dialog.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter.IbsM1sAlertAdapter;

import java.util.List;

public class IbsM1sAlertDialog extends Dialog {
    private ListView listView;
    private TextView clearText;

    private RelativeLayout alertLayout;
    private IbsM1sAlertAdapter alertAdapter;
    private List<IbsM1sDeviceBean> alertList;

    public IbsM1sAlertDialog(@NonNull Context context, int themeResId,List<IbsM1sDeviceBean> alertList) {
        super(context, themeResId);
        this.alertList = alertList;
        // 去掉Dialog标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置Dialog界面
        this.setContentView(R.layout.dialog_ibsm1s_alert);

        // 设置Dialog宽度
        DisplayMetrics metrics = new DisplayMetrics();
        // Window features must be requested before content is set, which is why
        // requestWindowFeature comes first. Width is 90% of the display width in pixels; a 1080 px
        // wide screen gives 972.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        int sW = metrics.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        double sWd = sW;
        params.width = (int) (sWd * 0.9);
        getWindow().setAttributes(params);

        initViews();
        initData();
    }

    private void initViews(){
        listView = findViewById(R.id.ibsm1s_alert_list);
        clearText = findViewById(R.id.tv_alert_clear);
        alertLayout = findViewById(R.id.rl_alert_dialog);

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData(){
        // alertList must be non-null here, because the adapter's getCount calls size on it.
        alertAdapter = new IbsM1sAlertAdapter(getContext(), alertList);
        listView.setAdapter(alertAdapter);
        setListHeight();
    }

    private void setListHeight(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList != null && alertList.size() != 0){
            // For 3 alerts this is 3 × dip2px(110) + dip2px(90). A null or empty list keeps the
            // height set in the layout file.
            params.height = alertList.size() * CommonUtils.dip2px(getContext(), 110) + CommonUtils.dip2px(getContext(),alertList.size() * 10 + 60);
        }
        alertLayout.setLayoutParams(params);
    }


}
