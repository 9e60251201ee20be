/*
 * Shows a generic control page that lists every data point in a device's schema with its current
 * value and keeps the list live. initData builds one DataBean per schema entry, in key order, from
 * the cached device's values, then passes the list and the device handle to CommonDeviceAdapter.
 * Device callbacks then update matching entries in place and refresh the adapter. Removal or going
 * offline brings up a notice the user must confirm. The device listener is registered in initData
 * and released in onDestroy.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.wifi.common.adapter.CommonDeviceAdapter;
import com.valbenia.smartpro.device.wifi.common.bean.DataBean;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonDeviceActivity extends BaseActivity implements IDevListener {
    private TextView nameText;
    private ListView listview;
    private CommonDeviceAdapter adapter;
    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;

    private long homeId;
    private String devId;

    /**
     * Filled once in initData and changed in place by onDpUpdate.
     */
    private List<DataBean> dataBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_device);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDevice is null when the device was not in the cache, and then there is nothing to
        // release.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    /**初始化控件*/
    private void initViews() {
        nameText = (TextView) findViewById(R.id.common_device_name);
        listview = (ListView) findViewById(R.id.common_device_data_list);
    }

    /**初始化数据*/
    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");

        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // If the cache has no bean for devId, the page stays empty, with no listener and no
        // adapter.
        if (deviceBean != null) {
            nameText.setText(""+deviceBean.getName());
            mDevice = TuyaHomeSdk.newDeviceInstance(devId);
            if (mDevice != null)
                mDevice.registerDevListener(this);

            // Sorting by key fixes the row order. The entries are copied out in that order before
            // the DataBeans are built.
            Map<String, SchemaBean> schemaMap = CommonUtils.sortMapByKey(deviceBean.getSchemaMap());
            List<SchemaBean> schemaBeanList = new ArrayList<>();
            Iterator iterator = schemaMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                SchemaBean schemaBean = (SchemaBean) entry.getValue();
                schemaBeanList.add(schemaBean);
            }
            for (int i =0; i< schemaBeanList.size(); i++){
                // Each row's value is looked up in getDps() by its schema id, so a data point
                // without a current value starts as null.
                dataBeans.add(new DataBean(schemaBeanList.get(i).getId(), schemaBeanList.get(i).getName(),
                        schemaBeanList.get(i).getMode(), schemaBeanList.get(i).getType(), schemaBeanList.get(i).getSchemaType(),
                        schemaBeanList.get(i).getProperty(), deviceBean.getDps().get(schemaBeanList.get(i).getId())));
            }

            adapter = new CommonDeviceAdapter(this, dataBeans, mDevice);
            listview.setAdapter(adapter);
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Passes the same homeId and devId on to the next page.
     */
    public void goMore(View view) {
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // dpStr is a JSON object keyed by data point id; for example {"1":true} updates the row
        // whose id is "1". Keys with no matching row are ignored, and null values keep the
        // previous value.
        JSONObject parse = JSONObject.parseObject(dpStr);
        Set<Map.Entry<String, Object>> entries1 = parse.entrySet();
        for (Map.Entry<String, Object> entry : entries1) {
            for (int i= 0; i< dataBeans.size(); i++){
                if (TextUtils.equals(entry.getKey(), dataBeans.get(i).getId())) {
                    if (entry.getValue() != null)
                        dataBeans.get(i).setDps(entry.getValue());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * As on the other device pages, removal of this device shows a notice whose confirm closes
     * the page.
     */
    @Override
    public void onRemoved(String devId) {
        // Compared with this page's own device id before any notice is shown.
        if (devId.equals(this.devId)) {
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        // Going offline shows a notice but keeps the page open. Coming back online does nothing,
        // so each offline event opens another dialog.
        if (!online) {
            showNoticeDialog(getString(R.string.normal_offline), false);
        }
    }

    /**
     * With isRemoved true, confirming also closes this page. Back does not close the notice.
     */
    private void showNoticeDialog(String notice, final boolean isRemoved) {
        final Dialog noticeDialog = new Dialog(this, R.style.NormalDialog);
        noticeDialog.setContentView(R.layout.dialog_c929_notice);
        noticeDialog.setCancelable(false);
        ((TextView) noticeDialog.findViewById(R.id.tv_notice_content)).setText(notice);
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and only after that is the page finished for a
                // removal.
                noticeDialog.dismiss();
                if (isRemoved) {
                    finish();
                }
            }
        });
        noticeDialog.show();
    }

    /**
     * Network changes and device-info updates are ignored on this page.
     */
    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {
    }
}
