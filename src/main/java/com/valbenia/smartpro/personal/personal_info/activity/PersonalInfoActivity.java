/*
 * Shows the signed-in user's profile from the Tuya user SDK and lets the user change the avatar,
 * nickname and temperature unit, open the timezone and password screens, close the account or log
 * out. Views are bound once in onCreate, but the user data is re-read in every onResume, so
 * changes made on other screens appear when the user comes back. The avatar change runs as a
 * chain: a permission check, a bottom dialog, the camera or album, a crop step and then an upload.
 * The fields imageUri and cutfile carry state from one activity result to the next. Logging out
 * and closing the account both clear the Firebase instance ID in the background and restart the
 * app at SplashActivity in a cleared task.
 */
package com.valbenia.smartpro.personal.personal_info.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.activity.SplashActivity;
import com.valbenia.smartpro.base.bean.MessageEvent;
import com.valbenia.smartpro.base.utils.BaseUtils;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.EventBusUtils;
import com.valbenia.smartpro.base.utils.FileProviderCompat;
import com.valbenia.smartpro.login.utils.BeanCountry;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.enums.TempUnitEnum;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult tells the
     * camera, album and crop results apart by these values, so each must stay distinct from the
     * others.
     */
    private static final int REQUEST_CAMERA = 19;
    private static final int REQUEST_PERMISSION_WRITE = 20;
    private static final int REQUEST_ALBUM = 1;  //从相册中选择图片请求码
    private static final int REQUEST_CUT = 2;  //裁剪请求码
    /**
     * Used only as the prefix of the camera capture file name in openCamera.
     */
    private static final String PHOTO_IMAGE_FILEPATH = "valbenia";

    private RelativeLayout profile_photo_layout, profile_name_layout, profile_unit_layout, profile_timezone_layout,
            profile_change_layout,  profile_close_layout, profile_logout_layout;
    private TextView tvInfoName, tvInfoPhone, tvInfoUnit, tvInfoRegion, tvInfoTimezone;

    private ImageView imagePhoto;

    /**
     * Cached copy of the user's profile, filled by initData and updated by the rename and
     * changeUnit success callbacks. infoUnit holds 1 for Celsius and 2 for Fahrenheit, and both
     * the unit label and the unit dialog rely on those two values.
     */
    private String infoPhoto, infoName, infoPhone, infoPhoneCode, infoRegion, infoTimezone;
    private int infoUnit;
    /**
     * imageUri is set in openCamera and read when the camera result arrives. cutfile is set in
     * CutForPhoto and is the file uploaded when the crop result arrives.
     */
    private Uri imageUri;
    private File cutfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // Only the views are set up here. The data is loaded in onResume so that a timezone
        // changed in PersonalTimeZoneActivity shows up after returning.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initViews(){
        profile_photo_layout = (RelativeLayout)findViewById(R.id.profile_photo_layout);
        profile_name_layout = (RelativeLayout)findViewById(R.id.profile_name_layout);
        profile_unit_layout = (RelativeLayout)findViewById(R.id.profile_unit_layout);
        profile_timezone_layout = (RelativeLayout)findViewById(R.id.profile_timezone_layout);
        profile_change_layout = (RelativeLayout)findViewById(R.id.profile_change_layout);
        profile_close_layout = (RelativeLayout)findViewById(R.id.profile_close_layout);
        profile_logout_layout = (RelativeLayout)findViewById(R.id.profile_logout_layout);

        tvInfoName = (TextView)findViewById(R.id.personal_info_name);
        tvInfoPhone = (TextView)findViewById(R.id.personal_info_phone);
        tvInfoUnit = (TextView)findViewById(R.id.personal_info_unit);
        tvInfoRegion = (TextView)findViewById(R.id.personal_info_region);
        tvInfoTimezone = (TextView)findViewById(R.id.personal_info_timezone);

        imagePhoto = (ImageView)findViewById(R.id.personal_info_photo);

        profile_photo_layout.setOnClickListener(this);
        profile_name_layout.setOnClickListener(this);
        profile_unit_layout.setOnClickListener(this);
        profile_timezone_layout.setOnClickListener(this);
        profile_change_layout.setOnClickListener(this);
        profile_close_layout.setOnClickListener(this);
        profile_logout_layout.setOnClickListener(this);
    }

    /**
     * Reads the user cached by the SDK. If it is null, nothing on screen changes, and each empty
     * or null field leaves its label with the layout's default text.
     */
    private void initData(){
        User user = TuyaHomeSdk.getUserInstance().getUser();
        if(user != null){
            infoPhoto = user.getHeadPic();
            infoName = user.getNickName();
            infoPhone = user.getMobile();
            infoPhoneCode = user.getPhoneCode();
            infoUnit = user.getTempUnit();
            // getRegion reads the infoPhoneCode field, so it has to be assigned on the line above
            // before this call.
            infoRegion = getRegion();
            infoTimezone = user.getTimezoneId();

            // An account with no mobile number shows its email address in the phone row instead.
            if(TextUtils.isEmpty(infoPhone))
                infoPhone = user.getEmail();

            if(!TextUtils.isEmpty(infoPhoto)) Glide.with(this).load(infoPhoto).centerCrop().apply(RequestOptions.circleCropTransform()).into(imagePhoto);
            if(!TextUtils.isEmpty(infoName)) tvInfoName.setText(infoName);
            if(!TextUtils.isEmpty(infoPhone)) tvInfoPhone.setText(infoPhone);

            // Only 1 and 2 are mapped to text, so any other value leaves the unit label as it is.
            if(infoUnit == 1)
                tvInfoUnit.setText(R.string.personal_temperature_celsius);
            else if(infoUnit == 2)
                tvInfoUnit.setText(R.string.personal_temperature_fahrenheit);

            if(infoRegion != null)
                tvInfoRegion.setText(infoRegion);

            if(infoTimezone != null)
                tvInfoTimezone.setText(infoTimezone);
        }
    }

    /**
     * back function
     * @param view
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Turns infoPhoneCode into country names from the built-in list. Every country whose code
     * equals the phone code is joined with " & ": two entries sharing a code with names A and B
     * give "A & B". If nothing matches, it returns null, and initData then leaves the region label
     * unchanged.
     */
    private String getRegion(){
        String region = null;
        ArrayList<BeanCountry> arrayList = CommonUtils.getDefaultCountryData();
        for(int i = 0; i < arrayList.size(); i++){
            if(arrayList.get(i).getCode().equals(infoPhoneCode)){
                if(region == null)
                    region = arrayList.get(i).getEnglish();
                else region = region + " & " + arrayList.get(i).getEnglish();
            }
        }

        return region;
    }

    @Override
    public void onClick(View v) {
        // The photo row goes through the permission check first, and the photo dialog opens only
        // once permission is granted. The name, unit, close and logout rows open dialogs, and the
        // other two rows start their own screens.
        switch(v.getId()){
            case R.id.profile_photo_layout:
                // requestPermissionWrite checks only the first entry before deciding whether to
                // request, so CAMERA is the one checked; all three are requested together if it is
                // missing.
                requestPermissionWrite(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE});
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
                showLogoutDialog();
                break;
        }
    }

    //change photo dialog
    private void showChangePhotoDialog(){
        // Shown as a full-width sheet at the bottom of the screen. Each option dismisses the
        // dialog before launching its picker, so the dialog is already gone when the result comes
        // back.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_change_photo, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        dialog.findViewById(R.id.change_photo_go_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goAlbum();
            }
        });

        dialog.findViewById(R.id.change_photo_camera_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });

        dialog.findViewById(R.id.change_photo_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //rename
    private void showRenameDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_info_change_name, null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Prefills the current nickname and puts the cursor at its end so the user can edit it
        // straight away.
        final EditText editText = (EditText)dialog.findViewById(R.id.personal_rename_edittext);

        if(!TextUtils.isEmpty(infoName)){
            editText.setText(infoName);
            editText.setSelection(infoName.length());
        }
        editText.requestFocus();

        dialog.findViewById(R.id.personal_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.personal_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is sent as typed, including an empty string. The rename call is
                // asynchronous, so the dialog closes right away and the label only changes in
                // rename's success callback.
                rename(editText.getText().toString());
                dialog.dismiss();
            }
        });
    }

    //change unit
    private void showChangeUnitDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_change_unit, null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // The radio button that matches infoUnit is checked first. If infoUnit is neither 1 nor 2,
        // neither button starts checked.
        final RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.unit_celsius);
        final RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.unit_fahrenheit);
        //init
        if(infoUnit == 1)
            radioButton1.setChecked(true);
        else if(infoUnit == 2)
            radioButton2.setChecked(true);

        dialog.findViewById(R.id.personal_unit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.personal_unit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than Celsius checked is sent as 2. That includes confirming
                // while neither button is checked.
                if(radioButton1.isChecked())
                    changeUnit(1);
                else changeUnit(2);

                dialog.dismiss();
            }
        });
    }

    //personal_close_account
    private void showCloseAccountDialog(){
        // closeAccount runs only from the confirm option, after the dialog has been dismissed.
        // Cancel simply closes the dialog.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_close_account, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        dialog.findViewById(R.id.close_account_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeAccount();
            }
        });

        dialog.findViewById(R.id.close_account_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //logout
    private void showLogoutDialog(){
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_logout_account, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        dialog.findViewById(R.id.logout_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout();
            }
        });

        dialog.findViewById(R.id.logout_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The picked image comes back in onActivityResult under REQUEST_ALBUM, with its Uri in the
     * returned intent's data.
     */
    private void goAlbum() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");//相片类型
        startActivityForResult(i, REQUEST_ALBUM);
    }

    public void openCamera() {
        // Builds the target file in the Pictures folder of external storage and creates that
        // folder if it is missing. The camera receives a FileProviderCompat Uri as EXTRA_OUTPUT,
        // and the same Uri is kept in imageUri so the REQUEST_CAMERA branch can crop it without
        // reading the result intent.
        File outputImage = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date=new Date(System.currentTimeMillis());//获取当前时间
        // The path is external storage, then Pictures, then "valbenia" plus a 14-digit timestamp
        // plus ".png". Names repeat only within the same second.
        String imageFilePath = PHOTO_IMAGE_FILEPATH + dateFormat.format(date);
        outputImage = new File(outputImage,imageFilePath + ".png");
        // This is the parent directory of the image file, which is the Pictures folder.
        String folderName = outputImage.getPath().substring(0,outputImage.getPath().lastIndexOf(File.separator));
        File fileFolter = new File(folderName);
        if (!fileFolter.exists()) {//判断该文件目录夹是否存在
            fileFolter.mkdirs();//如果不存在,创建文件夹
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //启动系统相机
        imageUri = FileProviderCompat.getUriForFile(this, outputImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  //将拍摄到的照片给uri
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    //裁剪
    private Intent CutForPhoto(Uri uri) {
        //直接裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Builds the crop intent for the given image. It first creates an empty target file in
        // Pictures, deleting any existing file with the same name, and stores it in cutfile so the
        // REQUEST_CUT branch uploads that same file. The input keeps the Uri it was given, while
        // the output is a plain file Uri.
        File outputImage = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date=new Date(System.currentTimeMillis());//获取当前时间
        // The name is infoName followed by 14 timestamp digits and ".png". If infoName is null,
        // string concatenation puts the text "null" at the start.
        cutfile = new File(outputImage,infoName + dateFormat.format(date) + ".png");
        if(cutfile.exists()){
            cutfile.delete();
        }
        // If creating the file fails, the error is only printed and the intent is still returned.
        try {
            cutfile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri outputUri = Uri.fromFile(cutfile);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);

        if(Build.MANUFACTURER.equals("HUAWEI")){
            // aspectX,aspectY 是宽高的比例,这里设置正方形
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        }else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", CommonUtils.dp2px(this, 60.0f));
        intent.putExtra("outputY", CommonUtils.dp2px(this, 60.0f));
        intent.putExtra("scale", true);
        if (uri != null) {
            intent.setDataAndType(uri, "image/*");
        }
        if (outputUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // On Android 7.0 and later, this grants the crop app read access to the input Uri, which
        // for a camera capture is the FileProvider content Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    //rename
    private void rename(final String nickName){
        // Sends the new nickname to the server. infoName and the label are updated together only
        // on success, so reopening the rename dialog then prefills the new name.
        TuyaHomeSdk.getUserInstance().reRickName(nickName, new IReNickNameCallback() {
            @Override
            public void onSuccess() {
                infoName = nickName;
                tvInfoName.setText(nickName);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Errors pass both the code and the message to BaseUtils.loginToastMakeText.
                BaseUtils.loginToastMakeText(PersonalInfoActivity.this, errorCode, errorMsg);
            }
        });
    }

    //unit
    private void changeUnit(final int unit){
        // 1 selects Celsius and 2 selects Fahrenheit; any other value sends nothing. In both
        // branches infoUnit and the label change only in onSuccess, and a failure shows the
        // server's message in a toast.
        if(unit == 1){
            TuyaHomeSdk.getUserInstance().setTempUnit(TempUnitEnum.Celsius, new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(PersonalInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    infoUnit = 1;
                    tvInfoUnit.setText(R.string.personal_temperature_celsius);
                    // TYPE_WIFI_CHANGE_UNIT is posted only after the server accepts the change, so
                    // listeners never refresh for a failed change.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setEventType(EventBusUtils.TYPE_WIFI_CHANGE_UNIT);
                    EventBus.getDefault().post(messageEvent);
                }
            });
        }else if(unit == 2){
            TuyaHomeSdk.getUserInstance().setTempUnit(TempUnitEnum.Fahrenheit, new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(PersonalInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    infoUnit = 2;
                    tvInfoUnit.setText(R.string.personal_temperature_fahrenheit);
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setEventType(EventBusUtils.TYPE_WIFI_CHANGE_UNIT);
                    EventBus.getDefault().post(messageEvent);
                }
            });
        }
    }

    //close account
    private void closeAccount(){
        // Asks the server to cancel the account. On success it runs the same teardown as logout,
        // and on error it shows the message in a toast and stays on this screen.
        TuyaHomeSdk.getUserInstance().cancelAccount(new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Toast.makeText(PersonalInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                // Deleting the Firebase instance ID invalidates this device's push token. It blocks
                // and is refused on the main thread, so it runs on its own thread. A failure is
                // logged and does not stop navigation.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();//delete all
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // NEW_TASK together with CLEAR_TASK removes this activity and every other activity
                // in the task, so Back cannot return to the signed-in screens. Navigation does not
                // wait for the ID deletion thread to finish.
                Intent intent = new Intent(PersonalInfoActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    //logout
    private void logout(){
        // Same flow as closeAccount: on success the push ID is cleared on a background thread and
        // the app restarts at the splash screen, and on error the message is shown in a toast.
        try {
            TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
                @Override
                public void onSuccess() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();//delete all
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    Intent intent = new Intent(PersonalInfoActivity.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(PersonalInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the chain stops at whatever step the user
        // backs out of. Camera and album results each go on to cropping, and the crop result goes
        // on to the upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera result is read from the stored imageUri rather than from data.
                    startActivityForResult(CutForPhoto(imageUri), REQUEST_CUT);
                    break;
                case REQUEST_ALBUM:
                    // The album result takes the picked image's Uri from the returned intent.
                    startActivityForResult(CutForPhoto(data.getData()), REQUEST_CUT);
                    break;
                case REQUEST_CUT:
                    // Uploads the file the crop app wrote to cutfile. On success the local file is
                    // loaded straight into the circular avatar view, without fetching the head
                    // picture again.
                    TuyaHomeSdk.getUserInstance().uploadUserAvatar(cutfile, new
                            IBooleanCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        Glide.with(PersonalInfoActivity.this).load(cutfile).centerCrop().apply(RequestOptions.circleCropTransform()).into(imagePhoto);
                                    }catch (Exception e){

                                    }
                                }

                                @Override
                                public void onError(String errorCode, String errorMessage) {
                                    BaseUtils.loginToastMakeText(PersonalInfoActivity.this, errorCode, errorMessage);
                                }
                            }
                    );
                    break;
            }
        }
    }

    /**
     *判断是否需要手动申请运行时权限
     */
    private void requestPermissionWrite(String[] per) {
        //6.0及以上需要系统许可
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            int writiPermission = checkSelfPermission(per[0]);
            //判断权限
            if (writiPermission != PackageManager.PERMISSION_GRANTED) {
                //没有授权时，发起请求，系统弹出对话框，并自动调用 onRequestPermissionsResult方法
                requestPermissions(per, REQUEST_PERMISSION_WRITE);
            } else {
                //同意授权
                showChangePhotoDialog();
            }
        } else {
            // On versions below Android 6.0 there is no runtime permission check, so the dialog
            // opens directly. On 6.0 and later, only per[0] is checked; if it is missing, every
            // listed permission is requested with REQUEST_PERMISSION_WRITE and the result arrives
            // in onRequestPermissionsResult.
            showChangePhotoDialog();
        }
    }

    /**
     * 执行申请权限回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_PERMISSION_WRITE is handled. The photo dialog opens only when every result
        // is granted, and an empty result array, which happens when the request is interrupted,
        // does nothing.
        switch (requestCode){
            case REQUEST_PERMISSION_WRITE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //判断grantResults是否有参数
                    if (grantResults.length > 0) {
                        //循环判断是否授权（大多数情况下一次只会申请一条）
                        for (int grantResult : grantResults) {
                            // One denial among the three permissions is enough to end the flow
                            // without showing the dialog.
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                //有一条未授权，返回
                                return;
                            }
                        }
                        //如果全部授权
                        showChangePhotoDialog();
                    }
                }
                break;
        }
    }


}
