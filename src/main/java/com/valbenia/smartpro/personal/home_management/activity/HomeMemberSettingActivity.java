/*
 * Shows one home member's picture, nickname, account and admin state, and lets a home admin toggle
 * that member's admin flag or remove them. All data comes from the launching intent. initData
 * copies the extras into fields and must run before initViews, which reads them to set up the
 * controls. The admin switch and the remove row each call the member SDK directly, and a
 * successful removal closes the screen.
 */
package com.valbenia.smartpro.personal.home_management.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

public class HomeMemberSettingActivity extends BaseActivity {
    private ImageView photoImage;
    private TextView nameText;
    private TextView accountText;
    private ToggleButton adminSwitch;
    private TextView noticeText;
    private RelativeLayout removeLayout;

    private long memberId;
    private String headPic;
    private String nickName;
    private String account;
    private boolean isAdmin;
    private boolean isHomeAdmin;
    private boolean isSelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_member_setting);
        initData();
        initViews();
    }

    private void initViews(){
        photoImage = (ImageView) findViewById(R.id.member_photo);
        nameText = (TextView) findViewById(R.id.member_nickname);
        accountText = (TextView) findViewById(R.id.member_account);
        noticeText = (TextView) findViewById(R.id.member_admin_notice);
        adminSwitch = (ToggleButton) findViewById(R.id.member_admin_switch);
        removeLayout = (RelativeLayout) findViewById(R.id.member_setting_remove_member);

        // The switch and remove row are usable only when the viewer is a home admin and the member
        // is someone else, so admins cannot change or remove themselves here.
        if(isHomeAdmin){
            if(isSelf){
                adminSwitch.setEnabled(false);
                removeLayout.setVisibility(View.GONE);
            }else {
                adminSwitch.setEnabled(true);
                removeLayout.setVisibility(View.VISIBLE);
            }
        }else {
            adminSwitch.setEnabled(false);
            removeLayout.setVisibility(View.GONE);
        }

        // The initial check state is set before the change listener below is attached, so opening
        // the screen sends no update.
        if(isAdmin){
            adminSwitch.setChecked(true);
            noticeText.setText(getString(R.string.homemanagement_setting_admin_member_notice));
        }else {
            adminSwitch.setChecked(false);
            noticeText.setText(getString(R.string.homemanagement_setting_ordinary_member_notice));
        }

        if(!TextUtils.isEmpty(headPic)){
            Glide.with(this).load(headPic)
                    .centerCrop()
                    .apply(RequestOptions.circleCropTransform())
                    .into(photoImage);
        }
        nameText.setText(nickName);
        accountText.setText(account);

        // Each toggle updates the notice at once and sends the new flag. The result is ignored, so
        // after a failure the switch still shows the new state.
        adminSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    noticeText.setText(getString(R.string.homemanagement_setting_admin_member_notice));
                }else {
                    noticeText.setText(getString(R.string.homemanagement_setting_ordinary_member_notice));
                }
                setAdmin(b);
            }
        });
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveMemberDialog();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras give memberId 0 and null strings. A missing role reads as 0, so both the
        // member and the viewer count as non-admins.
        memberId = intent.getLongExtra("memberId", 0);
        headPic = intent.getStringExtra("headPic");
        nickName = intent.getStringExtra("nickName");
        account = intent.getStringExtra("account");
        // The caller sends the roles (0 member, 1 admin, 2 owner): the member's as "role", the
        // viewer's own as "HomeRole".
        isAdmin = intent.getIntExtra("role", 0) != 0;
        isHomeAdmin = intent.getIntExtra("HomeRole", 0) != 0;
        // Defaults to false, so the admin controls stay enabled for a home admin unless the caller
        // marks the row as self.
        isSelf = intent.getBooleanExtra("isSelf", false);
    }

    public void goBack(View view){
        this.finish();
    }

    private void setAdmin(boolean b){
        // Resends the nickname received from the intent together with the new admin flag.
        TuyaHomeSdk.getMemberInstance().updateMember(memberId, nickName, b, new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        });
    }

    private void removeMember(){
        TuyaHomeSdk.getMemberInstance().removeMember(memberId, new IResultCallback() {
            @Override
            public void onSuccess() {
                HomeMemberSettingActivity.this.finish();
            }

            // A failed removal is silent and the screen stays open.
            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }

    private void showRemoveMemberDialog(){
        Dialog dialog = new Dialog(HomeMemberSettingActivity.this);
        dialog.setContentView(View.inflate(this,R.layout.dialog_remove_member,null));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.remove_member_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_member_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first; the screen finishes only when removeMember succeeds.
                dialog.dismiss();
                removeMember();
            }
        });
    }
}
