/*
 * Shows and edits one home's settings (name, room count, location and member list) and lets the
 * user leave or dismiss the home. On each onResume it reads homeId and phoneNum from the launching
 * intent and starts two separate SDK queries: the home detail and the member list. Their callbacks
 * fill the screen and the shared fields name, lon, lat, geoName, isAdmin, memberBeans and
 * memberId. Later actions read that state. Renaming and the map result both go through homeRename,
 * which sends name and location together. The remove row acts only after both queries have
 * succeeded.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

public class HomeManageSettingActivity extends BaseActivity implements View.OnClickListener{
    private TextView textRoomName;
    private TextView textRoomNum;
    private TextView textGeoName;
    private RelativeLayout nameLayout;
    private RelativeLayout roomLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout addLayout;
    private RelativeLayout removeLayout;
    private String name;
    private long homeId;
    private double lon;
    private double lat;
    private String geoName;
    /**
     * Whether the signed-in user administers this home, as reported by the home detail. It stays
     * false until that query succeeds.
     */
    private boolean isAdmin=false;
    /**
     * Set only by a successful home-detail query. The remove row ignores clicks until this is
     * true, so isAdmin is known before a removal path is chosen.
     */
    private boolean homeLoaded=false;
    private ImageView nameArrowImage;
    private ImageView roomArrowImage;
    private ImageView locationArrowImage;
    /**
     * Member id of the row whose account equals phoneNum, set in initMemberList. removeFamily uses
     * it when a non-admin leaves the home.
     */
    private long memberId;
    /**
     * Account of the signed-in user, compared with each member's account to find the user's own
     * entry.
     */
    private String phoneNum;
    private List<MemberBean> memberBeans;
    private LinearLayout memberContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_manage_setting);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the name, room count and members when the
        // user returns from the room, member or add-member screens.
        initData();
    }

    private void initView(){

        textRoomName = (TextView) findViewById(R.id.home_setting_home_name);
        textRoomNum = (TextView) findViewById(R.id.home_setting_room_sum);
        textGeoName = (TextView) findViewById(R.id.home_setting_room_geaname);
        nameArrowImage = (ImageView) findViewById(R.id.home_setting_name_arrow);
        roomArrowImage = (ImageView) findViewById(R.id.home_setting_rooms_arrow);
        locationArrowImage = (ImageView) findViewById(R.id.home_setting_location_arrow);
        nameLayout = (RelativeLayout) findViewById(R.id.home_setting_name_layout);
        roomLayout = (RelativeLayout) findViewById(R.id.home_setting_rooms_layout);
        locationLayout = (RelativeLayout) findViewById(R.id.home_setting_location_layout);
        shareLayout = (RelativeLayout) findViewById(R.id.home_setting_share_layout);
        addLayout = (RelativeLayout) findViewById(R.id.home_management_add_member);
        removeLayout = (RelativeLayout) findViewById(R.id.home_management_remove_home);
        memberContainer = (LinearLayout) findViewById(R.id.members_container);

        nameLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
    }

    private void initData(){
        // A missing extra gives homeId 0, and that value is still passed to the SDK.
        homeId = getIntent().getLongExtra("homeId",0);
        phoneNum = getIntent().getStringExtra("phoneNum");
        // The two queries run at the same time and may finish in either order; neither waits for
        // the other.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                name = bean.getName();
                lon = bean.getLon();
                lat = bean.getLat();
                geoName = bean.getGeoName();
                textRoomName.setText(name);
                // For example, with three rooms the label reads "3" followed by a space and the
                // unit string.
                textRoomNum.setText(bean.getRooms().size() + " " + getString(R.string.homemanagement_setting_room_unit));
                textGeoName.setText(geoName);
                isAdmin = bean.isAdmin();
                homeLoaded = true;
                // Only admins get the arrows and clickable rows. setClickable(false) keeps the
                // name, rooms and location rows from reaching onClick even though a listener is
                // set.
                if(isAdmin){
                    addLayout.setVisibility(View.VISIBLE);
                    nameArrowImage.setVisibility(View.VISIBLE);
                    roomArrowImage.setVisibility(View.VISIBLE);
                    locationArrowImage.setVisibility(View.VISIBLE);
                    nameLayout.setClickable(true);
                    roomLayout.setClickable(true);
                    locationLayout.setClickable(true);
                }else {
                    addLayout.setVisibility(View.GONE);
                    // The share row is hidden only in this branch; for admins it keeps the
                    // visibility the layout gives it.
                    shareLayout.setVisibility(View.GONE);
                    nameArrowImage.setVisibility(View.GONE);
                    roomArrowImage.setVisibility(View.GONE);
                    locationArrowImage.setVisibility(View.GONE);
                    nameLayout.setClickable(false);
                    roomLayout.setClickable(false);
                    locationLayout.setClickable(false);
                }
            }

            // Errors are ignored. The screen keeps its previous values, and on a first load
            // homeLoaded stays false, so removal stays blocked.
            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
        TuyaHomeSdk.getMemberInstance().queryMemberList(homeId, new ITuyaGetMemberListCallback() {
            @Override
            public void onSuccess(List<MemberBean> memberBeans) {
                // The list is kept for the remove-home check as well as for drawing the rows.
                HomeManageSettingActivity.this.memberBeans = memberBeans;
                initMemberList();
            }

            @Override
            public void onError(String errorCode, String error) {

            }
        });
    }

    public void goBack(View view){
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home_setting_name_layout:
                showRenameDialog();
                break;
            case R.id.home_setting_rooms_layout:
                Intent intent  = new Intent(HomeManageSettingActivity.this,RoomManageActivity.class);
                intent.putExtra("homeId",homeId);
                startActivity(intent);
                break;
            case R.id.home_setting_location_layout:
                // The map opens directly only when both fine and coarse location are granted;
                // otherwise requestPermission decides.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                ) {
                    Intent intentMap = new Intent(HomeManageSettingActivity.this, MapActivity.class);
                    intentMap.putExtra("lat", lat);
                    intentMap.putExtra("lon", lon);
                    // Request code 14 is matched in onActivityResult to pick up the chosen
                    // location.
                    startActivityForResult(intentMap, 14);
                } else {
                    requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                }
                break;
            case R.id.home_management_add_member:
                Intent intent1 = new Intent(this,HomeAddMemberActivity.class);
                intent1.putExtra("homeId",homeId);
                startActivity(intent1);
                break;
            case R.id.home_management_remove_home:
                // Nothing happens until both the member list and the home detail have loaded.
                if(memberBeans!=null&&homeLoaded){
                    if(memberBeans.size()>1){
                        boolean b=false;
                        // Sets b when any member other than the user (any account not equal to
                        // phoneNum) is an admin.
                        for(int i=0;i<memberBeans.size();i++){
                            if(!phoneNum.equals(memberBeans.get(i).getAccount())){
                                if(memberBeans.get(i).isAdmin()){
                                    b=true;
                                    break;
                                }else {
                                    continue;
                                }
                            }
                        }
                        // Example: three members, the user is admin and the other two are not, so
                        // b stays false and the user is asked to appoint another admin instead of
                        // leaving. If one of the others were admin, the remove dialog with the
                        // second notice would appear instead.
                        if(isAdmin&&!b){
                            showSetOtherAdminDialog();
                        }else {
                            showRemoveFamilyDialog(getString(R.string.homemanagement_setting_remove_content2));
                        }
                    }else {
                        // A home with only one member gets the first notice text.
                        showRemoveFamilyDialog(getString(R.string.homemanagement_setting_remove_content));
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the member rows from memberBeans, replacing rows from any earlier load, and records
     * the user's own member id along the way.
     */
    private void initMemberList(){
        memberContainer.removeAllViews();
        for(int i=0;i<memberBeans.size();i++){
            View view = LayoutInflater.from(this).inflate(R.layout.item_memebr_list,null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.home_setting_member_layout);
            ImageView photoImage = (ImageView) view.findViewById(R.id.home_setting_member_photo);
            TextView nameText = (TextView) view.findViewById(R.id.settings_member_name);
            TextView accountText = (TextView) view.findViewById(R.id.settings_member_phone);
            TextView statusText = (TextView) view.findViewById(R.id.home_setting_member_status);

            MemberBean memberBean = memberBeans.get(i);
            // If no account matches, memberId keeps its earlier value, which is 0 before any
            // match.
            if(phoneNum.equals(memberBean.getAccount())){
                memberId = memberBean.getMemberId();
            }
            // Each row's listener captures its own memberBean and passes that member's details
            // along with the viewer's isAdmin. isSelf is true only for the user's own row.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent  = new Intent(HomeManageSettingActivity.this,HomeMemberSettingActivity.class);
                    intent.putExtra("memberId",memberBean.getMemberId());
                    intent.putExtra("headPic",memberBean.getHeadPic());
                    intent.putExtra("nickName",memberBean.getNickName());
                    intent.putExtra("account",memberBean.getAccount());
                    intent.putExtra("isAdmin",memberBean.isAdmin());
                    intent.putExtra("isHomeAdmin",isAdmin);
                    if(phoneNum.equals(memberBean.getAccount())){
                        intent.putExtra("isSelf",true);
                    }else {
                        intent.putExtra("isSelf",false);
                    }
                    startActivity(intent);
                }
            });
            // Without a head picture the row keeps the layout's default image.
            if(!TextUtils.isEmpty(memberBean.getHeadPic())){
                Glide.with(this).load(memberBean.getHeadPic())
                        .centerCrop()
                        .apply(RequestOptions.circleCropTransform())
                        .into(photoImage);
            }

            nameText.setText(memberBean.getNickName());

            accountText.setText(memberBean.getAccount());
            // Only admins get a status label; other rows get an empty string.
            if(memberBean.isAdmin()){
                statusText.setText(getString(R.string.homemanagement_setting_admin));
            }else {
                statusText.setText("");
            }
            memberContainer.addView(view);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK&&requestCode==14){
            // A zero latitude or longitude from the map counts as no value, so the previous
            // coordinate is kept.
            if(data.getDoubleExtra("lat",0) != 0){
                lat = data.getDoubleExtra("lat",0);
            }
            if(data.getDoubleExtra("lon",0) != 0){
                lon = data.getDoubleExtra("lon",0);
            }
            if(data.getStringExtra("geoName") != null){
                geoName = data.getStringExtra("geoName");
                textGeoName.setText(geoName);
            }
            // The home is saved again under its current name so the new location reaches the
            // server through the same update call used for renaming.
            homeRename(name);
        }
    }

    private void homeRename(String newName){
        // Location is copied at call time so the success callback stores exactly what was sent,
        // even if the fields change while the request is in flight.
        final double sentLon = lon;
        final double sentLat = lat;
        final String sentGeoName = geoName;
        TuyaHomeSdk.newHomeInstance(homeId).updateHome(newName,sentLon,sentLat,sentGeoName, new IResultCallback() {
            @Override
            public void onSuccess() {
                HomeManageSettingActivity.this.name = newName;
                textRoomName.setText(newName);
                lon = sentLon;
                lat = sentLat;
                geoName = sentGeoName;
                textGeoName.setText(sentGeoName);
            }

            // On failure nothing is reverted; a geoName already shown by onActivityResult stays on
            // screen.
            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        });

    }

    private void removeFamily(){
            // Admins dismiss the whole home; others remove only their own membership through
            // memberId. Both paths close this screen on success, but only a dismiss failure is
            // shown to the user.
            if(isAdmin){
                TuyaHomeSdk.newHomeInstance(homeId).dismissHome(new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        HomeManageSettingActivity.this.finish();

                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Toast.makeText(HomeManageSettingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                TuyaHomeSdk.getMemberInstance().removeMember(memberId, new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        HomeManageSettingActivity.this.finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {

                    }
                });
            }
    }

    private void showRemoveFamilyDialog(String notice){
        final Dialog dialog = new Dialog(HomeManageSettingActivity.this,R.style.NormalDialog);
        dialog.setContentView(View.inflate(this,R.layout.dialog_remove_family,null));
        Window window = dialog.getWindow();
        // Anchored at the bottom with a slide animation style and stretched to full width by the
        // layout call below.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.tv_remove_family_notice);
        textView.setText(notice);
        dialog.findViewById(R.id.remove_family_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request starts; the screen itself stays open until
                // removeFamily's callback finishes it.
                dialog.dismiss();
                removeFamily();
            }
        });
        dialog.findViewById(R.id.remove_family_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Both buttons only close the dialog; no admin change is made from here.
     */
    private void showSetOtherAdminDialog(){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this,R.layout.dialog_set_other_admin,null));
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
                dialog.dismiss();
            }
        });
    }

    private void showRenameDialog(){
        Dialog dialog = new Dialog(HomeManageSettingActivity.this);
        dialog.setContentView(View.inflate(this,R.layout.dialog_home_change_name,null));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        EditText editText = (EditText) dialog.findViewById(R.id.home_rename_edittext);
        editText.requestFocus();
        // Prefilled with the current name, with the cursor placed at the end.
        editText.setText(name);
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.home_rename_cancel).setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View view) {
                 dialog.dismiss();
            }
         });
        dialog.findViewById(R.id.home_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is sent as entered, together with the current location. The title
                // changes only when homeRename succeeds.
                homeRename(editText.getText().toString());
                dialog.dismiss();
            }
        });
    }

    /**
     * Only permission[0] is checked, and onClick passes coarse location first, so if coarse is
     * already granted the map opens without asking for fine. Below Android 6.0 there are no
     * runtime permissions, so the map opens at once.
     */
    private void requestPermission( String[] permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(permission[0]) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is matched in onRequestPermissionsResult.
                requestPermissions(permission,1);
            } else {
                //map
                Intent intentMap = new Intent(HomeManageSettingActivity.this, MapActivity.class);
                intentMap.putExtra("lat",lat);
                intentMap.putExtra("lon",lon);
                startActivityForResult(intentMap,14);
            }
        } else {
            //enter map
            Intent intentMap = new Intent(HomeManageSettingActivity.this, MapActivity.class);
            intentMap.putExtra("lat",lat);
            intentMap.putExtra("lon",lon);
            startActivityForResult(intentMap,14);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first result is checked, so with the coarse-first order from onClick,
            // granting coarse location alone opens the map. A denial does nothing.
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intentMap = new Intent(HomeManageSettingActivity.this, MapActivity.class);
                intentMap.putExtra("lat", lat);
                intentMap.putExtra("lon", lon);
                startActivityForResult(intentMap, 14);
            }
        }
    }
}
