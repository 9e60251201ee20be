/*
 * Drives the splash screen. At construction it picks a default region from the locale and records
 * in shared preferences whether the launch intent came for a Bluetooth or a Wi-Fi device. When the
 * animation ends, animEnd reads that stored type and opens the Bluetooth screen, opens the Wi-Fi
 * screen for a logged-in user, or shows the login form. Login uses the selected region's code with
 * the Tuya SDK, by email or phone, and success opens the Wi-Fi screen. A region picked in
 * CountryListActivity comes back through onActivityResult.
 */
package com.valbenia.smartpro.base.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.valbenia.smartpro.base.model.SplashModel;
import com.valbenia.smartpro.base.utils.ActivityManager;
import com.valbenia.smartpro.base.utils.BaseUtils;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.view.ISplashView;
import com.valbenia.smartpro.home.ble.activity.BlueToothActivity;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.login.activity.CountryListActivity;
import com.valbenia.smartpro.login.activity.LoginForgotPwdActivity;
import com.valbenia.smartpro.login.activity.RegisterActivity;
import com.valbenia.smartpro.login.utils.BeanCountry;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.ArrayList;

public class SplashPresenter extends BasePresenter implements ISplashPresenter {
    private Activity mContext;
    private ISplashView mView;
    private SplashModel mModel;
    /**
     * Index into mCountryArrayList; every read of the list uses it, so it must stay within the
     * list's bounds.
     */
    private int mPositionOfCountrySelected;
    private ArrayList<BeanCountry> mCountryArrayList;
    /**
     * Launch-intent extras; all three stay null when the app starts without extras.
     */
    private String productId, devId, address;

    public SplashPresenter(Activity context, ISplashView iSplashView) {
        super(context);
        this.mContext = context;
        this.mView = iSplashView;
        // The model shares this presenter's handler, so anything it posts reaches handleMessage.
        mModel = new SplashModel(context, mHandler);
        initData();
    }

    private void initData() {
        mCountryArrayList = CommonUtils.getDefaultCountryData();
        // The model searches its own freshly loaded default list, so this index fits
        // mCountryArrayList only while both calls return the same order.
        mPositionOfCountrySelected = mModel.getLocaleRegionPos(mCountryArrayList);
        // With no extras, the stored device type keeps its value from an earlier launch, and
        // animEnd follows that earlier choice.
        if(mContext.getIntent().getExtras() != null){
            productId = mContext.getIntent().getExtras().getString("productId");
            devId = mContext.getIntent().getExtras().getString("devId");
            address = mContext.getIntent().getExtras().getString("address");

            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // A Bluetooth address marks a Bluetooth launch; any other launch with extras counts as
            // Wi-Fi, even one without productId.
            if (address != null){
                editor.putString("device_type","bluetooth");
                // commit() writes synchronously on the calling thread; animEnd later reads the
                // value back from the same preferences file.
                editor.commit();
            } else {
                editor.putString("device_type","wifi");
                editor.commit();
            }
        }
    }

    @Override
    public void animEnd() {
        //动画播放完成后跳转，登录 / 首页
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to Wi-Fi when nothing was ever stored; a stored value other than the two known
        // types leads to no navigation at all.
        String type = preferences.getString("device_type","wifi");

        if (type.equals("wifi")){
            Intent intent = mContext.getIntent();
            // onNeedLogin forces the login form even when the SDK reports a logged-in user.
            boolean onNeedLogin = intent.getBooleanExtra("onNeedLogin", false);
            if (onNeedLogin) {
                gotoLogin();
            } else {
                if (TuyaHomeSdk.getUserInstance().isLogin()) {
                    gotoWifiDevice();
                } else {
                    gotoLogin();
                }
            }
        } else if (type.equals("bluetooth")){
            // A Bluetooth launch skips the login check entirely.
            gotoBlueToothDevice();
        }


    }

    /**
     * 选择国家地区
     */
    @Override
    public void selectRegion() {
        Intent intent = new Intent(mContext, CountryListActivity.class);
        // INTENT_RESULT_COUNTRY must match the request code checked in onActivityResult.
        mContext.startActivityForResult(intent, RequestCode.INTENT_RESULT_COUNTRY);
    }

    @Override
    public void login(String code, String pwd) {
        mView.showLoadingDialog();
        // The region code comes from the current selection: the locale default, or the entry
        // picked in CountryListActivity.
        String country = mCountryArrayList.get(mPositionOfCountrySelected).getCode();
        // Any input containing an @ is treated as an email, so "a@b" goes to loginWithEmail and
        // "12345" to phone login; both report to mLoginCallback, which hides the loading dialog
        // shown above.
        if (code.matches(".*@.*")) {
            TuyaHomeSdk.getUserInstance().loginWithEmail(country, code, pwd, mLoginCallback);
        } else {
            TuyaHomeSdk.getUserInstance().loginWithPhonePassword(country, code, pwd, mLoginCallback);
        }
    }

    @Override
    public void retrieve() {
        mContext.startActivity(new Intent(mContext, LoginForgotPwdActivity.class));
    }

    @Override
    public void register() {
        mContext.startActivity(new Intent(mContext, RegisterActivity.class));
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only successful results are handled, so a cancelled country pick keeps the previous
        // region.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.INTENT_RESULT_COUNTRY) {
                if (resultCode == Activity.RESULT_OK) {
                    // Position 0 is used when the picker returns no position extra.
                    mPositionOfCountrySelected = data.getIntExtra("position", 0);
                    mView.setRegionText(mCountryArrayList.get(mPositionOfCountrySelected));
                }
            }
        }
    }

    private void gotoLogin() {
        // Each time the form appears, the region label and agreement text are refreshed with it.
        mView.showLogin();
        mView.setRegionText(mCountryArrayList.get(mPositionOfCountrySelected));
        mView.setAgreementText();
    }

    private void gotoWifiDevice() {
        Intent intent = new Intent(mContext, WifiActivity.class);
        // productId and devId are forwarded as they came in, and are null when the launch had no
        // extras.
        intent.putExtra("productId", productId);
        intent.putExtra("devId", devId);
        mContext.startActivity(intent);
        ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
    }

    private void gotoBlueToothDevice(){
        Intent intent = new Intent(mContext, BlueToothActivity.class);
        intent.putExtra("address", address);
        mContext.startActivity(intent);
        ActivityManager.getAppManager().finishAllActivityExcept(BlueToothActivity.class);
    }

    private void gotoMainActivity(){
        // Unlike gotoWifiDevice, this opens the Wi-Fi screen without product or device ids; a
        // successful login reaches it.
        Intent intent = new Intent(mContext, WifiActivity.class);
        mContext.startActivity(intent);
        ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
    }

    /**
     * Shared by both login paths; each outcome first dismisses the loading dialog that login
     * showed.
     */
    private ILoginCallback mLoginCallback = new ILoginCallback() {
        @Override
        public void onSuccess(User user) {
            mView.dismissLoadingDialog();
            gotoMainActivity();
        }

        @Override
        public void onError(String code, String error) {
            mView.dismissLoadingDialog();
            // The SDK's error code and message are handed to BaseUtils for display.
            BaseUtils.loginToastMakeText(mContext, code, error);
        }
    };
}
