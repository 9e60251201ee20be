package com.valbenia.smartpro.personal.home_management.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.MemberWrapperBean;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

/**
 * Adds an account to the home as a common member (role 0) or, when the owner (role 2) adds one
 * and turns the switch on, as an administrator (role 1). It closes once the member is added; the
 * settings screen reloads its member list on return.
 */
public class HomeAddMemberActivity extends BaseActivity {
    private EditText accountEdit;
    private ToggleButton adminSwitch;
    private TextView saveText;

    private long homeId;
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_add_member);
        homeId = getIntent().getLongExtra("homeId", 0);
        // The viewer's own role in the home.
        role = getIntent().getIntExtra("role", 0);

        accountEdit = findViewById(R.id.add_member_account);
        adminSwitch = findViewById(R.id.add_member_admin_switch);
        saveText = findViewById(R.id.add_member_save);
        adminSwitch.setEnabled(role == 2);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMember(accountEdit.getText().toString().trim());
            }
        });
    }

    private void addMember(String account) {
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.sign_register_error_username_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        MemberWrapperBean bean = new MemberWrapperBean.Builder()
                .setHomeId(homeId)
                .setAccount(account)
                .setRole(adminSwitch.isChecked() ? 1 : 0)
                .build();
        TuyaHomeSdk.getMemberInstance().addMember(bean, new ITuyaDataCallback<MemberBean>() {
            @Override
            public void onSuccess(MemberBean memberBean) {
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Toast.makeText(HomeAddMemberActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
