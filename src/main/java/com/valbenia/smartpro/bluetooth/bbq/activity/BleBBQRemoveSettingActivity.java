/*
 * Confirms and carries out removal of one saved Bluetooth device, picked by the list index passed
 * in the launching intent. Tapping the remove text opens a dialog, and confirming closes any open
 * shared BLE connection. It then drops the entry from the application-wide device list, rewrites
 * the whole list as JSON into shared preferences and returns RESULT_OK to the caller.
 */
package com.valbenia.smartpro.bluetooth.bbq.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;

public class BleBBQRemoveSettingActivity extends BaseActivity {

    private TextView removeText;
    /**
     * Index into SmartApplication.bleDeviceBeans of the device to remove; read once in onCreate
     * and used only when removal is confirmed.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bd_bbqremove_setting);

        // A missing extra falls back to 0, so the first saved device is the one removed.
        position = getIntent().getIntExtra("position", 0);

        removeText = findViewById(R.id.tv_device_remove);
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDialog();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Builds a full-width confirmation dialog: cancel only dismisses it, while confirm does the
     * removal and ends this activity.
     */
    private void showRemoveDialog() {
        final Dialog dlg = new Dialog(BleBBQRemoveSettingActivity.this);
        View view = View.inflate(BleBBQRemoveSettingActivity.this, R.layout.dialog_remove_device, null);
        dlg.setContentView(view);
        Window window = dlg.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dlg.show();
        dlg.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The connection is torn down before the list changes; with no connection object
                // this step is skipped.
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                SharedPreferences sp = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
                // Removes by index, so later entries shift down by one; an index outside the list
                // throws IndexOutOfBoundsException.
                SmartApplication.bleDeviceBeans.remove(position);
                Gson gson = new Gson();

                // The whole remaining list overwrites the BlueToothDevice key, keeping the stored
                // copy equal to memory; commit() writes synchronously before the activity
                // finishes.
                String fastJson = gson.toJson(SmartApplication.bleDeviceBeans);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("BlueToothDevice", fastJson);
                editor.commit();
                // Lets the caller tell a confirmed removal apart from a plain back press, which
                // sets no OK result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
