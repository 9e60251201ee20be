/*
 * Lets the user create or edit one preset (name, notes, time, temperature, food type and image)
 * and stores the device's whole preset list as JSON in SharedPreferences. initData() loads the
 * list, maps the caller's index to a list slot and fills the form. Popup pickers and a food-type
 * screen then change only the text views, and save() parses those texts back into a new bean,
 * writes it into the slot and finishes. An image comes from the album or the camera, passes
 * through an external crop step and ends up as a per-slot PNG under the public Pictures directory.
 * Camera and storage permissions must all be granted before the image menu opens.
 */
package com.valbenia.smartpro.device.wifi.sousVide.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.FileProviderCompat;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.widget.RoundedImagView;
import com.valbenia.smartpro.device.wifi.sousVide.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.sousVide.bean.TypeBean;
import com.valbenia.smartpro.device.wifi.sousVide.utils.SoviderHelper;
import com.valbenia.smartpro.device.wifi.sousVide.view.NumberPickerView;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTempCPopWindow;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTempFPopWindow;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTimePopWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SousVideEditPresetActivity extends BaseActivity implements View.OnClickListener{

    private EditText nameEditText;
    private RoundedImagView backgroudImage;
    private ImageView cameraImage;
    private LinearLayout timeLayout;
    private LinearLayout tempLayout;
    private LinearLayout typeLayout;
    private TextView timeText;
    private TextView tempText;
    private TextView typeText;
    /**
     * Display unit passed in by the caller. Every conversion compares it with "℃"; any other value
     * is handled as Fahrenheit.
     */
    private String unit;
    private SharedPreferences sharedPreferences;
    private String devId;
    /**
     * The stored preset being edited, or null when a new one is added. save() never changes it; it
     * only copies its default flag and default name from it.
     */
    private PresetBean presetBean;
    private ArrayList<PresetBean> presetBeans;
    /**
     * After initData() this is an index into the stored list, not the index the caller sent. The
     * value is list size when a new preset is being added.
     */
    private int position;
    /**
     * File name, relative to the Pictures directory, that save() records as the preset image. Null
     * means no image is stored.
     */
    private String imageUrl;
    /**
     * Output uri handed to the camera app in openCamera(). It is read again when the capture
     * result arrives, to feed the crop step.
     */
    private Uri imageUri;
    private EditText contentEditText;
    private TextView tempUnitText;
    /**
     * Food type id used for lookups in the type list; 0 is shown as the generic "other" label.
     */
    private int foodType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sous_vide_edit_preset);
        initViews();
        initData();
    }

    private void initViews() {
        nameEditText  = findViewById(R.id.tv_preset_name);
        backgroudImage  = findViewById(R.id.iv_preset_image);
        cameraImage  = findViewById(R.id.iv_preset_camera);
        timeLayout = findViewById(R.id.ll_sous_set_time);
        tempLayout = findViewById(R.id.ll_sous_set_temp);
        typeLayout = findViewById(R.id.ll_sous_set_type);
        timeText = findViewById(R.id.tv_sous_set_time);
        tempText = findViewById(R.id.tv_target_temp);
        typeText = findViewById(R.id.tv_sous_set_type);
        tempUnitText = findViewById(R.id.tv_target_temp_unit);
        contentEditText = findViewById(R.id.et_preset_content);
        cameraImage.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        tempLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        unit = getIntent().getStringExtra("unit");
        position = getIntent().getIntExtra("position", -1);
        foodType = getIntent().getIntExtra("foodType",0);
        sharedPreferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        Gson gson= new Gson();
        // When nothing is stored under devId + "cookBook" yet, the helper's default presets are
        // turned into JSON and parsed back, so both cases give a fresh, mutable list.
        presetBeans = gson.fromJson(sharedPreferences.getString(devId + "cookBook", gson.toJson(SoviderHelper.getDefaultPreset(this))), new TypeToken<ArrayList<PresetBean>>() {}.getType());
        // The caller counts from the end of the list, for example from a reversed display, so its
        // index is mirrored. With 5 stored presets, index 1 becomes 5-1-1 = 3. A missing (-1) or
        // out-of-range index selects slot size, which save() turns into an append.
        if (position >=0&&position < presetBeans.size()) {
            position = presetBeans.size()-1 - position;
            presetBean = presetBeans.get(position);
        } else {
            position = presetBeans.size();
        }
        if (presetBean != null) {
            nameEditText.setText(presetBean.getName());
            if (presetBean.getCookBook() != null) {
                contentEditText.setText(presetBean.getCookBook());
            }
            // The stored time is split by 60 into two zero-padded fields. For example, 95 becomes
            // "01:35", and save() turns it back into 1*60+35 = 95.
            String min = "", sec = "";
            if (presetBean.getTime()/60 < 10) {
                min = "0" + presetBean.getTime()/60;
            } else {
                min = String.valueOf(presetBean.getTime()/60);
            }
            if (presetBean.getTime()%60 < 10) {
                sec = "0" + presetBean.getTime()%60;
            } else {
                sec = String.valueOf(presetBean.getTime()%60);
            }
            timeText.setText(min + ":" + sec);
            // Temperature is stored in tenths of a degree Celsius. 655 is shown as 65.5 ℃, or in
            // Fahrenheit as 65.5*1.8+32 = 149.9, plus 0.5 for rounding, which truncates to 150.
            if (unit.equals("℃")) {
                tempText.setText("" + (double)presetBean.getTemp()/10);
            } else {
                tempText.setText("" + new Double(presetBean.getTemp()/10d * 1.8 + 32 + 0.5).intValue());
            }
            // imageUrl is set only when the stored file still exists and can be opened. Otherwise
            // it stays null, and the next save drops the image reference.
            if (presetBean.getImage() != null) {
                File appDir = new File(android.os.Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                File file = new File(appDir, presetBean.getImage());
                if (file.exists()) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        backgroudImage.setImageBitmap(bitmap);
                        backgroudImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageUrl = presetBean.getImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (presetBean.isDefault() && !TextUtils.isEmpty(presetBean.getDefaultName())){
                backgroudImage.setImageResource(SoviderHelper.getDefaultImage(presetBean.getDefaultName()));
                backgroudImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            // The default for a new preset is 20.0 ℃, which equals 68 ℉.
            if ("℃".equals(unit)) {
                tempText.setText("20.0");
            } else {
                tempText.setText("68");
            }
        }
        tempUnitText.setText(unit);
        getFoodTypeName();
    }

    @Override
    public void onBackPressed() {
        // Leaving by back or by the back button reports RESULT_OK without writing anything, so
        // unsaved edits are discarded.
        setResult(RESULT_OK);
        finish();
    }

    public void goBack(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void save(View view) {
        // A name that is blank after trimming blocks saving and keeps the screen open. The name
        // itself is stored untrimmed.
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            Toast.makeText(SousVideEditPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_SHORT).show();
        } else {
            // A fresh bean is built from the form, so only the fields set here and the copied
            // default markers are kept in the list.
            PresetBean presetBean = new PresetBean();
            presetBean.setName(nameEditText.getText().toString());
            presetBean.setImage(imageUrl);
            presetBean.setCookBook(contentEditText.getText().toString());
            String[] times = timeText.getText().toString().split(":");
            presetBean.setTime(Integer.valueOf(times[0]) *60 + Integer.valueOf(times[1]));
            // The reverse of the display conversion. "65.5" ℃ becomes 655. 150 ℉ gives
            // (150-32)/1.8*10 = 655.5, which the cast truncates to 655.
            if (unit.equals("℃")) {
                presetBean.setTemp((int) (Double.valueOf(tempText.getText().toString()) * 10));
            } else {
                presetBean.setTemp((int) ((Integer.valueOf(tempText.getText().toString()) - 32)/1.8 * 10));
            }
            presetBean.setFoodType(foodType);
            if (this.presetBean != null && this.presetBean.isDefault()) {
                presetBean.setDefault(true);
                presetBean.setDefaultName(this.presetBean.getDefaultName());
            }
            Gson gson = new Gson();
            // Slot size, chosen in initData() for new presets, appends; any existing slot is
            // replaced in place.
            if (position > presetBeans.size()-1) {
                presetBeans.add(presetBean);
            } else {
                presetBeans.set(position, presetBean);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String json = gson.toJson(presetBeans);
            editor.putString(devId + "cookBook", json);
            // commit() writes synchronously, so the stored list is updated before the result
            // reaches the caller.
            editor.commit();
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    /**
     * Puts the food type's display name into typeText. A non-zero id is looked up in the type list
     * stored under devId + "foodType", or in the helper defaults when nothing is stored. If no
     * entry matches, the label is left as it was.
     */
    private void getFoodTypeName() {
        if (foodType != 0) {
            Gson gson = new Gson();
            ArrayList<TypeBean> typeBeans = gson.fromJson(sharedPreferences.getString(devId + "foodType", gson.toJson(SoviderHelper.getTypeBeanList(this))), new TypeToken<ArrayList<TypeBean>>() {
            }.getType());
            for (int i = 0; i < typeBeans.size(); i++) {
                if (typeBeans.get(i).getFoodType() == foodType) {
                    typeText.setText(typeBeans.get(i).getTypeName());
                    break;
                }
            }
        } else {
            typeText.setText(getString(R.string.normal_other));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sous_set_time:
                if (presetBean == null) {
                    // The time popup starts from the stored total, or from 0 for a new preset.
                    showSetTimeDialog(0);
                } else {
                    showSetTimeDialog(presetBean.getTime());
                }
                break;
            case R.id.ll_sous_set_temp:
                if (unit.equals("℃")) {
                    if (presetBean == null) {
                        // The Celsius popup takes an integer in tenths, so "200" means 20.0 and
                        // the stored tenths value is passed as it is. The Fahrenheit popup takes
                        // whole degrees, converted with the same rounding initData() uses.
                        showTargetTempCDialog("200");
                    } else {
                        showTargetTempCDialog("" + presetBean.getTemp());
                    }
                } else {
                    if (presetBean == null) {
                        showTargetTempFDialog("68");
                    } else {
                        showTargetTempFDialog("" + new Double(presetBean.getTemp()/10d * 1.8 + 32 + 0.5).intValue());
                    }
                }
                break;
            case R.id.ll_sous_set_type:
                Intent intent = new Intent(SousVideEditPresetActivity.this, SousVideFoodTypeActivity.class);
                intent.putExtra("isSort", false);
                intent.putExtra("foodType", foodType);
                intent.putExtra("devId", devId);
                // SOVIDER_SET_PRESET routes the chosen food type back through onActivityResult().
                this.startActivityForResult(intent, RequestCode.SOVIDER_SET_PRESET);
                break;
            case R.id.iv_preset_camera:
                // The image menu opens only after camera and both storage permissions are granted.
                // It happens either here directly or in onRequestPermissionsResult().
                requestPermission(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
            default:
                break;
        }
    }

    /**
     * The request is sent when at least one permission is missing, and it always asks for the
     * whole array. Request code 20 must match the check in onRequestPermissionsResult(). Below API
     * 23, permissions are granted at install time, so the dialog opens directly.
     */
    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            boolean needRequest = false;
            for (int i = 0; i < permissions.length; i++) {
                //检测是否全都有被授权
                int hasPermission = checkSelfPermission(permissions[i]);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {//只要有一个未被授权，则发起请求
                    needRequest = true;
                }
            }
            if (needRequest) {
                //发起请求
                requestPermissions(permissions, 20);
            } else{//已经都被授权过了
                showSelectBgDialog();
            }
        } else {
            showSelectBgDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform returns when the request is interrupted, and
        // any single denial both leave the menu closed without any message.
        if (requestCode == 20) {//请求
            boolean gotLocationPermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++)
                    {
                        if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                            gotLocationPermission = false;
                            break;
                        }
                    }
                    if(gotLocationPermission){//只有当全都被授权了之后，才显示选择背景的弹窗
                        showSelectBgDialog();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture, crop or type selection returns early and leaves the form
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request codes: PICK_PHOTO is an album pick, ITH_TAKE_PHOTO is a camera capture (both go
        // on to crop), CROP_PHOTO is a finished crop, and SOVIDER_SET_PRESET is a food type choice.
        switch (requestCode) {
            case RequestCode.PICK_PHOTO:
                // The picked image's content uri goes straight to the crop step. When
                // CutForPhoto() returns null, the pick is dropped.
                Intent intent = CutForPhoto(data.getData());
                if(intent!=null){
                    startActivityForResult(intent, RequestCode.CROP_PHOTO);
                }
                break;
            case RequestCode.CROP_PHOTO:
                // This name plus ".crop" must match the file CutForPhoto() writes the crop into.
                // Because position is the index in the stored list, each slot has its own image
                // file. A new preset uses index size.
                imageUrl = devId + position + "cookbook.png";
                File appDir = new File(android.os.Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);

                File file = new File(appDir, imageUrl);
                File cropFile = new File(appDir, imageUrl + ".crop");
                // Only a non-empty crop output replaces the slot's image. An empty placeholder
                // left by a cancelled or failed crop keeps the previous picture.
                if (cropFile.exists() && cropFile.length() > 0) {
                    file.delete();
                    cropFile.renameTo(file);
                }
                if (file.exists()) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        backgroudImage.setImageBitmap(bitmap);
                        backgroudImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RequestCode.ITH_TAKE_PHOTO:

                // The camera wrote into the file behind imageUri, so that uri, not the returned
                // intent, is cropped.
                Intent intent1 = CutForPhoto(imageUri);
                if(intent1!=null){
                    startActivityForResult(intent1, RequestCode.CROP_PHOTO);
                }
                break;
            case RequestCode.SOVIDER_SET_PRESET:
                // The food-type screen returns the chosen id; a missing extra falls back to 0, the
                // "other" type.
                foodType = data.getIntExtra("foodType", 0);
                getFoodTypeName();
                break;
            default:
                break;
        }
    }

    //打开相册
    private void openAlbum() {
        // ACTION_PICK with an image MIME type lets any gallery app return a content uri in the
        // result data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, RequestCode.PICK_PHOTO);
    }

    //打开相机
    public void openCamera() {
        // Each capture gets a new timestamped file, so earlier captures are not overwritten. The
        // Pictures directory is created first if it does not exist.
        File appDir = new File(android.os.Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
        String time=simpleDateFormat.format(new Date(System.currentTimeMillis()));
        String name = "valbenia" + time +".png";
        File file = new File(appDir, name);
        String filePath = file.getPath();
        String pathFolder = filePath.substring(0, filePath.lastIndexOf(File.separator));
        File pathFile = new File(pathFolder);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is wrapped as a content uri for the camera app through the project's
        // FileProvider helper.
        imageUri = FileProviderCompat.getUriForFile(this, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, RequestCode.ITH_TAKE_PHOTO);
    }

    //图片裁剪
    private Intent CutForPhoto(Uri uri) {
        try {
            //直接裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            File appDir = new File(android.os.Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);

            //设置裁剪之后的图片路径文件
            File cutFile = new File(appDir, devId + position + "cookbook.png" + ".crop");
            // The target is deleted and recreated empty so the crop result goes into a fresh file
            // beside the fixed name; it replaces that file only when the crop returns.
            if (cutFile.exists()) { //如果已经存在，则先删除
                cutFile.delete();
            }
            cutFile.createNewFile();
            // 初始化 uri
            Uri imageUri = uri;
            Uri outputUri = Uri.fromFile(cutFile);
            intent.putExtra("crop", true);
            // One manufacturer gets a different aspect pair; every other device crops with a 3:1
            // frame.
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                // 裁剪框比例
                intent.putExtra("aspectX", 3);
                intent.putExtra("aspectY", 1);
            }
            // 裁剪后输出图片的尺寸大小
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Output width is the screen width less 30dp, and height is a fixed 60dp, so the
            // result fits the banner view.
            intent.putExtra("outputX", outMetrics.widthPixels - CommonUtils.dp2px(this, 30));
            intent.putExtra("outputY", CommonUtils.dp2px(this, 60));
            intent.putExtra("scale", true);
            // With return-data false, the crop app writes the picture into the EXTRA_OUTPUT file
            // instead of returning a bitmap in the intent.
            intent.putExtra("return-data", false);
            if (imageUri != null) {
                intent.setDataAndType(imageUri, "image/*");
            }
            if (outputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
            //格式
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // On API 24 and later, the crop app needs an explicit read grant for the content uri
            // it is given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the bottom sheet with album, camera, delete and cancel choices. Each choice dismisses
     * the sheet before acting.
     */
    private void showSelectBgDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_ith_select_bg, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        RelativeLayout albumLayout = dialog.findViewById(R.id.rl_select_bg_album);
        RelativeLayout cameraLayout = dialog.findViewById(R.id.rl_select_bg_camera);
        RelativeLayout deleteLayout = dialog.findViewById(R.id.rl_select_bg_delete);
        RelativeLayout cancelLayout = dialog.findViewById(R.id.rl_select_bg_cancel);
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openAlbum();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openCamera();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This is the same file name the crop result is moved to. Clearing imageUrl means
                // the next save stores no image.
                File cutFile = new File(android.os.Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + devId + position + "cookbook.png");
                if (cutFile.exists()) { //如果已经存在，则先删除
                    cutFile.delete();
                }
                imageUrl = null;
                backgroudImage.setImageResource(R.mipmap.icon_sous_vide_preset_image);
                backgroudImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fahrenheit picker is seeded with whole degrees. On confirm, its text replaces tempText,
     * which save() later parses as an integer.
     */
    private void showTargetTempFDialog(String temp) {
        final SetTempFPopWindow popupWindow = new SetTempFPopWindow(this, Integer.valueOf(temp));
        popupWindow.setBackgroundDrawable(null);
        int[] location = new int[2];
        tempLayout.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.settime_pop_animation);
        popupWindow.showAtLocation(tempLayout, Gravity.NO_GRAVITY, location[0] - CommonUtils.dp2px(this, 20), location[1]);
        View contentView = popupWindow.getContentView();
        final NumberPickerView tempPickerView = contentView.findViewById(R.id.np_sous_set_temp_f);
        TextView confirmText = contentView.findViewById(R.id.tv_sous_set_temp_confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempText.setText(tempPickerView.getContentByCurrValue());
                popupWindow.dismiss();

            }
        });
    }

    /**
     * The Celsius popup is seeded with tenths. Its two pickers give the whole and decimal parts,
     * joined as "whole.decimal" for save() to parse as a double.
     */
    private void showTargetTempCDialog(String temp) {
        final SetTempCPopWindow popupWindow = new SetTempCPopWindow(this, Integer.valueOf(temp));
        popupWindow.setBackgroundDrawable(null);
        int[] location = new int[2];
        tempLayout.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.settime_pop_animation);
        popupWindow.showAtLocation(tempLayout, Gravity.NO_GRAVITY, location[0] - CommonUtils.dp2px(this, 20), location[1]);
        View contentView = popupWindow.getContentView();
        final NumberPickerView temp1PickerView = contentView.findViewById(R.id.np_sous_set_temp1);
        final NumberPickerView temp2PickerView = contentView.findViewById(R.id.np_sous_set_temp2);
        TextView confirmText = contentView.findViewById(R.id.tv_sous_set_temp_confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempText.setText(temp1PickerView.getContentByCurrValue()+"."+ temp2PickerView.getContentByCurrValue());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The two picker values are joined with ":" in the same two-field format that save() splits
     * on.
     */
    private void showSetTimeDialog(int time) {
        final SetTimePopWindow popupWindow = new SetTimePopWindow(this, time);
        popupWindow.setBackgroundDrawable(null);
        int[] location = new int[2];
        timeLayout.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.settime_pop_animation);
        popupWindow.showAtLocation(timeLayout, Gravity.NO_GRAVITY, location[0] - CommonUtils.dp2px(this, 20), location[1]);
        View contentView = popupWindow.getContentView();
        final NumberPickerView hourPickerView = contentView.findViewById(R.id.np_sous_set_time_hour);
        final NumberPickerView minPickerView = contentView.findViewById(R.id.np_sous_set_time_min);
        TextView confirmText = contentView.findViewById(R.id.tv_sous_set_time_confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeText.setText(hourPickerView.getContentByCurrValue()+":"+ minPickerView.getContentByCurrValue());
                popupWindow.dismiss();
            }
        });
    }
}
