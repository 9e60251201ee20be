/*
 * Shows a dialog, 90% of the screen wide, that lists alarm entries for the Bluetooth device at
 * index pos in SmartApplication.bleDeviceBeans. The constructor inflates the layout, binds the
 * list to an adapter over alertList and fills the list from the alarm bitmask. initDataList can be
 * called again later to rebuild that same list in place. show starts a looping alarm sound and
 * dismiss stops and frees it, so the sound plays only while the dialog is shown. The clear text
 * saves the current alarm value in SharedPreferences under a key built from the device address,
 * then closes the dialog.
 */
package com.valbenia.smartpro.bluetooth.smoker.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.smoker.adapter.SmokerBlueAlertAdapter;
import com.valbenia.smartpro.wifi.smoker.bean.SmokerAlertBean;

import java.util.ArrayList;
import java.util.List;

public class SmokerAlertDialog extends Dialog {

    //listView
    private ListView listView;

    //清除自身数据
    private TextView clearText;

    /**
     * Holds the last alarm bitmask given to the constructor or initDataList; the clear action
     * saves this value.
     */
    private int alarm;

    private SmokerBlueAlertAdapter alertAdapter;

    /**
     * Non-null only between show and dismiss; the null check in show keeps repeated calls from
     * starting a second looping player.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The adapter holds this same list object, so initDataList clears and refills it rather than
     * replacing it.
     */
    private List<SmokerAlertBean> alertList = new ArrayList<>();

    private RelativeLayout alertLayout;

    /**
     * Index into SmartApplication.bleDeviceBeans; it is read at construction, on every
     * initDataList and on the clear click, so it must still point at the same device each time.
     */
    private int pos;

    public SmokerAlertDialog(Context context, int theme, int pos, int alarm) {
        super(context, theme);
        this.pos = pos;
        this.alarm = alarm;
        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smoker_alert);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        Display display = m.getDefaultDisplay();
        display.getMetrics(d);
        int width = d.widthPixels;
        WindowManager.LayoutParams p;
        p = getWindow().getAttributes();
        // On a 1080-pixel-wide display this gives a dialog width of 972 pixels.
        p.width = (int) (width * 0.90);
        getWindow().setAttributes(p);
        // initViews must run first, because initDataList uses alertAdapter and alertLayout, which
        // stay null until then.
        initViews();
        initDataList(alarm);
    }

    @Override
    public void show() {
        super.show();
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm_sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    public void dismiss() {
        // Stop, release and reset to null in this order, so the player's resources are freed and a
        // later show builds a fresh player.
        super.dismiss();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        listView = findViewById(R.id.smoker_alert_list);
        clearText = findViewById(R.id.tv_alert_clear);
        alertLayout = findViewById(R.id.rl_alert_dialog);
        alertAdapter = new SmokerBlueAlertAdapter(getContext(), alertList, SmartApplication.bleDeviceBeans.get(pos).getAddress());
        listView.setAdapter(alertAdapter);

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key joins alarm_value with the device address, so each device keeps its own
                // saved alarm; commit writes synchronously before the dialog closes.
                SharedPreferences preferences = getContext().getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("alarm_value" + SmartApplication.bleDeviceBeans.get(pos).getAddress(), alarm);
                editor.commit();
                dismiss();
            }
        });
    }

    private void setListHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        // With an empty list the layout keeps its existing height.
        if (alertList !=null && alertList.size() != 0) {
            // Each entry adds 100 dp plus 10 dp on top of a 60 dp base: two entries give 200 dp
            // plus 80 dp, 280 dp in all, and each part is converted to pixels separately.
            params.height = Utils.dip2px(getContext(), 100) * alertList.size() + Utils.dip2px(getContext(), 60 + alertList.size() * 10);
        }
        alertLayout.setLayoutParams(params);
    }

    /**
     * 初始化报警栏
     *
     * @param alarm 传入报警值
     */
    public void initDataList(int alarm) {
        this.alarm = alarm;
        alertList.clear();
        SmokerAlertBean alertBean;
        ProbeBean probeBean = null;
        // Each bit of alarm adds at most one entry, checked in ascending bit order. Bits 0x02 to
        // 0x08 give type 1 entries for probes 1 to 3, bits 0x10 to 0x40 give type 2 entries for
        // probes 1 to 3, and bit 0x80 gives a type 3 entry for probe 1. For alarm 0x12 the list
        // holds the type 1 entry and then the type 2 entry for probe 1.
        if ((alarm & 0x02) == 0x02) {
            alertBean = new SmokerAlertBean();
            alertBean.setType(1);
            alertBean.setProbeNum(1);
            probeBean = null;
            // The loop keeps the last probe whose number matches; if none matches, the entry is
            // not added, so a set bit can yield no row.
            for (int i = 0; i < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); i++){
                if (SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).getProbeNum() == 1) {
                    probeBean = SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i);
                }
            }
            if (probeBean != null) {
                alertBean.setGrillSize(probeBean.getGrillSize());
                alertBean.setWorkMode(probeBean.getWorkMode());
                alertBean.setUnit(probeBean.getUnit());
                // The target shown is the probe's high temperature.
                alertBean.setTarget(probeBean.getHighTemp());
                alertBean.setCurrent(probeBean.getCurrentTemp());
                alertBean.setColor(probeBean.getColor());
                alertList.add(alertBean);
            }
        }

        if ((alarm & 0x04) == 0x04) {
            alertBean = new SmokerAlertBean();
            alertBean.setType(1);
            alertBean.setProbeNum(2);
            probeBean = null;
            for (int i = 0; i < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); i++){
                if (SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).getProbeNum() == 2) {
                    probeBean = SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i);
                }
            }
            if (probeBean != null) {
                // For probes 2 and 3 the type 1 entry carries no grill size or work mode, only
                // unit, temperatures and colour.
                alertBean.setUnit(probeBean.getUnit());
                alertBean.setTarget(probeBean.getHighTemp());
                alertBean.setCurrent(probeBean.getCurrentTemp());
                alertBean.setColor(probeBean.getColor());
                alertList.add(alertBean);
            }
        }

        if ((alarm & 0x08) == 0x08) {
            alertBean = new SmokerAlertBean();
            alertBean.setType(1);
            alertBean.setProbeNum(3);
            probeBean = null;
            for (int i = 0; i < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); i++){
                if (SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).getProbeNum() == 3) {
                    probeBean = SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i);
                }
            }
            if (probeBean != null) {
                alertBean.setUnit(probeBean.getUnit());
                alertBean.setTarget(probeBean.getHighTemp());
                alertBean.setCurrent(probeBean.getCurrentTemp());
                alertBean.setColor(probeBean.getColor());
                alertList.add(alertBean);
            }
        }

        if ((alarm & 0x10) == 0x10) {
            alertBean = new SmokerAlertBean();
            alertBean.setType(2);
            alertBean.setProbeNum(1);
            probeBean = null;
            for (int i = 0; i < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); i++){
                if (SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).getProbeNum() == 1) {
                    probeBean = SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i);
                }
            }
            if (probeBean != null) {
                alertBean.setGrillSize(probeBean.getGrillSize());
                alertBean.setWorkMode(probeBean.getWorkMode());
                // Type 2 and type 3 entries carry no temperatures; for probe 1 they add grill size
                // and work mode, and for probes 2 and 3 only the colour.
                alertBean.setColor(probeBean.getColor());
                alertList.add(alertBean);
            }

        }
        if ((alarm & 0x20) == 0x20) {
            alertBean = new SmokerAlertBean();
            alertBean.setType(2);
            alertBean.setProbeNum(2);
            probeBean = null;
            for (int i = 0; i < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); i++){
                if (SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).getProbeNum() == 2) {
                    probeBean = SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i);
                }
            }
            if (probeBean != null) {
                alertBean.setColor(probeBean.getColor());
                alertList.add(alertBean);
            }
        }
        if ((alarm & 0x40) == 0x40) {
            alertBean = new SmokerAlertBean();
            alertBean.setType(2);
            alertBean.setProbeNum(3);
            probeBean = null;
            for (int i = 0; i < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); i++){
                if (SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).getProbeNum() == 3) {
                    probeBean = SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i);
                }
            }
            if (probeBean != null) {
                alertBean.setColor(probeBean.getColor());
                alertList.add(alertBean);
            }
        }
        if ((alarm & 0x80) == 0x80) {
            alertBean = new SmokerAlertBean();
            alertBean.setType(3);
            alertBean.setProbeNum(1);
            probeBean = null;
            for (int i = 0; i < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); i++){
                if (SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).getProbeNum() == 1) {
                    probeBean = SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i);
                }
            }
            if (probeBean != null) {
                alertBean.setGrillSize(probeBean.getGrillSize());
                alertBean.setWorkMode(probeBean.getWorkMode());
                alertBean.setColor(probeBean.getColor());
                alertList.add(alertBean);
            }
        }
        // Only the exact value 1 closes the dialog, and then none of the bits above is set, so the
        // list is already empty; the height and adapter updates below still run after dismiss.
        if (alarm == 1) {
            dismiss();
        }

        // The height is recomputed from the new entry count before the adapter redraws the list.
        setListHeight();
        alertAdapter.notifyDataSetChanged();
    }
}
