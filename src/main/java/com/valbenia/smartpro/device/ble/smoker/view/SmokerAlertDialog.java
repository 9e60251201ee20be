/*
 * Plays a looping alarm sound and lists the active alerts for the smoker device at index pos of
 * SmartApplication.bleDeviceBeans. The constructor lays out the dialog, then calls initDataList,
 * which decodes the alarm bit mask into SmokerAlertBean rows filled from the device's matching
 * probes. initDataList can be called again with a new mask to refresh the open dialog. show starts
 * the sound and dismiss stops it. The clear button saves the mask under the device address before
 * dismissing.
 */
package com.valbenia.smartpro.device.ble.smoker.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.ble.smoker.adapter.SmokerBlueAlertAdapter;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerAlertBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;

import java.util.ArrayList;
import java.util.List;

public class SmokerAlertDialog extends Dialog {
    private ListView listView;
    private SmokerBlueAlertAdapter alertAdapter;
    private RelativeLayout alertLayout;
    private TextView clearText;
    /**
     * Created on the first show and released on dismiss, so null means no sound is playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The adapter holds this list, so it is refilled in place and the adapter must be notified
     * after each change.
     */
    private List<SmokerAlertBean> alertList = new ArrayList<>();
    /**
     * pos must point to a SmokerDeviceBean, because initDataList casts that entry. alarm is the
     * mask last passed to initDataList.
     */
    private int pos,alarm;


    public SmokerAlertDialog(@NonNull Context context, int themeResId,int pos,int alarm) {
        super(context, themeResId);
        this.pos = pos;
        this.alarm = alarm;
        //去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_smoker_alert);


        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (width * 0.9);
        getWindow().setAttributes(lp);

        // Views must exist before initDataList, which sizes alertLayout and notifies alertAdapter.
        initViews();
        initDataList(alarm);
    }

    @Override
    public void show() {
        super.show();
        // The null check stops repeated show calls from starting a second player.
        if (mediaPlayer == null){
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm_sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Releasing the player and clearing the field lets the next show create a fresh one.
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        listView = findViewById(R.id.smoker_alert_list);
        clearText = findViewById(R.id.tv_alert_clear);
        alertLayout = findViewById(R.id.rl_alert_dialog);

        alertAdapter = new SmokerBlueAlertAdapter(getContext(),alertList);
        listView.setAdapter(alertAdapter);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getPackageName(),
                        Context.MODE_PRIVATE).edit();
                // The key joins "alarm_value" with the device address, so each device keeps its
                // own saved mask. commit writes synchronously before the dialog closes.
                editor.putInt("alarm_value" + SmartApplication.bleDeviceBeans.get(pos).getAddress(), alarm);
                editor.commit();
                dismiss();
            }
        });
    }

    private void setListHeight(){
        RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        // Each alert adds 100 dp plus 10 dp, on top of a 60 dp base. For example, 2 alerts give
        // 200 + 80 = 280 dp, converted to px. With no alerts the existing height is kept.
        if (alertList != null && alertList.size() != 0){
                params.height = alertList.size() * CommonUtils.dip2px(getContext(),
                        100) + CommonUtils.dip2px(getContext(),60 + alertList.size() * 10);

        }

        alertLayout.setLayoutParams(params);
    }

    public void initDataList(int alarm){
        this.alarm = alarm ;
        // Rebuilding from scratch drops any alert whose bit is no longer set.
        alertList.clear();

        // Each flag is tested separately, so several alerts can show at once, ordered probe 1, 2,
        // 3, then timer.
        if ((alarm & SmokerHelper.ALARM_P1) == SmokerHelper.ALARM_P1){
            SmokerAlertBean smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(SmokerHelper.ALARM_TYPE_TEMP);//温度告警
            smokerAlertBean.setProbeNum(1);//探针-1
            SmokerProbeBean smokerProbeBean = null;
            // Every probe of the device is scanned, and if several share the number the last one
            // wins. With no match, no row is added for this bit.
            for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().size(); i++){
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i).getProbeNum() == 1){
                    smokerProbeBean = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i);
                }
            }
            if (smokerProbeBean != null){
                // Only the probe 1 alert copies grill size and work mode. Probes 2 and 3 carry
                // just unit, temperatures and colour.
                smokerAlertBean.setGrillSize(smokerProbeBean.getGrillSize());
                smokerAlertBean.setWorkMode(smokerProbeBean.getWorkMode());
                smokerAlertBean.setUnit(smokerProbeBean.getUnit());
                // The target shown is the probe's high temperature.
                smokerAlertBean.setTarget(smokerProbeBean.getHighTemp());
                smokerAlertBean.setCurrent(smokerProbeBean.getCurrentTemp());
                smokerAlertBean.setColor(smokerProbeBean.getColor());
                alertList.add(smokerAlertBean);
            }

        }
        if ((alarm & SmokerHelper.ALARM_P2) == SmokerHelper.ALARM_P2){
            SmokerAlertBean smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(SmokerHelper.ALARM_TYPE_TEMP);//温度告警
            smokerAlertBean.setProbeNum(2);//探针-2
            SmokerProbeBean smokerProbeBean = null;
            for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().size(); i++){
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i).getProbeNum() == 2){
                    smokerProbeBean = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i);
                }
            }
            if (smokerProbeBean != null){
                smokerAlertBean.setUnit(smokerProbeBean.getUnit());
                smokerAlertBean.setTarget(smokerProbeBean.getHighTemp());
                smokerAlertBean.setCurrent(smokerProbeBean.getCurrentTemp());
                smokerAlertBean.setColor(smokerProbeBean.getColor());
                alertList.add(smokerAlertBean);
            }

        }
        if ((alarm & SmokerHelper.ALARM_P3) == SmokerHelper.ALARM_P3){
            SmokerAlertBean smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(SmokerHelper.ALARM_TYPE_TEMP);//温度告警
            smokerAlertBean.setProbeNum(3);//探针-3
            SmokerProbeBean smokerProbeBean = null;
            for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().size(); i++){
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i).getProbeNum() == 3){
                    smokerProbeBean = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i);
                }
            }
            if (smokerProbeBean != null){
                smokerAlertBean.setUnit(smokerProbeBean.getUnit());
                smokerAlertBean.setTarget(smokerProbeBean.getHighTemp());
                smokerAlertBean.setCurrent(smokerProbeBean.getCurrentTemp());
                smokerAlertBean.setColor(smokerProbeBean.getColor());
                alertList.add(smokerAlertBean);
            }

        }
        // The timer row reuses probe 1 for grill size, work mode and colour and carries no
        // temperatures. Without a probe 1 it is not shown.
        if ((alarm & SmokerHelper.ALARM_TIMER) == SmokerHelper.ALARM_TIMER){
            SmokerAlertBean smokerAlertBean = new SmokerAlertBean();
            smokerAlertBean.setType(SmokerHelper.ALARM_TYPE_TIMER);
            smokerAlertBean.setProbeNum(1);
            SmokerProbeBean smokerProbeBean = null;
            for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().size(); i++){
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i).getProbeNum() == 1){
                    smokerProbeBean = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i);
                }
            }
            if (smokerProbeBean != null){
                smokerAlertBean.setGrillSize(smokerProbeBean.getGrillSize());
                smokerAlertBean.setWorkMode(smokerProbeBean.getWorkMode());
                smokerAlertBean.setColor(smokerProbeBean.getColor());
                alertList.add(smokerAlertBean);
            }

        }

        // The dialog closes when the mask equals 1 or no row was built. Execution continues, so
        // the height and adapter are still updated.
        if (alarm == 1 || alertList.size() == 0){
            dismiss();
        }
        setListHeight();
        alertAdapter.notifyDataSetChanged();
    }
}
