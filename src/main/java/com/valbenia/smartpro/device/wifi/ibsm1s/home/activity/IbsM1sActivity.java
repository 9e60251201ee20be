/*
 * Hosts a two-page pager for one device, a home page and a linkage page, and relays that device's
 * data-point updates from the Tuya home SDK to both pages. onCreate reads homeId, devId and
 * isOnline from the Intent and builds the two fragments. initView wires the pager and the bottom
 * bar, initData registers this activity as the device listener, and sendArgument then hands the
 * same three values to both fragments. Tapping a bar item or swiping moves the pager, and
 * onPageSelected recolours the two bar icons. onDestroy unregisters the listener and releases the
 * device instance.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.widget.ControlScrollViewPager;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter.IbsM1sFragmentAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.fragment.IbsM1sHomeFragment;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.fragment.IbsM1sLinkageFragment;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.List;

public class IbsM1sActivity extends BaseActivity  implements View.OnClickListener, IDevListener {
    private LinearLayout ll_home;
    private LinearLayout ll_linkage;

    private ImageView iv_home;
    private ImageView iv_linkage;
    private ControlScrollViewPager viewPager;

    /**
     * Set in onCreate, then overwritten in instantiateItem by whichever instance the pager uses
     * for that position; onDpUpdate forwards to whatever these fields hold.
     */
    private IbsM1sHomeFragment homeFragment;
    private IbsM1sLinkageFragment linkageFragment;

    private List<Fragment> fragments = new ArrayList<>();
    private IbsM1sFragmentAdapter fragmentAdapter;

    private long homeId;
    private String devId;
    /**
     * Defaults to true when the Intent has no isOnline extra; it is only passed on to the
     * fragments and is not updated by onStatusChanged here.
     */
    private boolean isOnline;
    /**
     * Null until initData runs; kept so onDestroy can unregister and release the same instance.
     */
    private ITuyaDevice mIDev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ibs_m1s);
        // homeId falls back to 0 when the extra is missing.
        homeId = getIntent().getLongExtra("homeId",0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline",true);

        homeFragment = new IbsM1sHomeFragment();
        linkageFragment = new IbsM1sLinkageFragment();
        initView();
        initData();
        sendArgument();
    }

    /**
     * Both fragments share one Bundle holding the three Intent values, so each reads the same
     * homeId, devId and isOnline.
     */
    private void sendArgument(){
        Bundle args = new Bundle();
        args.putLong("homeId", homeId);
        args.putString("devId", devId);
        args.putBoolean("isOnline", isOnline);
        homeFragment.setArguments(args);
        linkageFragment.setArguments(args);
    }

    private void initView(){
        ll_home = findViewById(R.id.ibs_m1s_ll_home);
        ll_linkage = findViewById(R.id.ibs_m1s_ll_linkage);
        ll_home.setOnClickListener(this);
        ll_linkage.setOnClickListener(this);
        iv_home = findViewById(R.id.ibs_m1s_iv_home);
        iv_linkage = findViewById(R.id.ibs_m1s_iv_linkage);

        viewPager = findViewById(R.id.ibs_m1s_controlScrollViewpager);
        // List order is page order: index 0 is home and index 1 is linkage, matching
        // changeNavigationBar, onClick and the casts in instantiateItem.
        fragments.add(homeFragment);
        fragments.add(linkageFragment);
        fragmentAdapter = new IbsM1sFragmentAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a rotation or a restore the pager reuses the restored pages, so updates
                // must go to those.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    homeFragment = (IbsM1sHomeFragment) item;
                } else {
                    linkageFragment = (IbsM1sLinkageFragment) item;
                }
                return item;
            }
        };
        // With two pages, a limit of 2 keeps both fragments alive while either is shown, so both
        // can take onDpUpdate calls.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0); // 初始化显示第一个页面
        viewPager.setAdapter(fragmentAdapter);
        // onPageSelected does not fire for the initial page, so the home icon is set to its
        // checked state here by hand.
        iv_home.setImageResource(R.mipmap.icon_ibs_m1s_home_checked);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                changeNavigationBar(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initData() {
        mIDev = TuyaHomeSdk.newDeviceInstance(devId);
        if (mIDev != null) {
            mIDev.registerDevListener(this);
        }
    }


    /**
     * Position 0 checks home and unchecks linkage, and 1 does the reverse; any other position
     * leaves both icons unchanged.
     */
    private void changeNavigationBar(int position){
        switch (position) {
            case 0:
                iv_home.setImageResource(R.mipmap.icon_ibs_m1s_home_checked);
                iv_linkage.setImageResource(R.mipmap.icon_ibs_m1s_linkage);
                break;
            case 1:
                iv_home.setImageResource(R.mipmap.icon_ibs_m1s_home);
                iv_linkage.setImageResource(R.mipmap.icon_ibs_m1s_linkage_checked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibs_m1s_ll_home:
                // Smooth scroll; the onPageSelected that follows updates the bar icons, so onClick
                // does not touch them itself.
                viewPager.setCurrentItem(0,true);
                break;
            case R.id.ibs_m1s_ll_linkage:
                viewPager.setCurrentItem(1,true);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mIDev stays null if the SDK returned no instance in initData.
        if (mIDev != null) {
            mIDev.unRegisterDevListener();
            mIDev.onDestroy();
        }
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Every update goes to both pages, whichever one is visible, with the raw devId and dpStr.
        homeFragment.onDpUpdate(devId, dpStr);
        linkageFragment.onDpUpdate(devId, dpStr);
    }


    /**
     * Removal, online status, network status and info updates are received but not acted on here.
     */
    @Override
    public void onRemoved(String devId) {

    }

    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }
}
