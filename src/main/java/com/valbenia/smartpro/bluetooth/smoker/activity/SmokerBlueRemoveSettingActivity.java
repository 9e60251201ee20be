/*
 * Screen for removing the saved Bluetooth device at the index given in the "position" extra,
 * defaulting to 0. Tapping remove opens a confirmation dialog. Confirming closes the shared BLE
 * connection, drops the device from SmartApplication.bleDeviceBeans, saves the remaining list as
 * JSON under "BlueToothDevice", and returns RESULT_OK to the caller.
 */
package com.valbenia.smartpro.bluetooth.smoker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class SmokerBlueRemoveSettingActivity extends BaseActivity {
    private TextView removeText;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_blue_remove_setting);
        position = getIntent().getIntExtra("position", 0);
        removeText = findViewById(R.id.tv_device_remove);
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveDialog();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    private void showRemoveDialog() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        dialogWindow.setLayout(-1, -2);
        dialog.show();
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // SmartApplication.mBLE is the one shared connection, so it is disconnected and
                // closed here without checking which device it is connected to.
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);

                // Removing by index shifts every later device down by one, and the JSON written
                // next stores that new order.
                SmartApplication.bleDeviceBeans.remove(position);
                String data = new Gson().toJson(SmartApplication.bleDeviceBeans);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("BlueToothDevice", data);
                // commit writes synchronously, so the saved list is on disk before the screen
                // finishes.
                editor.commit();

                // RESULT_OK lets the calling screen know a device was removed.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
