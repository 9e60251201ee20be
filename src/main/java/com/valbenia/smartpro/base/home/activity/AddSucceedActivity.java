/*
 * Shows a newly added device using the image URL and name from the intent, lets the user rename
 * it, and lets them pick a room for it. The room list comes from the Tuya home SDK's data for
 * homeId and feeds a RoomGridAdapter; done reads that adapter's checked position. Both done and
 * goBack restart WifiActivity as the root of a fresh task, and done first assigns the device to
 * the checked room if there is one. Renaming goes through a dialog, and the shown name changes
 * only after the SDK reports success.
 */
package com.valbenia.smartpro.base.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.home.adapter.RoomGridAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

public class AddSucceedActivity extends BaseActivity {
    private ImageView devImage;
    private TextView devText;
    private ImageView editImage;
    private GridView roomGrid;
    private String devId;
    private String devName;
    private String devUrl;
    private long homeId;
    private RoomGridAdapter adapter;
    /**
     * The same list handed to the adapter, so a checked position indexes straight into it.
     */
    private List<RoomBean> roomBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_succeed);
        initViews();
        // initViews must run first, because initData sets the adapter on roomGrid, which initViews
        // looks up.
        initData();
    }

    private void initViews() {
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        devUrl = getIntent().getStringExtra("devImage");
        devName = getIntent().getStringExtra("devName");
        devImage = (ImageView) findViewById(R.id.device_image);
        devText = (TextView) findViewById(R.id.device_name);
        editImage = (ImageView) findViewById(R.id.device_edit_name);
        roomGrid = (GridView) findViewById(R.id.room_grid);
        Glide.with(this).load(devUrl).into(devImage);
        devText.setText(devName);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });
    }

    private void initData() {
        roomBeans = TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId);
        adapter = new RoomGridAdapter(this, roomBeans);
        roomGrid.setAdapter(adapter);
    }

    public void goBack(View view) {
        Intent intent = new Intent(this, WifiActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back cannot
        // return to the add-device flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void done(View view) {
        final Intent intent = new Intent(this, WifiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // When the adapter reports -1, no room is checked; the device is then left without a room
        // and the flow simply ends.
        if (adapter.getCheckPos() != -1) {
            // Example: with rooms [A, B, C] and position 1 checked, the device is added under room
            // B's id. WifiActivity starts only from onSuccess, so on error the user stays on this
            // screen with a toast and can try again.
            TuyaHomeSdk.newRoomInstance(roomBeans.get(adapter.getCheckPos()).getRoomId()).addDevice(devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(AddSucceedActivity.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    startActivity(intent);
                }
            });
        } else {
            startActivity(intent);
        }
    }

    /**
     * Sends the new name to the SDK and updates the label only on success; on error the old name
     * stays shown.
     */
    private void rename(final String s) {
        TuyaHomeSdk.newDeviceInstance(devId).renameDevice(s, new IResultCallback() {
            @Override
            public void onSuccess() {
                devText.setText(s);
            }

            @Override
            public void onError(String code, String error) {

            }
        });
    }

    private void showRenameDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_info_change_name, null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = (EditText) dialog.findViewById(R.id.personal_rename_edittext);
        editText.requestFocus();
        dialog.findViewById(R.id.personal_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.personal_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes at once, without waiting for the rename result, which arrives
                // later through the callback in rename.
                rename(editText.getText().toString());
                dialog.dismiss();
            }
        });
    }
}
