/*
 * Shows the alerting probes of one Bluetooth device, taken from SmartApplication.bleDeviceBeans at
 * index pos, as a dialog that plays a looping alarm sound while it is visible. The constructor
 * sets the window to 90% of the screen width, binds the views, then calls initDataList to refill
 * alertList in place from the probes whose alert flag is set. Swiping one row, or tapping clear
 * for all rows, turns off the alert flag on the matching shared probes and then calls
 * BbqBluetoothDataMethod.setAlertState(pos). The dialog dismisses itself when no alert is left.
 * show and dismiss create and release the sound player as a pair.
 */
package com.valbenia.smartpro.bluetooth.bbq.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.bluetooth.bbq.adapter.AlertAdapter;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.wifi.bbq.view.SlideCutListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BdBBQAlertDialog extends Dialog {
    private AlertAdapter alertAdapter;
    private List<ProbeBean> alertList;
    private SlideCutListView listView;
    private TextView clearText;
    private int pos;
    private boolean isHaveTarget;
    private MediaPlayer mediaPlayer;

    private RelativeLayout alertLayout;


    public BdBBQAlertDialog(Context context, int theme,int pos,List<ProbeBean> alertList,boolean isHaveTarget) {
        super(context, theme);

        this.pos=pos;
        this.alertList=alertList;
        this.isHaveTarget=isHaveTarget;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.valbenia.smartpro.R.layout.activity_bbq_alert);
        WindowManager wm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth =dm.widthPixels;
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        //设置dialog的宽度为屏幕宽度的90%
        double x = screenWidth;
        // For a 1080 px wide screen the dialog is 972 px wide; the height is left to
        // setListHeight.
        wl.width = (int) (x * 0.9);
        //获取window窗体
        Window dialogWindow = getWindow();
        //将属性设置给窗体
        dialogWindow.setAttributes(wl);
        initViews();
        initData();
    }

    @Override
    public void show() {
        super.show();
        // Repeated show calls reuse the running player rather than start a second one; dismiss
        // sets it back to null so a later show creates a new one.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm_sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews()
    {
        listView=findViewById(com.valbenia.smartpro.R.id.bbq_alert_list);
        clearText=findViewById(com.valbenia.smartpro.R.id.tv_alert_clear);
        alertLayout=findViewById(com.valbenia.smartpro.R.id.rl_alert_dialog);
        listView.setRemoveListener(new SlideCutListView.RemoveListener() {
            @Override
            public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
                // Probes are matched by probe number, not by object identity, so every probe on
                // the device with that number has its alert cleared.
                for (int i=0;i< SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size();i++){
                    if (alertList.get(position).getProbeNum()==SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).getProbeNum()){
                        SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).setAlertState(false);
                    }
                }
                // When the last row is swiped, the dialog is dismissed without removing the row
                // from the list or the adapter.
                if (alertList.size()==1){
                    dismiss();
                }else {
                    alertList.remove(position);
                    alertAdapter.notifyDataSetChanged();
                    setListHeight();
                }
                // Runs after either branch, so the cleared flag is pushed for this device even
                // when the dialog has just been dismissed.
                BbqBluetoothDataMethod.setAlertState(pos);
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < alertList.size(); i++){
                    for (int j = 0; j < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); j++){
                        if (alertList.get(i).getProbeNum() == SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(j).getProbeNum()){
                            SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(j).setAlertState(false);
                        }
                    }
                }
                BbqBluetoothDataMethod.setAlertState(pos);
                dismiss();
            }
        });
    }
    private void initData()
    {
        // The adapter is given the same alertList instance, so the in-place clear and refill in
        // initDataList reach it through notifyDataSetChanged.
        alertAdapter=new AlertAdapter(getContext(),alertList, SmartApplication.bleDeviceBeans.get(pos).getAddress());
        listView.setAdapter(alertAdapter);
            initDataList();
    }

    private void setListHeight()
    {
        RelativeLayout.LayoutParams layoutParm= (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if(alertList!=null&&alertList.size()!=0){
            // Each row adds 100dp plus 10dp, on top of a fixed 60dp; with 3 alerts the height is
            // 300dp + 90dp = 390dp. With an empty list the previous height is kept.
            layoutParm.height= alertList.size()* Utils.dip2px(getContext(),100)+ Utils.dip2px(getContext(),alertList.size()*10+60);
        }
        alertLayout.setLayoutParams(layoutParm);
    }

    /**
     * 检测是否报警进行一些列处理
     */
    public void initDataList(){
        // The list passed to the constructor is cleared and refilled here, so the caller's list
        // changes too.
        alertList.clear();
        for (int i = 0; i < SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().size(); i++){
            if (SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i).isAlertState()){
                alertList.add(SmartApplication.bleDeviceBeans.get(pos).getProbeBeans().get(i));
            }
        }
        // After dismiss the method still sorts, notifies and resizes the now empty list.
        if (alertList.size()==0){
            dismiss();
        }


            Collections.sort(alertList, new Comparator<ProbeBean>() {
                @Override
                public int compare(ProbeBean o1, ProbeBean o2) {
                    // Sorts rows by ascending probe number, for example probes 3, 1, 2 show as 1,
                    // 2, 3.
                    return o1.getProbeNum()-o2.getProbeNum();
                }
            });

        alertAdapter.setHaveTarget(isHaveTarget);
        alertAdapter.notifyDataSetChanged();
        setListHeight();
    }

    /**
     * Only stores the flag; the adapter gets it on the next initDataList call.
     */
    public void setHaveTarget(boolean isHaveTarget)
    {
        this.isHaveTarget=isHaveTarget;
    }
}
