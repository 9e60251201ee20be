/*
 * Confirms and carries out the removal of one saved Bluetooth device. The caller passes the
 * device's index as the "position" extra, and a tap on the remove text opens a full-width
 * confirmation dialog. Confirming drops that entry from the shared device list in SmartApplication
 * and rewrites the whole list as JSON under "BlueToothDevice" in the package-named preferences. It
 * then returns RESULT_OK with "isRemove" set to true and closes.
 */
package com.valbenia.smartpro.device.ble.smoker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class SmokerBlueRemoveSettingActivity extends BaseActivity {

    private TextView removeText;
    /**
     * Index into SmartApplication.bleDeviceBeans. It defaults to 0 when the launching intent has
     * no "position" extra, so such a launch targets the first entry.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_blue_remove_setting);
        position = getIntent().getIntExtra("position", 0);
        removeText = (TextView) findViewById(R.id.tv_device_remove);
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDialog();
            }
        });
    }

    public void goBack(View v){
        finish();
    }

    private void showRemoveDialog(){
        Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Width and height are applied through setLayout after setContentView, so the dialog spans
        // the screen width while its height follows the inflated layout.
        WindowManager.LayoutParams layoutParams= dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setLayout(layoutParams.width, layoutParams.height);
        dialog.show();

        // The buttons are looked up on the dialog after show(), once its content view is attached.
        // Cancel only dismisses and leaves the stored list untouched.
        View cancel = dialog.findViewById(R.id.remove_device_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View confirm = dialog.findViewById(R.id.remove_device_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // The in-memory list is changed first and then serialized in full, so the saved
                // JSON mirrors the list as it stands after the removal rather than patching the
                // old string.
                SmartApplication.bleDeviceBeans.remove(position);
                Gson gson = new Gson();
                String json = gson.toJson(SmartApplication.bleDeviceBeans);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("BlueToothDevice", json);
                // commit() writes synchronously, so the preferences already hold the new list when
                // the caller receives the result.
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("isRemove", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
