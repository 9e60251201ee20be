/*
 * Hosts a two-tab Bluetooth home screen, with a home fragment and a person fragment in a
 * ControlScrollViewPager. Tapping either bottom layout switches the page and swaps both icons and
 * label colors. On creation it builds the views and pager, checks location permissions and the
 * location service through a tip dialog, stops BleDataService and registers on the default
 * EventBus. On destruction it unregisters and restarts the service if the app is still in the
 * foreground. Wi-Fi alarm events are forwarded to the home fragment, whose reference the pager
 * adapter refreshes when it instantiates page 0, and back must be pressed twice within two seconds
 * to exit.
 */
package com.valbenia.smartpro.home.ble.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.MessageEvent;
import com.valbenia.smartpro.base.services.BleDataService;
import com.valbenia.smartpro.base.services.bean.WifiAlarmEvent;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.EventBusUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.widget.ControlScrollViewPager;
import com.valbenia.smartpro.home.ble.fragment.BlueToothHomeFragment;
import com.valbenia.smartpro.home.ble.fragment.BlueToothPersonFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页界面
 */
public class BlueToothActivity extends BaseActivity implements View.OnClickListener {


    private ImageView image_home;
    private ImageView image_person;
    private TextView text_home;
    private TextView text_person;
    private LinearLayout page_home_layout;
    private LinearLayout page_person_layout;
    private ControlScrollViewPager bluetooth_view_pager;

    private BlueToothHomeFragment homeFragment;
    private BlueToothPersonFragment personFragment;


    /**
     * Pages in display order, index 0 home and index 1 person; the adapter keeps this same list
     * object as its page source.
     */
    private ArrayList<Fragment> fragments = new ArrayList();
    private FragmentAdapter fragmentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth);
        // Views must be bound before initViewpager, which sets their images and colors.
        initViews();
        initViewpager();
        // May show the location tip dialog straight away; see requestPermission.
        checkLocationPermissions();
        // The service stays stopped while this screen is alive and is started again in onDestroy
        // only when CommonUtils.isAppForeground reports the app in the foreground.
        stopService(new Intent(this, BleDataService.class));
        // Registration comes after initViewpager, so homeFragment is already set when onEvent
        // first runs.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (CommonUtils.isAppForeground(BlueToothActivity.this)) {
            startService(new Intent(this, BleDataService.class));
        }
    }

    /**
     * Coarse and fine location are handled as one unit: if either is missing, both are requested
     * again.
     */
    private void checkLocationPermissions() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        requestPermission(permissions);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Only TYPE_WIFI_ALARM is handled, and its message must be a WifiAlarmEvent or the cast
        // throws; other types are ignored.
        if (event.getEventType() == EventBusUtils.TYPE_WIFI_ALARM) {
            // Goes to the instance the adapter last instantiated at position 0.
            homeFragment.checkWifiAlarmEvent((WifiAlarmEvent) event.getMessage());
        }

    }
    private void initViews() {
        page_home_layout = (LinearLayout) findViewById(R.id.blue_tooth_page_home);
        page_person_layout = (LinearLayout) findViewById(R.id.blue_tooth_page_person);
        image_home = (ImageView) findViewById(R.id.blue_tooth_image_home);
        image_person = (ImageView) findViewById(R.id.blue_tooth_image_person);
        text_home = (TextView) findViewById(R.id.blue_tooth_text_home);
        text_person = (TextView) findViewById(R.id.blue_tooth_text_person);
        bluetooth_view_pager = (ControlScrollViewPager) findViewById(R.id.blue_tooth_viewpager);
        page_home_layout.setOnClickListener(this);
        page_person_layout.setOnClickListener(this);
    }


    private void initViewpager() {
        homeFragment = new BlueToothHomeFragment();
        personFragment = new BlueToothPersonFragment();
        fragments.add(homeFragment);
        fragments.add(personFragment);
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        // A limit of 3 exceeds the two pages, so both fragments stay attached while switching.
        bluetooth_view_pager.setOffscreenPageLimit(3);
        bluetooth_view_pager.setAdapter(fragmentAdapter);
        // Initial state matches the home case in onClick: checked home icon and blue label, normal
        // person icon and grey label, page 0.
        image_home.setImageResource(R.mipmap.homepage_home_check);
        image_person.setImageResource(R.mipmap.homepage_person_normal);

        text_home.setTextColor(Color.rgb(37, 124, 225));
        text_person.setTextColor(Color.rgb(140, 141, 143));

        bluetooth_view_pager.setCurrentItem(0);
    }

    /**
     * Time in milliseconds of the last back press that showed the toast; it is 0 until then, so
     * the first press always takes the toast branch.
     */
    private long mExitTime;

    /**
     * 按两次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press counts; auto-repeat events from a held key have a repeat
        // count above 0 and get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在2s内，连续按两次则退出应用程序
     */
    public void exit() {
        // Example: a press at 50,000 ms shows the toast and records 50,000. A second press at
        // 51,500 gives 1,500, not above 2,000, so the process ends. A second press at 52,100 gives
        // 2,100, which shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, getString(R.string.press_back_notice), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // Ends the process at once, so lifecycle callbacks such as onDestroy, and the service
            // restart in it, do not run.
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case sets both icons and both label colors, so the result does not depend on which
        // tab was shown before.
        switch (v.getId()) {

            case R.id.blue_tooth_page_home:
                image_home.setImageResource(R.mipmap.homepage_home_check);
                image_person.setImageResource(R.mipmap.homepage_person_normal);
                text_home.setTextColor(Color.rgb(37, 124, 225));
                text_person.setTextColor(Color.rgb(140, 141, 143));
                bluetooth_view_pager.setCurrentItem(0);
                break;

            case R.id.blue_tooth_page_person:
                image_home.setImageResource(R.mipmap.homepage_home_normal);
                image_person.setImageResource(R.mipmap.homepage_person_check);
                text_home.setTextColor(Color.rgb(140, 141, 143));
                text_person.setTextColor(Color.rgb(37, 124, 225));
                bluetooth_view_pager.setCurrentItem(1);
                break;

            default:
                break;
        }

    }

    private void requestPermission(String[] permissions) {
        // Below Android 6.0 permissions are granted at install, so only the location service is
        // checked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //进一步判断是否获取了权限
            boolean isHasPermission = true;
            // Stops at the first permission that is not granted; one missing permission is enough
            // to show the dialog.
            for (int i = 0; i < permissions.length; i++) {
                int hasPermission = checkSelfPermission(permissions[i]);//检查权限
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {//未获取授权
                    isHasPermission = false;
                    break;
                }
            }
            // With permissions granted but the location service off, the dialog's confirm button
            // opens settings instead of requesting permissions.
            if (isHasPermission) {
                if (!CommonUtils.isLocServiceEnable(this)) {
                    boolean permission = false;
                    showLocationTipDialog(permission);
                }
            } else {
                // With a permission missing, confirm requests both permissions, and the answer
                // arrives in onRequestPermissionsResult.
                showLocationTipDialog(true);
            }
        } else {
            if (!CommonUtils.isLocServiceEnable(this)) {
                boolean permission = false;
                showLocationTipDialog(permission);
            }
        }
    }

    /**
     * 调整到定位界面。
     */
    private void goGoSetLocService() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Falls back to the general settings screen when no activity handles the
            // location-settings action; if that also fails, the error is only printed.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // RQEUEST_LOCATION_PERMISSION must match the code passed to requestPermissions in the
        // dialog. An empty result (cancelled) or any denial does nothing; only when every
        // permission is granted and location service is off is the settings screen opened.
        if (requestCode == RequestCode.RQEUEST_LOCATION_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0) {
                    boolean isSuccess = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isSuccess = false;
                            break;
                        }
                    }
                    if (isSuccess) {//成功
                        // The service is checked again here, so if it is already on nothing opens.
                        if (!CommonUtils.isLocServiceEnable(BlueToothActivity.this)) {
                            goGoSetLocService();
                        }
                    }
                }
            }

        }
    }

    /**
     * 显示定位Tip对话框。
     *
     * @param isPermission 是否为权限提示。
     */
    private void showLocationTipDialog(final boolean isPermission) {
        // Confirm either requests permissions (isPermission true, Android 6.0 and up only) or
        // opens location settings. Cancel only dismisses, and both buttons dismiss first.
        final Dialog fixDialog = new Dialog(BlueToothActivity.this, R.style.NormalDialog);
        View conentView = View.inflate(BlueToothActivity.this, R.layout.dialog_config_wifi_location, null);
        fixDialog.setContentView(conentView);

        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;

        WindowManager.LayoutParams params = fixDialog.getWindow().getAttributes();
        // The dialog width is 80% of the screen width, truncated: a 1080 px screen gives 864 px.
        // The window's own height is kept.
        double value = width * 0.8;
        params.width = (int) value;
        fixDialog.getWindow().setAttributes(params);
        fixDialog.show();
        TextView locationNotice = (TextView) fixDialog.findViewById(R.id.wifi_location_notice);
        locationNotice.setText(getString(R.string.bluetooth_add_device_location));

        fixDialog.findViewById(R.id.wifi_location_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fixDialog.dismiss();
            }
        });

        fixDialog.findViewById(R.id.wifi_location_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fixDialog.dismiss();
                if (isPermission) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermissions(permissions, RequestCode.RQEUEST_LOCATION_PERMISSION);
                    }
                } else {
                    // Checked at click time, so if the user turned location on while the dialog
                    // was open, nothing opens.
                    if (!CommonUtils.isLocServiceEnable(BlueToothActivity.this)) {
                        goGoSetLocService();
                    }
                }

            }
        });

    }

    /**
     * viewpager的adapter
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * This empty list is replaced in the constructor by the activity's fragments list.
         */
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm,
                               ArrayList<Fragment> fragmentlist) {
            super(fm);
            this.fragmentList = fragmentlist;
        }

        @Override
        public Fragment getItem(int arg0) {
            // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for
            // the position yet.
            return fragmentList.get(arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the superclass returns the fragment restored by the
            // FragmentManager without calling getItem. homeFragment is pointed at that instance so
            // onEvent reaches the live page.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                homeFragment = (BlueToothHomeFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }


}
