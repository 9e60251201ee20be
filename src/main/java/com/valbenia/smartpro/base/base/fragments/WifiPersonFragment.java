/*
 * Shows the signed-in user's avatar, nickname and phone or email on the personal tab, and turns
 * six rows into entry points to other screens. onCreateView inflates the layout and wires the rows
 * through initViews. onResume reloads the profile from the Tuya user instance through initData,
 * and onClick routes each row tap by view id. The phone-or-email value is kept in a field because
 * initData fills it and onClick later hands it to the home management screen.
 */
package com.valbenia.smartpro.base.base.fragments;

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

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.personal.activity.AboutActivity;
import com.valbenia.smartpro.base.personal.activity.HomeManagementActivity;
import com.valbenia.smartpro.base.personal.activity.PersonalInfoActivity;
import com.valbenia.smartpro.base.personal.activity.PersonalSettingsActivity;
import com.valbenia.smartpro.base.personal.activity.SupportActivity;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

/**
 * One listener serves all six rows; onClick tells them apart by view id.
 */
public class WifiPersonFragment extends Fragment implements View.OnClickListener{
    private RelativeLayout information_layout;
    private RelativeLayout management_layout;
    private RelativeLayout shop_layout;
    private RelativeLayout support_layout;
    private RelativeLayout about_layout;
    private RelativeLayout settings_layout;
    private ImageView photoImage;
    private TextView nickText;
    private TextView phoneText;
    /**
     * These hold the profile values from the last initData call. phoneNum holds the email instead
     * when the account has no mobile number.
     */
    private String photoUrl;
    private String nickName;
    private String phoneNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentContent = inflater.inflate(R.layout.fragment_person, container, false);
        initViews(fragmentContent);
        return fragmentContent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is reloaded on every resume, not once at creation, so the header follows
        // changes to the user object made while another screen was in front.
        initData();
    }

    private void initViews(View view) {
        information_layout = view.findViewById(R.id.person_information);
        management_layout = view.findViewById(R.id.person_management);
        shop_layout = view.findViewById(R.id.person_shop);
        support_layout = view.findViewById(R.id.person_support);
        about_layout = view.findViewById(R.id.person_about);
        settings_layout = view.findViewById(R.id.person_settings);
        photoImage = view.findViewById(R.id.person_photo);
        nickText = view.findViewById(R.id.person_nickname);
        phoneText = view.findViewById(R.id.person_phone);

        // Taps come back to this fragment's onClick, so the row ids here must match its case
        // labels.
        information_layout.setOnClickListener(this);
        management_layout.setOnClickListener(this);
        shop_layout.setOnClickListener(this);
        support_layout.setOnClickListener(this);
        about_layout.setOnClickListener(this);
        settings_layout.setOnClickListener(this);
    }

    private void initData() {
        // When no user is returned, the header keeps its inflated state and the cached fields keep
        // their previous values.
        User userBean = TuyaHomeSdk.getUserInstance().getUser();
        if(userBean != null) {
            photoUrl = userBean.getHeadPic();
            nickName = userBean.getNickName();
            phoneNum = userBean.getMobile();
            if(TextUtils.isEmpty(phoneNum)) {
                phoneNum = userBean.getEmail();
            }

            if(!TextUtils.isEmpty(photoUrl)) {
                // centerCrop followed by circleCropTransform renders the picture as a round
                // avatar. With no URL, the layout's default image stays.
                Glide.with(this).load(photoUrl).centerCrop().apply(RequestOptions.circleCropTransform()).into(photoImage);
            }

            // Empty values are skipped, so the view keeps its previous or default text instead of
            // being blanked.
            if(!TextUtils.isEmpty(nickName)) nickText.setText(nickName);
            if(!TextUtils.isEmpty(phoneNum)) phoneText.setText(phoneNum);
        }

    }

    @Override
    public void onClick(View v) {
        // The tap is dropped when BaseActivity reports it as a rapid repeat, so a quick double tap
        // does not open the same screen twice.
        if(BaseActivity.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.person_information:
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                break;
            case R.id.person_management:
                Intent intent = new Intent(getActivity(), HomeManagementActivity.class);
                // This passes the phone-or-email value cached by initData; it is null until a user
                // has been loaded.
                intent.putExtra("phoneNum", phoneNum);
                startActivity(intent);
                break;
            case R.id.person_shop:
                Intent intent1 = new Intent();
                // This is an implicit VIEW intent with a web address, so the shop opens in
                // whichever installed app handles that address rather than inside this app.
                intent1.setAction("android.intent.action.VIEW");
                String fullUrl = "https://shop.example";
                intent1.setData(Uri.parse(fullUrl));
                startActivity(intent1);
                break;
            case R.id.person_support:
                startActivity(new Intent(getActivity(), SupportActivity.class));
                break;
            case R.id.person_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.person_settings:
                Intent intent3 = new Intent(getActivity(), PersonalSettingsActivity.class);
                startActivity(intent3);
                break;
        }
    }
}
