/*
 * Shows the signed-in user's profile and lets the user change avatar, nickname, temperature unit,
 * time zone and password, or close the account or log out. onCreate binds the views once and makes
 * this activity the click listener for every row; onResume re-reads the user from the TuyaHomeSdk
 * user instance each time, so changes made on other screens appear on return. Dialog rows call an
 * SDK method from their confirm handler, and the success callback updates the matching field and
 * label. The avatar path runs from a storage permission request, to an image pick started with
 * request code 1, to an upload in onActivityResult. Closing the account and logging out both post
 * an empty push token for the user's uid on a background thread and restart at SplashActivity with
 * a cleared task.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.SplashActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.login.utils.BeanCountry;
import com.valbenia.smartpro.base.login.utils.CommonUtil;
import com.valbenia.smartpro.base.personal.utils.Utils;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.enums.TempUnitEnum;

import java.io.File;
import java.util.ArrayList;

/**
 * 个人信息界面
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    //Layout
    private RelativeLayout profile_photo_layout,profile_name_layout,profile_unit_layout,profile_timezone_layout;
    private RelativeLayout profile_change_layout,profile_close_layout,profile_logout_layout;
    private ImageView imagePhoto;
    //TextView
    private TextView tvInfoUnit,tvInfoTimezone,tvInfoName,tvInfoPhone,tvInfoRegion;
    //Info
    private String infoPhoto,infoName,infoPhone,infoPhoneCode,infoRegion,infoTimezone;
    /**
     * Temperature unit code from the user record: 1 shows the Celsius label and 2 the Fahrenheit
     * label, and any other value leaves the label as laid out. It also preselects the radio button
     * in the unit dialog and is updated after a successful unit change.
     */
    private int infoUnit;


    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById only finds views in the
        // inflated content.
        setContentView(R.layout.activity_personal_info);

        //initViews
        initViews();
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        // initData runs on every resume, not only on create, so a time zone picked in
        // PersonalTimeZoneActivity is shown once this screen is back in front.
        super.onResume();

        //initData
        initData();
    }


    /**
     * initViews
     */
    private  void initViews(){
        //Layout
        profile_photo_layout = (RelativeLayout) findViewById(R.id.profile_photo_layout);
        profile_name_layout = (RelativeLayout) findViewById(R.id.profile_name_layout);
        profile_unit_layout = (RelativeLayout) findViewById(R.id.profile_unit_layout);
        profile_timezone_layout = (RelativeLayout) findViewById(R.id.profile_timezone_layout);
        profile_change_layout = (RelativeLayout) findViewById(R.id.profile_change_layout);
        profile_close_layout = (RelativeLayout) findViewById(R.id.profile_close_layout);
        profile_logout_layout = (RelativeLayout) findViewById(R.id.profile_logout_layout);

        //TextView
        tvInfoName = (TextView) findViewById(R.id.personal_info_name);
        tvInfoPhone = (TextView) findViewById(R.id.personal_info_phone);
        tvInfoUnit = (TextView) findViewById(R.id.personal_info_unit);
        tvInfoRegion = (TextView) findViewById(R.id.personal_info_region);
        tvInfoTimezone = (TextView) findViewById(R.id.personal_info_timezone);
        //ImageView
        imagePhoto = (ImageView)findViewById(R.id.personal_info_photo);


        //setOnClickListener
        profile_photo_layout.setOnClickListener(this);
        // All rows share this activity as their listener; onClick picks the action by the clicked
        // view's id.
        profile_name_layout.setOnClickListener(this);
        profile_unit_layout.setOnClickListener(this);
        profile_timezone_layout.setOnClickListener(this);
        profile_change_layout.setOnClickListener(this);
        profile_close_layout.setOnClickListener(this);
        profile_logout_layout.setOnClickListener(this);

    }

    /**
     * initData
     */
    private void initData(){
        // When getUser returns null the whole block is skipped and every label keeps its layout
        // default.
        User userBean = TuyaHomeSdk.getUserInstance().getUser();
        if (userBean != null) {
            infoPhoto = userBean.getHeadPic();
            infoName = userBean.getNickName();
            infoPhone = userBean.getMobile();
            infoPhoneCode = userBean.getPhoneCode();
            infoUnit = userBean.getTempUnit();
            // getRegion matches on infoPhoneCode, so it has to run after the phone code is read on
            // the line above.
            infoRegion = getRegion();
            infoTimezone =userBean.getTimezoneId();
            
             //判断此用户未绑定手机号码,而是用其它方式登陆,显示邮箱
            if (TextUtils.isEmpty(infoPhone)){
                // A user with no mobile number shows the email address in the phone row instead.
                infoPhone = userBean.getEmail();
            }
            // An empty or null avatar url leaves the image view as it is; otherwise Glide loads it
            // center-cropped and then circle-cropped.
            if (!TextUtils.isEmpty(infoPhoto)){
                Glide.with(this).load(infoPhoto).centerCrop().
                        apply(RequestOptions.circleCropTransform()).into(imagePhoto);
            }
            if (!TextUtils.isEmpty(infoName)){
                tvInfoName.setText(infoName);
            }
            if (!TextUtils.isEmpty(infoPhone)){
                tvInfoPhone.setText(infoPhone);
            }
            if (infoUnit == 1){
                tvInfoUnit.setText(R.string.personal_temperature_celsius);
            } else if (infoUnit == 2){
                tvInfoUnit.setText(R.string.personal_temperature_fahrenheit);
            }
            // Region stays null when no country matches the phone code, and the label is then left
            // unchanged.
            if (infoRegion != null){
                tvInfoRegion.setText(infoRegion);
            }
            if (infoTimezone != null){
                tvInfoTimezone.setText(infoTimezone);
            }

        }
    }

    /**
     * goBack
     */
    public void goBack(View view){
        finish();
    }

    /**
     * Walks the whole default country list and collects every entry whose code equals the user's
     * phone code, joining their English names with " & ". For example, two entries sharing the
     * code with names A and B give "A & B", and one match gives just its name. With no match the
     * result is null.
     */
    private String getRegion(){
        ArrayList<BeanCountry> countriesBean = CommonUtil.getDefaultCountryData();
        String region = null;
        for (int i = 0; i < countriesBean.size(); i++){
            if (countriesBean.get(i).getCode().equals(infoPhoneCode)){
                if (region == null) {
                    region = countriesBean.get(i).getEnglish();
                } else {
                    region = region + " & " + countriesBean.get(i).getEnglish();
                }
            }
        }
        return region;
    }

    /**
     * onClick
     */
    @Override
    public void onClick(View v) {
        // The time zone and password rows open their own activities, logout acts at once, and the
        // other rows open dialogs.
        switch (v.getId()){
            case R.id.profile_photo_layout:
                showChangePhotoDialog();
                break;
            case R.id.profile_name_layout:
                showRenameDialog();
                break;
            case R.id.profile_unit_layout:
                showChangeUnitDialog();
                break;
            case R.id.profile_timezone_layout:
                startActivity(new Intent(this, PersonalTimeZoneActivity.class));
                break;
            case R.id.profile_change_layout:
                startActivity(new Intent(this, PersonalResetPwdActivity.class));
                break;
            case R.id.profile_close_layout:
                showCloseAccountDialog();
                break;
            case R.id.profile_logout_layout:
                logout();
                break;
        }
    }

    /**
     * showChangePhotoDialog
     */
    private void showChangePhotoDialog(){
        // setContentView
        View contentView = View.inflate(this,R.layout.dialog_change_photo,null);
        // NormalDialog with bottom gravity, BottomDialogStyle animations and full width shows this
        // as a sheet at the bottom of the screen.
        final Dialog dialog = new Dialog(this,R.style.NormalDialog);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        //go layout
        View go_layout = contentView.findViewById(R.id.change_photo_go_layout);
        go_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go
                String[] pers = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                // If the first permission is already granted the album opens at once; otherwise it
                // opens later from onRequestPermissionsResult if the user grants it.
                requestPermission(pers);
                // The sheet closes straight away, whatever the permission outcome.
                dialog.dismiss();
            }
        });

        //cancel layout
        View cancel_layout = contentView.findViewById(R.id.change_photo_cancel_layout);
        cancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * showRenameDialog
     */
    private void showRenameDialog(){
        //setContentView
        View contentView = View.inflate(this,R.layout.dialog_info_change_name,null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        //edittext get focus
        final EditText editText = (EditText)dialog.findViewById(R.id.personal_rename_edittext);
        // Focus goes to the name field as soon as the dialog shows.
        editText.requestFocus();

        //cancel
        View cancelLayout = dialog.findViewById(R.id.personal_rename_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //confirm
        View confirmLayout = dialog.findViewById(R.id.personal_rename_confirm);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String nickName = editText.getText().toString();
                // The text is sent as typed, empty included; the name label changes only when
                // rename's success callback runs.
                rename(nickName);
                // The dialog closes before the rename result arrives, so an error shows as a toast
                // over this screen.
                dialog.dismiss();
            }
        });
    }

    /**
     * showChangeUnitDialog
     */
    private void showChangeUnitDialog(){
        //contentView
        View contentView = View.inflate(this,R.layout.dialog_change_unit,null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        //RadioButton
        final RadioButton celsiusRB = (RadioButton) dialog.findViewById(R.id.unit_celsius);
        final RadioButton fahrenheitRB = (RadioButton)dialog.findViewById(R.id.unit_fahrenheit);
        // The current unit is preselected; with any other code neither button starts checked.
        if (infoUnit == 1){
            celsiusRB.setChecked(true);
        } else if (infoUnit == 2){
            fahrenheitRB.setChecked(true);
        }

        //cancel
        View cancelLayout = dialog.findViewById(R.id.personal_unit_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //confirm
        View confirmLayout = dialog.findViewById(R.id.personal_unit_confirm);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //changeUnit
                if (celsiusRB.isChecked()){
                    changeUnit(1);
                } else {
                    changeUnit(2);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * showCloseAccountDialog
     */
    private void showCloseAccountDialog(){
        //contentView
        View contentView = View.inflate(this,R.layout.dialog_close_account,null);
        final Dialog dialog = new Dialog(this,R.style.NormalDialog);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        //close account  above
        View above_layout = dialog.findViewById(R.id.close_account_confirm_layout);
        // The sheet is dismissed first and then cancellation starts; its outcome arrives through
        // closeAccount's callbacks.
        above_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close account
                dialog.dismiss();
                closeAccount();
            }
        });


        //cancel
        View cancel_layout = dialog.findViewById(R.id.close_account_cancel_layout);
        cancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * goAlbum
     */
    private void goAlbum(){
        // Starts the system image picker with request code 1, which is the code onActivityResult
        // looks for.
        Intent  intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * rename
     * @param nickName
     */
    private void rename(final String nickName){
        // On success only the label is updated; on failure the SDK's second error string is shown
        // as a toast.
        TuyaHomeSdk.getUserInstance().reRickName(nickName, new IReNickNameCallback() {
            @Override
            public void onSuccess() {
                tvInfoName.setText(nickName);
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(PersonalInfoActivity.this, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * changeUnit
     * @param unit
     */
    private void changeUnit(int unit){
        // Only 1 and 2 reach the SDK, and other values do nothing. infoUnit and the label change
        // only in the success callback, so a failed call leaves both on the old unit with no
        // message.
        if (unit == 1){
            TuyaHomeSdk.getUserInstance().setTempUnit(TempUnitEnum.Celsius, new IResultCallback() {
                @Override
                public void onSuccess() {
                    infoUnit = 1;
                    tvInfoUnit.setText(R.string.personal_temperature_celsius);
                }

                @Override
                public void onError(String s, String s1) {
                }
            });
        } else if (unit == 2){
            TuyaHomeSdk.getUserInstance().setTempUnit(TempUnitEnum.Fahrenheit, new IResultCallback() {
                @Override
                public void onSuccess() {
                    infoUnit = 2;
                    tvInfoUnit.setText(R.string.personal_temperature_fahrenheit);
                }

                @Override
                public void onError(String s, String s1) {
                }
            });
        }
    }

    /**
     * closeAccount
     */
    private void closeAccount(){
        // The uid is read before the cancel call so the success callback can send it with the push
        // token update.
        final String uid = TuyaHomeSdk.getUserInstance().getUser().getUid();
        TuyaHomeSdk.getUserInstance().cancelAccount(new IResultCallback() {
            @Override
            public void onSuccess() {

                //更新推送TOKEN
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = WifiActivity.getApiUrl() + "push_token_receive/android";
                        JSONObject json = new JSONObject();
                        json.put("device_token", "");
                        json.put("tuya_uid",uid);
                        CommonUtil.httpRequest(url,json);
                    }
                }).start();

                Intent intent =new Intent(PersonalInfoActivity.this,SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
                // included. SplashActivity becomes the root, so Back cannot return to this profile
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(PersonalInfoActivity.this, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * logout
     */
    private void logout(){
        // Any exception thrown while reading the uid or starting logout is caught and dropped, and
        // the screen stays as it is.
        try{
            final String uid = TuyaHomeSdk.getUserInstance().getUser().getUid();
            TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
                @Override
                public void onSuccess() {

                    //更新推送TOKEN
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Same push token post as in closeAccount: an empty device_token with
                            // the uid, sent to push_token_receive/android on the API base url.
                            String url = WifiActivity.getApiUrl() + "push_token_receive/android";
                            JSONObject json = new JSONObject();
                            json.put("device_token", "");
                            json.put("tuya_uid",uid);
                            CommonUtil.httpRequest(url,json);
                        }
                    }).start();

                    Intent intent =new Intent(PersonalInfoActivity.this,SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                // On a failed logout nothing happens and the user stays on this screen.
                @Override
                public void onError(String s, String s1) {

                }
            });
        } catch (Exception e){
        }
    }

    /**
     * onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a code other than RESULT_OK and is ignored.
        if(resultCode == RESULT_OK){
            // ok and go on
            if (requestCode == 1){
                //get image
                final Uri uri = data.getData();
                // The upload call takes a File, so the picked uri is first turned into a path
                // string by Utils.getImageAbsolutePath.
                String imagePath = Utils.getImageAbsolutePath(this, uri);
                File icon = new File(imagePath);
                TuyaHomeSdk.getUserInstance().uploadUserAvatar(icon, new IBooleanCallback() {
                    @Override
                    public void onSuccess() {
                        // After a successful upload the avatar is drawn from the local uri, so the
                        // server url is not fetched again. A failed upload leaves the old image.
                        Glide.with(PersonalInfoActivity.this).load(uri).centerCrop().
                                apply(RequestOptions.circleCropTransform()).into(imagePhoto);
                    }

                    @Override
                    public void onError(String s, String s1) {
                    }
                });
            }

        }
    }


    /**
     * request permission
     * @param pers
     */
    private void requestPermission(String[] pers){
        // Runtime permissions apply from API 23; below that, permissions are granted at install
        // and the album opens directly.
        int version = Build.VERSION.SDK_INT;
        if ( version >= 23) {
            // Only pers[0] is checked, but the request asks for the whole array, tagged with
            // request code 0.
            if (checkSelfPermission(pers[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(pers ,0);
            } else {
                //go
                goAlbum();
            }
        } else {
            //go
            goAlbum();
        }
    }

    /**
     * onRequestPermissionsResult
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches requestPermission. Only the first result decides, and a denial
        // does nothing. The length check covers the empty results array delivered when the request
        // is interrupted.
        if (requestCode == 0) {
            int version = Build.VERSION.SDK_INT;
            if (version >= 23) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //go
                    goAlbum();
                }
            }
        }
    }

}
