/*
 * Shows a list of the probes whose alert is on for one Bluetooth device, while a looping alarm
 * sound plays from show until dismiss. The device is found at index pos in
 * SmartApplication.bleDeviceBeans, and initDataList refills the caller's list from that device's
 * probes. Swiping a row away or tapping clear turns off the alert state on the matching probes of
 * that same device, then calls BbqBluetoothDataMethod.setAlertState with the index. The dialog
 * dismisses itself when no alerts remain, and its layout height is recomputed from the row count.
 */
package com.valbenia.smartpro.device.ble.bbq.view;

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
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.ble.bbq.adapter.AlertAdapter;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;
import com.valbenia.smartpro.device.ble.bbq.utils.BbqBluetoothDataMethod;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BdBBQAlertDialog extends Dialog {

    private SlideCutListView listView;
    private TextView clearText;
    private RelativeLayout alertLayout;
    private boolean isHaveTarget;

    /**
     * Index into SmartApplication.bleDeviceBeans. That entry is cast to BbqDeviceBean, so it must
     * be one.
     */
    private int pos;
    private MediaPlayer mediaPlayer;
    private AlertAdapter alertAdapter;
    private List<BbqProbeBean> alertList;

    public BdBBQAlertDialog(Context context, int themeResId,int pos,List<BbqProbeBean> alertList,boolean isHaveTarget) {
        super( context, themeResId );
        this.pos = pos;
        this.alertList = alertList;
        this.isHaveTarget = isHaveTarget;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.dialog_bd_bbq_alert );
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics( displayMetrics );
        int screenWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        //宽度按屏幕比例
        params.width = (int)(screenWidth * 0.9);
        this.getWindow().setAttributes(params);

        // initViews must come first, since initData attaches the adapter to the list view that
        // initViews finds.
        initViews();
        initData();
    }

    @Override
    public void show() {
        super.show();
        // The null check keeps repeated show calls from starting a second player.
        if (mediaPlayer == null){
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm_sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulled after release so the next show creates a fresh player.
            mediaPlayer = null;
        }
    }

    private void initViews() {
        listView = findViewById( R.id.bbq_alert_list );
        clearText = findViewById( R.id.tv_alert_clear );
        alertLayout = findViewById( R.id.rl_alert_dialog );

        listView.setRemoveListener( new SlideCutListView.RemoveListener() {
            @Override
            public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
                // Probes are matched by probe number, not by object, so every probe in the device
                // with the swiped row's number loses its alert.
                for (int i = 0;i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get( pos )).getProbeBeans().size();i++){
                    if (alertList.get( position ).getProbeNum() == ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get( pos )).getProbeBeans().get( i ).getProbeNum())
                        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get( pos )).getProbeBeans().get( i ).setAlertState( false );
                }
                // The last row is not removed from the list; the dialog is dismissed instead.
                if (alertList.size() == 1)
                    dismiss();
                else {
                    alertList.remove( position );
                    alertAdapter.notifyDataSetChanged();
                    setListHeight();
                }
                BbqBluetoothDataMethod.setAlertState(pos);
            }
        } );

        clearText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0;i < alertList.size();i++){
                    for (int j = 0;j < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get( pos )).getProbeBeans().size();j++){
                        if (alertList.get( i ).getProbeNum() == ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get( pos )).getProbeBeans().get( j ).getProbeNum())
                            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get( pos )).getProbeBeans().get( j ).setAlertState( false );
                    }
                }
                BbqBluetoothDataMethod.setAlertState(pos);
                dismiss();
            }
        } );
    }

    private void initData() {
        // The adapter must exist before initDataList runs, because initDataList notifies it.
        alertAdapter = new AlertAdapter( getContext(),alertList, SmartApplication.bleDeviceBeans.get( pos ).getAddress());
        listView.setAdapter(alertAdapter);
        initDataList();
    }

    private void setListHeight(){
        RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        if (alertList != null && alertList.size() != 0){
            // Each row takes 100dp plus 10dp, and 60dp is added once. For example, three alerts
            // give 3 x dip2px(100) + dip2px(90). An empty or null list leaves the height as it
            // was.
            pl.height = alertList.size() * CommonUtils.dip2px(getContext(),100.0F) + CommonUtils.dip2px(getContext(),alertList.size() * 10 + 60);
        }
        alertLayout.setLayoutParams(pl);
    }

    public void initDataList(){
        // The list object comes from the caller and is cleared and refilled in place, so the
        // adapter keeps pointing at it.
        alertList.clear();
        for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().size(); i++) {
            if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i).isAlertState())
                alertList.add(((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(pos)).getProbeBeans().get(i));
        }
        // Even after dismissing, the method goes on to sort the empty list and notify the adapter.
        if (alertList.size() == 0)
            dismiss();

        // Rows are ordered by ascending probe number.
        Collections.sort(alertList, new Comparator<BbqProbeBean>() {
            @Override
            public int compare(BbqProbeBean probeBean, BbqProbeBean probeBean2) {
                return probeBean.getProbeNum()-probeBean2.getProbeNum();
            }
        });
        alertAdapter.setHaveTarget( isHaveTarget );
        alertAdapter.notifyDataSetChanged();
        setListHeight();
    }

    /**
     * Only stores the flag; it reaches the adapter on the next initDataList call.
     */
    public void setHaveTarget(boolean haveTarget) {
        isHaveTarget = haveTarget;
    }
}
