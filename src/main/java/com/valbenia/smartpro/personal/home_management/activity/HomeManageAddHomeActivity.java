/*
 * Sends the trimmed name as a createHome request to the Tuya home manager and closes only from the
 * success callback. On failure the screen stays open with the name still filled in and the SDK's
 * error message shown as a toast, so the user can edit it and tap save again, which sends a new
 * request.
 */
package com.valbenia.smartpro.personal.home_management.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;

/**
 * Creates a home from the name entered, with no place and no rooms yet (both are set later in the
 * home's settings). It closes once the home exists; the home list reloads on return.
 */
public class HomeManageAddHomeActivity extends BaseActivity {
    private EditText nameEdit;
    private TextView saveText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_add_home);
        nameEdit = findViewById(R.id.add_home_name);
        saveText = findViewById(R.id.add_home_save);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHome(nameEdit.getText().toString().trim());
            }
        });
    }

    private void addHome(String name) {
        // Blank input never reaches the SDK; a toast asks for a name instead.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getString(R.string.homemanagement_add_home_name_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Latitude and longitude 0, an empty place name and an empty room list create the home
        // with no location and no rooms.
        TuyaHomeSdk.getHomeManagerInstance().createHome(name, 0, 0, "", new ArrayList<String>(),
                new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Toast.makeText(HomeManageAddHomeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void goBack(View view) {
        finish();
    }
}
