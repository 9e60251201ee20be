/*
 * Shows one channel of a socket device, with its name, an on/off background and links to its
 * timing and countdown screens. The name can be edited in place: the edit icon swaps the header
 * and name label for an edit box, cancel restores them, and OK writes the new name into the
 * channel's 50-character slot of a 500-character data point string and sends it to the device.
 * mDevice is created in onCreate from devId and released in onDestroy.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

public class WifiSocketDeviceActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;

    private TextView tv_cancel;
    private TextView tv_ok;
    private RelativeLayout head1;
    private RelativeLayout head2;

    private RelativeLayout bgLayout;
    private LinearLayout timingLayout;
    private LinearLayout countDownLayout;

    private ImageView editImage;
    private ImageView iv_nameEdit;
    private TextView tv_deviceName;
    private EditText et_editName;

    private String devName;
    private String plugSwitch;
    private String devId;
    private int chNum;
    /**
     * The device handle that the rename command is sent through. It is released in onDestroy.
     */
    private ITuyaDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_socket_device);
        devId = getIntent().getStringExtra("devId");
        chNum = getIntent().getIntExtra("chNum",1);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        devName = getIntent().getStringExtra("devName");
        plugSwitch = getIntent().getStringExtra("plugSwitch");
        iv_back = findViewById(R.id.timing_back);
        tv_cancel = findViewById(R.id.wifi_socket_cancel);
        tv_ok = findViewById(R.id.wifi_socket_ok);
        head1 = findViewById(R.id.wifi_socket_head1);
        head2 = findViewById(R.id.wifi_socket_head2);

        bgLayout = findViewById(R.id.socket_bg_layout);
        timingLayout = findViewById(R.id.wifi_socket_timing);
        countDownLayout = findViewById(R.id.wifi_socket_countdown);
        // editImage and iv_nameEdit are bound to the same view id, so the click listener and the
        // visibility changes in onClick act on one view.
        editImage = findViewById(R.id.wifi_socket_nameEdit);
        iv_nameEdit = findViewById(R.id.wifi_socket_nameEdit);
        tv_deviceName = findViewById(R.id.socket_deviceName);
        et_editName = findViewById(R.id.wifi_socket_editText);

        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        timingLayout.setOnClickListener(this);
        countDownLayout.setOnClickListener(this);
        editImage.setOnClickListener(this);

        tv_deviceName.setText(devName);
        // The background shows on when the "plugSwitch" extra starts with "01", and off otherwise.
        if(plugSwitch.startsWith("01")){
            bgLayout.setBackgroundResource(R.mipmap.bg_wifi_socket_on);
        }else{
            bgLayout.setBackgroundResource(R.mipmap.bg_wifi_socket_off);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.onDestroy();
        }
    }

    public void goBack(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.timing_back:
                finish();
                break;
            // Enters edit mode by hiding the normal header and name label, showing the edit header
            // and edit box, and prefilling the box with the current name.
            case R.id.wifi_socket_nameEdit:
                head1.setVisibility(View.GONE);
                tv_deviceName.setVisibility(View.INVISIBLE);
                iv_nameEdit.setVisibility(View.INVISIBLE);
                et_editName.setVisibility(View.VISIBLE);
                head2.setVisibility(View.VISIBLE);
                et_editName.setText(tv_deviceName.getText().toString());
                break;
            // Leaves edit mode and clears the edit box, so the next edit starts from the label
            // text again.
            case R.id.wifi_socket_cancel:
                head1.setVisibility(View.VISIBLE);
                tv_deviceName.setVisibility(View.VISIBLE);
                iv_nameEdit.setVisibility(View.VISIBLE);
                et_editName.setVisibility(View.GONE);
                head2.setVisibility(View.GONE);
                et_editName.setText("");
                break;
            case R.id.wifi_socket_ok:
                // An empty name sends nothing and only leaves edit mode.
                if(!TextUtils.isEmpty(et_editName.getText().toString())){
                    DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                    // Ten channels share one data point. The id is 118 + (chNum-1)/10, so channels
                    // 1 to 10 use "118" and 11 to 20 use "119". Because the value is concatenated
                    // with "", a missing entry becomes the text "null".
                    String dps = deviceBean.getDps().get((118+((chNum-1)/10))+"")+"";
                    // Any value that is not exactly 500 characters, including "null", is replaced
                    // by 500 zeros. This gives ten 50-character slots that replace() can index.
                    if(dps.length() != 500){
                        dps = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
                    }
                    String name = et_editName.getText().toString();
                    // The name is encoded by StringUtils.encode and then passed through
                    // StringUtils.strToLen with 50, the slot width. replace() swaps the slot for
                    // whatever comes back, so the total length stays 500 only when that result is
                    // 50 characters.
                    name =StringUtils.strToLen(StringUtils.encode(name),50);
                    StringBuilder sb = new StringBuilder(dps);
                    // The slot starts at (chNum-1)%10*50. For example, chNum 12 uses data point
                    // 119 and characters 50 to 100, and chNum 1 uses characters 0 to 50.
                    sb.replace((chNum-1)%10*50,((chNum-1)%10+1)*50,name);
                    DeviceUtils.sendCommand((118+((chNum-1)/10))+"",sb.toString(),mDevice);
                    // The label is updated right away from the edit box without waiting for the
                    // device to confirm.
                    tv_deviceName.setText(et_editName.getText().toString());
                }
                head1.setVisibility(View.VISIBLE);
                tv_deviceName.setVisibility(View.VISIBLE);
                iv_nameEdit.setVisibility(View.VISIBLE);
                et_editName.setVisibility(View.GONE);
                head2.setVisibility(View.GONE);
                break;
            case R.id.wifi_socket_timing:
                // Both linked screens receive devId and chNum, which they use to build the
                // channel's timer task name.
                Intent intent1 = new Intent(WifiSocketDeviceActivity.this,TimingActivity.class);
                intent1.putExtra("devId",devId);
                intent1.putExtra("chNum",chNum);
                startActivity(intent1);
                break;
            case R.id.wifi_socket_countdown:
                Intent intent2 = new Intent(WifiSocketDeviceActivity.this,CountDownActivity.class);
                intent2.putExtra("devId",devId);
                intent2.putExtra("chNum",chNum);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
