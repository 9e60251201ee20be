/*
 * Final screen after a device is added. It shows the device image and name from intent extras,
 * lets the user rename the device, and lists the home's rooms in a grid so the device can be
 * placed in one. Every exit (back, goBack, done) starts WifiActivity and asks ActivityManager to
 * finish all activities except WifiActivity. done either leaves at once or first adds the device
 * to the checked room, and in that case it leaves only from the SDK success callback. Renaming and
 * room assignment both act on devId through TuyaHomeSdk; on success the callbacks update the UI,
 * and on error they toast the message.
 */
package com.valbenia.smartpro.config.wifi.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.ActivityManager;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.adapter.RoomGridAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

public class AddSucceedActivity extends BaseActivity {

    /**
     * Selects which home's rooms fill the grid; it is 0 if the extra is missing.
     */
    private long homeId;
    private String devId;
    private String devUrl;
    private String devName;
    private ImageView devImage;
    private TextView devText;
    private ImageView editImage;
    private GridView roomGrid;
    private List<RoomBean> roomBeans;
    private RoomGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_succeed);

        initViews();
        // initData must run after initViews, because it sets the adapter on roomGrid, which
        // initViews looks up.
        initData();
    }

    private void initViews() {
        homeId = getIntent().getLongExtra("homeId", 0L);
        devId = getIntent().getStringExtra("devId");
        devUrl = getIntent().getStringExtra("devImage");
        devName = getIntent().getStringExtra("devName");

        devImage = findViewById(R.id.device_image);
        devText = findViewById(R.id.device_name);
        editImage = findViewById(R.id.device_edit_name);
        roomGrid = findViewById(R.id.room_grid);

        Glide.with(this).load(devUrl).into(devImage);
        devText.setText(devName);

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
    }

    private void initData() {
        // The adapter and done() both index into this same list, so a checked grid position maps
        // straight to a RoomBean.
        roomBeans = TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId);

        adapter = new RoomGridAdapter(this, roomBeans);
        roomGrid.setAdapter(adapter);
    }

    public void goBack(View view){
        Intent i = new Intent(this, WifiActivity.class);
        startActivity(i);
        ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. WifiActivity is then started and the
        // rest of the stack is cleared, so back leads to WifiActivity rather than to an earlier
        // configuration screen.
        super.onBackPressed();
        Intent i = new Intent(this, WifiActivity.class);
        startActivity(i);
        ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
    }

    public void done(View view){

        // The intent is built before the branch so the success callback can capture it as an
        // effectively final local.
        Intent i = new Intent(this, WifiActivity.class);
        // -1 means no room is checked. Otherwise the value is an index into roomBeans: position 2,
        // for example, assigns the device to the third room's id.
        if (adapter.getCheckPos() != -1) {
            // Navigation waits for the SDK callback. On error its message is shown, and the user
            // stays on this screen.
            TuyaHomeSdk.newRoomInstance(roomBeans.get(adapter.getCheckPos()).getRoomId())
                    .addDevice(devId, new IResultCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            Toast.makeText(AddSucceedActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess() {
                            startActivity(i);
                            ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
                        }
                    });
        } else {
            startActivity(i);
            ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
        }
    }

    private void rename(String content){
        TuyaHomeSdk.newDeviceInstance(devId).renameDevice(content, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(AddSucceedActivity.this, error, Toast.LENGTH_LONG).show();
            }


            @Override
            public void onSuccess() {
                // The label changes only after the SDK confirms; on error the old name stays and
                // the message is shown as a toast.
                devText.setText(content);
            }
        });
    }

    private void showRenameDialog(){
        Dialog dialog = new Dialog(this);
        View view = View.inflate(this,R.layout.dialog_room_change_name,null);
        dialog.setContentView(view);
        // The width is set to match the parent, so the dialog spans the screen width while its
        // height wraps the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        EditText name = dialog.findViewById(R.id.room_rename_edittext);
        name.setText(devText.getText());

        // Places the cursor after the prefilled current name, so typing adds to the end of it.
        name.setSelection(name.getText().length());

        dialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = name.getText().toString();
                // A name that is only whitespace is rejected with a toast and the dialog stays
                // open. Otherwise the untrimmed text is sent, so " Grill " keeps its spaces.
                if(TextUtils.isEmpty(content.trim()))
                {
                    Toast.makeText(AddSucceedActivity.this,getString(R.string.device_bbq_preset_name_empty),Toast.LENGTH_SHORT).show();
                }else{
                    dialog.dismiss();
                    rename(content);
                }

            }
        });
    }
}
