/*
 * Lets the user remove one saved Bluetooth device. The device's index arrives in the launching
 * intent, and tapping the remove text opens a confirmation dialog. Confirming drops that entry
 * from the shared SmartApplication.bleDeviceBeans, saves what remains as JSON in preferences, and
 * returns RESULT_OK with isRemove set to true. Cancelling only closes the dialog, and leaving
 * through goBack finishes without setting a result.
 */
package com.valbenia.smartpro.device.ble.bbq.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class BleBBQRemoveSettingActivity extends BaseActivity {

    /**
     * Index of the device to remove, read once in onCreate; it is 0 when the intent has no
     * "position" extra.
     */
    private int position;
    private TextView removeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bd_bbqremove_setting);

        position= getIntent().getIntExtra("position",0);

        removeText = (TextView) findViewById(R.id.tv_device_remove);
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDialog();
            }
        });
    }

    public void goBack(View view){
        this.finish();
    }

    private void showRemoveDialog() {
        final Dialog dialog = new Dialog(this);
        View content = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // Stretches the dialog to the full width of the screen while its height follows the
        // inflated content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // Removed before serializing so the saved JSON no longer holds the entry; the
                // in-memory list and the stored copy change together.
                SmartApplication.bleDeviceBeans.remove(position);
                Gson gson = new Gson();
                String content = gson.toJson(SmartApplication.bleDeviceBeans);
                SharedPreferences.Editor edit = spf.edit();
                edit.putString("BlueToothDevice", content);
                // commit writes synchronously, so the stored list is already updated when the
                // screen finishes and the caller gets its result.
                edit.commit();

                Intent intent=new Intent();
                intent.putExtra("isRemove",true);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

}
