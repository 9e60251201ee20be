/*
 * Shows who shared devices with the user, the remark they are known by here, and the shared
 * devices, for the member id passed in the intent. onCreate sets up the device list adapter and
 * queries the share details once, filling in the sender name, the remark and the device list from
 * the result. Tapping the remark opens a rename dialog prefilled with the current text. Confirming
 * sends the new name through shareRename, and the remark view is updated only after the service
 * reports success.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.DeviceShareBean;
import com.tuya.smart.home.sdk.bean.ShareReceivedUserDetailBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SharingDetailsActivity extends BaseActivity {
    /**
     * Filled once from the detail query. addAll appends, which relies on that query running only
     * from onCreate.
     */
    private List<DeviceShareBean> deviceShareBeans = new ArrayList<>();
    private long memberId;
    private TextView fromText;
    private TextView noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_details);
        // A missing extra yields 0, which is still sent to the detail query unchanged.
        memberId = getIntent().getLongExtra("memberId", 0);
        fromText = findViewById(R.id.tv_share_from);
        noteText = findViewById(R.id.tv_note);
        ListView listView = findViewById(R.id.device_list);
        // The adapter is a local variable, and the query callback below captures it to refresh the
        // list.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return deviceShareBeans.size();
            }

            @Override
            public Object getItem(int position) {
                return deviceShareBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(SharingDetailsActivity.this).inflate(R.layout.item_sharing_details_device, null);
                ImageView imageView = view.findViewById(R.id.iv_device_icon);
                TextView nameTv = view.findViewById(R.id.tv_device_name);
                Glide.with(SharingDetailsActivity.this).load(deviceShareBeans.get(position).getIconUrl()).into(imageView);
                nameTv.setText(deviceShareBeans.get(position).getDeviceName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        TuyaHomeSdk.getDeviceShareInstance().getReceivedShareInfo(memberId, new ITuyaResultCallback<ShareReceivedUserDetailBean>() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(SharingDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ShareReceivedUserDetailBean shareReceivedUserDetailBean) {
                // The sender is shown by name without a remark, while the remark goes into
                // noteText, the same view the rename dialog edits.
                fromText.setText(shareReceivedUserDetailBean.getNameWithoutRemark());
                noteText.setText(shareReceivedUserDetailBean.getRemarkName());
                deviceShareBeans.addAll(shareReceivedUserDetailBean.getDevices());
                adapter.notifyDataSetChanged();
            }
        });
        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current remark text seeds the dialog, so the user edits it rather than
                // typing it again.
                showRenameDialog(noteText.getText().toString());
            }
        });

    }

    public void goBack(View view) {
        finish();
    }

    private void showRenameDialog(String s){
        Dialog dialog=new Dialog(this);
        dialog.setContentView(View.inflate(this,R.layout.dialog_room_change_name,null));
        //设置dialog布局及宽度
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();
        EditText editText=dialog.findViewById(R.id.room_rename_edittext);
        editText.requestFocus();
        editText.setText(s);
        // Places the cursor after the prefilled text.
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes right after the request is sent, without waiting for the
                // result.
                shareRename(editText.getText().toString());
                dialog.dismiss();
            }
        });
    }
    private void shareRename(String newName){
        // noteText changes only in onSuccess, so if the rename fails the old remark stays on
        // screen.
        TuyaHomeSdk.getDeviceShareInstance().renameReceivedShareNickname(memberId, newName, new IResultCallback() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess() {
                noteText.setText(newName);
            }
        });

    }
}
