/*
 * Shows the signed-in user's photo, nickname and contact, and turns each menu row into a link to
 * another screen. onCreateView inflates the layout and calls initViews, which finds the views and
 * registers this fragment as the click handler for every row. Each onResume calls initData, which
 * reads the current user from the SDK and fills the header. That way the header is refreshed
 * whenever the fragment comes back into view. onClick maps the tapped row's id to an explicit
 * activity, or to an external link for the shop row. The phone-number row also passes the contact
 * value that initData stored.
 */
package com.valbenia.smartpro.home.wifi.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.personal.home_management.activity.HomeManagementActivity;
import com.valbenia.smartpro.personal.message_center.MessageCenterActivity;
import com.valbenia.smartpro.personal.personal_info.activity.PersonalInfoActivity;
import com.valbenia.smartpro.personal.services.MoreServicesActivity;
import com.valbenia.smartpro.personal.setting.activity.AboutActivity;
import com.valbenia.smartpro.personal.setting.activity.PersonalSettingsActivity;
import com.valbenia.smartpro.personal.support.activity.SupportActivity;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

/**
 * The mActivity and phoneNum fields are set in other callbacks and read later in onClick, so
 * onClick depends on onAttach and initData having run first.
 */
public class WifiPersonFragment extends Fragment implements View.OnClickListener {

    private Activity mActivity;
    private RelativeLayout information_layout;
    private RelativeLayout management_layout;
    private RelativeLayout shop_layout;
    private RelativeLayout message_center_layout;
    private RelativeLayout support_layout;
    private RelativeLayout about_layout;
    private RelativeLayout services_layout;
    private RelativeLayout settings_layout;

    private String photoUrl;
    private String nickName;
    private String phoneNum;
    private ImageView photoImage;
    private TextView nickText;
    private TextView phoneText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This cast assumes the fragment is hosted by an Activity. Any other Context would throw
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // initData runs on every resume rather than once, so the header follows changes to the
        // user. The views it writes to already exist, because onCreateView runs before onResume.
        initData();
    }

    /**
     * All eight menu rows share this fragment as their listener, and onClick tells them apart by
     * view id.
     */
    private void initViews(View view) {
        information_layout = view.findViewById(R.id.person_information);
        management_layout = view.findViewById(R.id.person_management);
        shop_layout = view.findViewById(R.id.person_shop);
        message_center_layout = view.findViewById(R.id.person_message_center);
        support_layout = view.findViewById(R.id.person_support);
        about_layout = view.findViewById(R.id.person_about);
        services_layout = view.findViewById(R.id.person_more_services);
        settings_layout = view.findViewById(R.id.person_settings);

        photoImage = view.findViewById(R.id.person_photo);
        nickText = view.findViewById(R.id.person_nickname);
        phoneText = view.findViewById(R.id.person_phone);

        information_layout.setOnClickListener(this);
        management_layout.setOnClickListener(this);
        shop_layout.setOnClickListener(this);
        message_center_layout.setOnClickListener(this);
        support_layout.setOnClickListener(this);
        about_layout.setOnClickListener(this);
        services_layout.setOnClickListener(this);
        settings_layout.setOnClickListener(this);
    }

    /**
     * If the SDK returns no user, nothing is set. The header then keeps whatever it showed before,
     * and phoneNum stays as it was, possibly null.
     */
    private void initData() {
        User user = TuyaHomeSdk.getUserInstance().getUser();
        if (user != null) {
            photoUrl = user.getHeadPic();
            nickName = user.getNickName();
            phoneNum = user.getMobile();
            if (TextUtils.isEmpty(phoneNum)) {
                phoneNum = user.getEmail();
            }


            // Each empty value is skipped, not cleared, so an earlier value or the layout default
            // stays on screen.
            if (!TextUtils.isEmpty(photoUrl)) {
                Glide.with(this)
                        .load(photoUrl)
                        .centerCrop()
                        .apply(RequestOptions.circleCropTransform())
                        .into(photoImage);
            }
            if (!TextUtils.isEmpty(nickName)) {
                nickText.setText(nickName);
            }
            if (!TextUtils.isEmpty(phoneNum)) {
                phoneText.setText(phoneNum);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_information:
                startActivity(new Intent(mActivity, PersonalInfoActivity.class));
                break;
            case R.id.person_management:
                // Passes the stored contact value to the next screen. This is null if initData
                // found no user and phoneNum was never set.
                Intent intent = new Intent(mActivity, HomeManagementActivity.class);
                intent.putExtra("phoneNum", phoneNum);
                startActivity(intent);
                break;
            case R.id.person_shop:
                // Reuses the intent variable declared in the previous case, because all cases of
                // the switch share one scope.
                intent = new Intent();
                // An implicit VIEW intent lets the system choose an app to open the link. With no
                // app available, startActivity throws ActivityNotFoundException.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://shop.example"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No app can open the link; the tap does nothing.
                }
                break;
            case R.id.person_message_center:
                startActivity(new Intent(mActivity, MessageCenterActivity.class));
                break;
            case R.id.person_support:
                startActivity(new Intent(mActivity, SupportActivity.class));
                break;
            case R.id.person_about:
                startActivity(new Intent(mActivity, AboutActivity.class));
                break;
            case R.id.person_more_services:
                startActivity(new Intent(mActivity, MoreServicesActivity.class));
                break;
            // An id not listed here falls through the switch, and the tap does nothing.
            case R.id.person_settings:
                startActivity(new Intent(mActivity, PersonalSettingsActivity.class));
                break;
        }
    }
}
