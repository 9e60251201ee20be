/*
 * Shows and edits the settings of one home through the home SDK. On each resume it loads the
 * home's details and then its member list, sets which rows are usable from the current user's
 * role, and rebuilds the member rows. Rows open flows for rename, rooms, map location, adding
 * members, ownership transfer and removing or leaving the home. Both the rename and location flows
 * end in homeRename, which always sends the name and the location together. The fields name, lon,
 * lat, geoName, role, memberBeans and memberId are filled by initData and initMemberList and read
 * later by the click handlers, so those handlers depend on a finished load.
 */
package com.valbenia.smartpro.personal.home_management.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeMember;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.MemberWrapperBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

public class HomeManageSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView textRoomName, textRoomNum, textGeoName;
    private ImageView nameArrowImage, roomArrowImage, locationArrowImage;
    private RelativeLayout nameLayout, roomLayout, locationLayout, addLayout, ownerLayout;
    private TextView textRemove;
    private LinearLayout memberContainer;
    /**
     * Read from the "homeId" extra on every initData call, so it is 0 when the extra is missing.
     */
    private long homeId;
    private List<MemberBean> memberBeans = new ArrayList<>();
    private String name;
    /**
     * Last known coordinates. They come from the home details or a map result, are passed to the
     * map screen, and are sent with every update.
     */
    private double lon, lat;
    private String geoName;
    /**
     * Account of the current user, taken from the "phoneNum" extra. Each member's account is
     * compared with it to find the user's own entry.
     */
    private String phoneNum;
    /**
     * Current user's role in this home, from the HomeBean. The code treats 0 as a plain member
     * with read-only rows and a leave action, 2 as the owner with remove and transfer actions, and
     * any other value as editable rows with the leave text.
     */
    private int role;
    /**
     * Member id of the entry whose account equals phoneNum, set in initMemberList. removeFamily
     * uses it when a non-owner leaves. If no entry matches, it keeps its earlier value.
     */
    private long memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_manage_setting);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate means returning from the room, add-member or
        // member screens shows fresh details and members.
        initData();
    }

    private void initView() {
        textRoomName = findViewById(R.id.home_setting_home_name);
        textRoomNum = findViewById(R.id.home_setting_room_sum);
        textGeoName = findViewById(R.id.home_setting_room_geaname);

        nameArrowImage = findViewById(R.id.home_setting_name_arrow);
        roomArrowImage = findViewById(R.id.home_setting_rooms_arrow);
        locationArrowImage = findViewById(R.id.home_setting_location_arrow);

        nameLayout = findViewById(R.id.home_setting_name_layout);
        roomLayout = findViewById(R.id.home_setting_rooms_layout);
        locationLayout = findViewById(R.id.home_setting_location_layout);
        addLayout = findViewById(R.id.home_management_add_member);
        ownerLayout = findViewById(R.id.home_management_change_owner);
        textRemove = findViewById(R.id.home_setting_home_remove);
        memberContainer = findViewById(R.id.members_container);

        nameLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        ownerLayout.setOnClickListener(this);
        textRemove.setOnClickListener(this);
    }

    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0);
        phoneNum = getIntent().getStringExtra("phoneNum");
        ITuyaHome iTuyaHome = TuyaHomeSdk.newHomeInstance(homeId);
        // The member list is queried only inside the detail success callback, so role is already
        // set when the member callback branches on it.
        iTuyaHome.getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {

                name = bean.getName();
                lon = bean.getLon();
                lat = bean.getLat();
                geoName = bean.getGeoName();
                textRoomName.setText(name);
                // The room count is shown with a unit string; for example, 3 rooms gives "3 "
                // followed by the unit text.
                textRoomNum.setText(bean.getRooms().size() + " " + getString(R.string.homemanagement_setting_room_unit));
                textGeoName.setText(geoName);
                role = bean.getRole();
                ITuyaHomeMember homeMember = TuyaHomeSdk.getMemberInstance();
                homeMember.queryMemberList(homeId, new ITuyaGetMemberListCallback() {
                    @Override
                    public void onSuccess(List<MemberBean> members) {
                        // Role 0 hides every edit affordance and turns the bottom action into
                        // leaving. Other roles get editable rows, and only role 2 also gets the
                        // remove-home text and the transfer row.
                        if (role == 0) {
                            addLayout.setVisibility(View.GONE);
                            nameArrowImage.setVisibility(View.GONE);
                            roomArrowImage.setVisibility(View.GONE);
                            locationArrowImage.setVisibility(View.GONE);
                            nameLayout.setClickable(false);
                            roomLayout.setClickable(false);
                            locationLayout.setClickable(false);
                            textRemove.setText(getString(R.string.homemanagement_leaving_family));
                            ownerLayout.setVisibility(View.GONE);
                        } else {
                            addLayout.setVisibility(View.VISIBLE);
                            nameArrowImage.setVisibility(View.VISIBLE);
                            roomArrowImage.setVisibility(View.VISIBLE);
                            locationArrowImage.setVisibility(View.VISIBLE);
                            nameLayout.setClickable(true);
                            roomLayout.setClickable(true);
                            locationLayout.setClickable(true);
                            if (role == 2) {
                                textRemove.setText(getString(R.string.homemanagement_remove_family));
                                ownerLayout.setVisibility(View.VISIBLE);
                            } else {
                                textRemove.setText(getString(R.string.homemanagement_leaving_family));
                                ownerLayout.setVisibility(View.GONE);
                            }
                        }
                        // With a single member nobody else can receive ownership, so the transfer
                        // row is hidden even for the owner.
                        if (members.size() == 1) {
                            ownerLayout.setVisibility(View.GONE);
                        }
                        // The list reference is replaced, not merged, and initMemberList rebuilds
                        // every row from it.
                        memberBeans = members;
                        initMemberList();
                    }

                    @Override
                    public void onError(String s, String s1) {

                    }
                });
            }

            @Override
            public void onError(String s, String s1) {
                // The second error argument, the message, is shown. When details fail, the member
                // list is not queried.
                Toast.makeText(HomeManageSettingActivity.this, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The name, rooms and location rows are set not
        // clickable for role 0 in initData, and addLayout and ownerLayout are hidden in some
        // cases.
        switch (v.getId()) {
            case R.id.home_setting_name_layout:
                showRenameDialog();
                break;
            case R.id.home_setting_rooms_layout:
                Intent intent = new Intent(this, RoomManageActivity.class);
                intent.putExtra("homeId", homeId);
                startActivity(intent);
                break;
            case R.id.home_setting_location_layout:
                // The map opens directly only when both location permissions are granted. Its
                // result returns to onActivityResult under SELECT_LOCATION.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent mapIntent = new Intent(this, MapActivity.class);
                    mapIntent.putExtra("lat", lat);
                    mapIntent.putExtra("lon", lon);
                    startActivityForResult(mapIntent, RequestCode.SELECT_LOCATION);
                } else {
                    // Coarse location comes first because requestPermission checks only the first
                    // entry of the array.
                    requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                }
                break;
            case R.id.home_management_add_member:
                Intent addIntent = new Intent(this, HomeAddMemberActivity.class);
                addIntent.putExtra("homeId", homeId);
                // The current user's role is passed here, not the role of any member.
                addIntent.putExtra("role", role);
                startActivity(addIntent);
                break;
            case R.id.home_management_change_owner:
                showTransferDialog();
                break;
            case R.id.home_setting_home_remove:
                showRemoveFamilyDialog();
                break;
            default:
                break;
        }
    }

    @SuppressLint("WrongConstant")
    private void initMemberList() {
        // Old rows are cleared first so that repeated resumes don't add the members twice.
        memberContainer.removeAllViews();
        for (int i = 0; i < memberBeans.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_memebr_list, null);
            RelativeLayout layout = view.findViewById(R.id.home_setting_member_layout);
            ImageView memberPhoto = view.findViewById(R.id.home_setting_member_photo);
            TextView memberName = view.findViewById(R.id.settings_member_name);
            TextView memberPhone = view.findViewById(R.id.settings_member_phone);
            TextView status = view.findViewById(R.id.home_setting_member_status);

            final MemberBean memberBean = memberBeans.get(i);

            // If several entries match, the last one sets memberId. If none match, memberId is
            // left unchanged.
            if (phoneNum.equals(memberBean.getAccount())) {
                memberId = memberBean.getMemberId();
            }
            // The final memberBean captured for each row makes its click open that member's
            // settings. In the extras, "role" is the member's role and "HomeRole" is the viewer's
            // role.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeManageSettingActivity.this, HomeMemberSettingActivity.class);
                    intent.putExtra("memberId", memberBean.getMemberId());
                    intent.putExtra("headPic", memberBean.getHeadPic());
                    intent.putExtra("nickName", memberBean.getNickName());
                    intent.putExtra("account", memberBean.getAccount());
                    intent.putExtra("role", memberBean.getRole());
                    intent.putExtra("HomeRole", role);
                    if (phoneNum.equals(memberBean.getAccount())) {
                        intent.putExtra("isSelf", true);
                    } else intent.putExtra("isSelf", false);
                    startActivity(intent);
                }
            });
            // The avatar is loaded only for a non-empty URL and while CommonUtils.isDestroy
            // reports false. Otherwise the layout's own image stays.
            if (!TextUtils.isEmpty(memberBean.getHeadPic())) {
                if (!CommonUtils.isDestroy(HomeManageSettingActivity.this)) {
                    Glide.with(HomeManageSettingActivity.this).load(memberBean.getHeadPic()).centerCrop().apply(RequestOptions
                            .circleCropTransform()).into(memberPhoto);
                }
            }
            memberName.setText(memberBean.getNickName());
            memberPhone.setText(memberBean.getAccount());
            // Role 2 is labelled owner, role 1 admin, and role 0 gets an empty label. Any other
            // value leaves the layout's text as it is.
            if (memberBean.getRole() == 2) {
                status.setText(getString(R.string.homemanagement_setting_owner));
            } else if (memberBean.getRole() == 1) {
                status.setText(getString(R.string.homemanagement_setting_admin));
            } else if (memberBean.getRole() == 0) {
                status.setText("");
            }
            memberContainer.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code SELECT_LOCATION is the map pick started from the location row,
        // requestPermission and onRequestPermissionsResult.
        if (resultCode == RESULT_OK && requestCode == RequestCode.SELECT_LOCATION) {
            // A returned 0 counts as absent, so in that case lat and lon keep their previous
            // values. Reading the extras with a default of 0 gives the same result when the extra
            // is missing.
            if (data.getDoubleExtra("lat", 0) != 0) {
                lat = data.getDoubleExtra("lat", 0);
            }
            if (data.getDoubleExtra("lon", 0) != 0) {
                lon = data.getDoubleExtra("lon", 0);
            }
            // The place name is shown at once, before the server confirms the update.
            if (data.getStringExtra("geoName") != null) {
                geoName = data.getStringExtra("geoName");
                textGeoName.setText(geoName);
            }
            // The location is saved with the unchanged current name, because the update call
            // always carries name and location together.
            homeRename(name);
        }
    }

    /**
     * Sends the given name with the current lon, lat and geoName fields, so those fields must hold
     * the wanted location before the call. The local name and title change only on success, and
     * the sent location is set again then, in case a reload answered first with the old one.
     */
    private void homeRename(final String newName) {
        // Copies taken before the async call. For example, if lat 48.1 was sent and a reload sets
        // the field to 47.0 before the reply arrives, success puts 48.1 back.
        final double sentLon = lon;
        final double sentLat = lat;
        final String sentGeoName = geoName;
        ITuyaHome iTuyaHome = TuyaHomeSdk.newHomeInstance(homeId);
        iTuyaHome.updateHome(newName, sentLon, sentLat, sentGeoName, new IResultCallback() {
            @Override
            public void onSuccess() {
                name = newName;
                textRoomName.setText(name);
                lon = sentLon;
                lat = sentLat;
                geoName = sentGeoName;
                textGeoName.setText(geoName);
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(HomeManageSettingActivity.this, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void removeFamily() {
        // The owner dismisses the whole home. Anyone else removes the member entry found in
        // initMemberList, which is the user's own membership. Success closes the screen, and
        // failure shows the message.
        if (role == 2) {
            ITuyaHome iTuyaHome = TuyaHomeSdk.newHomeInstance(homeId);
            iTuyaHome.dismissHome(new IResultCallback() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onError(String s, String s1) {
                    Toast.makeText(HomeManageSettingActivity.this, s1, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ITuyaHomeMember homeMember = TuyaHomeSdk.getMemberInstance();
            homeMember.removeMember(memberId, new IResultCallback() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onError(String s, String s1) {
                    Toast.makeText(HomeManageSettingActivity.this, s1, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Copies the chosen member's identity fields into a wrapper with role 2. On success, initData
     * reloads the screen so the user's new role and the rows reflect the transfer.
     */
    private void transferOwner(MemberBean bean) {
        MemberWrapperBean.Builder builder = new MemberWrapperBean.Builder();
        builder.setAccount(bean.getAccount());
        builder.setUid(bean.getUid());
        builder.setMemberId(bean.getMemberId());
        builder.setHomeId(bean.getHomeId());
        builder.setRole(2);

        ITuyaHomeMember homeMember = TuyaHomeSdk.getMemberInstance();
        homeMember.updateMember(builder.build(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(HomeManageSettingActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                initData();
            }
        });
    }

    private void showRemoveFamilyDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_remove_family, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width sheet at the bottom
        // whose height fits its content.
        window.setLayout(-1, -2);
        dialog.show();
        TextView textView = dialog.findViewById(R.id.tv_remove_family_notice);
        // The notice text depends on the role: the owner sees the remove text and everyone else
        // sees the second text.
        if (role == 2) {
            textView.setText(getString(R.string.homemanagement_setting_remove_content));
        } else {
            textView.setText(getString(R.string.homemanagement_setting_remove_content2));
        }
        dialog.findViewById(R.id.remove_family_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the async removal starts, so the later finish or error
                // toast appears without it.
                dialog.dismiss();
                removeFamily();
            }
        });
        dialog.findViewById(R.id.remove_family_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showTransferDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_transfer_home_owner, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(-1, -2);

        // The height is set to half the screen, which replaces the wrap-content height set above.
        // For example, a 1920 px tall display gives 960 px.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int hight = metrics.heightPixels;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = (int) (hight * 0.5);
        window.setAttributes(lp);

        // Every member except the current account is a candidate, so the owner can't pick
        // themselves.
        final List<MemberBean> transferList = new ArrayList<>();
        for (int i = 0; i < memberBeans.size(); i++) {
            if (!memberBeans.get(i).getAccount().equals(phoneNum)) {
                transferList.add(memberBeans.get(i));
            }
        }
        ListView listView = dialog.findViewById(R.id.member_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return transferList.size();
            }

            @Override
            public Object getItem(int position) {
                return transferList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The list position doubles as the item id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on each call, and convertView is not reused.
                View view = LayoutInflater.from(HomeManageSettingActivity.this).inflate(R.layout.item_transfer_member, null);
                ImageView photo = view.findViewById(R.id.transfer_member_photo);
                TextView name = view.findViewById(R.id.transfer_member_name);
                TextView phone = view.findViewById(R.id.transfer_member_phone);
                // Unlike initMemberList, the image is requested here without checking for an empty
                // URL.
                Glide.with(HomeManageSettingActivity.this).load(transferList.get(position).getHeadPic()).centerCrop().apply(RequestOptions
                        .circleCropTransform()).into(photo);
                name.setText(transferList.get(position).getNickName());
                phone.setText(transferList.get(position).getAccount());
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a member closes the list and opens a confirmation naming that member.
                // Nothing is sent until it is confirmed.
                dialog.dismiss();
                showTransferNoticeDialog(transferList.get(position));
            }
        });
        dialog.show();
    }


    private void showTransferNoticeDialog(MemberBean memberBean) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_transfer_home_notice, null);
        dialog.setContentView(view);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is set to 80% of the screen; for example, 1080 px wide gives 864 px.
        lp.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(lp);

        dialog.show();

        TextView textContent = dialog.findViewById(R.id.transfer_notice_content);
        // The message is built as notice1 followed by the nickname in double quotes and then
        // notice2.
        String content = getString(R.string.homemanagement_transfer_notice1) +
                "\"" + memberBean.getNickName() + "\"" + getString(R.string.homemanagement_transfer_notice2);
        textContent.setText(content);

        dialog.findViewById(R.id.transfer_notice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.transfer_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                transferOwner(memberBean);
            }
        });
    }

    private void showRenameDialog() {
        // This dialog uses the default style and no bottom animation, unlike the other dialogs.
        final Dialog dialog = new Dialog(this);
        final View view = View.inflate(this, R.layout.dialog_home_change_name, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setLayout(-1, -2);

        dialog.show();

        final EditText editText = dialog.findViewById(R.id.home_rename_edittext);
        editText.requestFocus();
        // The field is prefilled with the current name, and the cursor is placed at its end.
        editText.setText(name);
        editText.setSelection(editText.getText().length());

        dialog.findViewById(R.id.home_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.home_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is sent as it stands, with the current location fields. The
                // dialog closes without waiting for the result.
                homeRename(editText.getText().toString());
                dialog.dismiss();
            }
        });
    }

    /**
     * Only permissions[0] is checked. Below API 23 there are no runtime permissions, so the map
     * opens straight away.
     */
    private void requestPermission(final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断当前Activity是否已经获得了该权限
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                //进行权限请求
                requestPermissions(permissions, RequestCode.RQEUEST_LOCATION_PERMISSION);
            } else {
                // When the first permission is already granted, no request is made and the map
                // opens with the current coordinates.
                Intent mapIntent = new Intent(this, MapActivity.class);
                mapIntent.putExtra("lat", lat);
                mapIntent.putExtra("lon", lon);
                startActivityForResult(mapIntent, RequestCode.SELECT_LOCATION);
            }
        } else {
            Intent mapIntent = new Intent(this, MapActivity.class);
            mapIntent.putExtra("lat", lat);
            mapIntent.putExtra("lon", lon);
            startActivityForResult(mapIntent, RequestCode.SELECT_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // RQEUEST_LOCATION_PERMISSION is the request code used in requestPermission.
        if (requestCode == RequestCode.RQEUEST_LOCATION_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first result, coarse location in the array from onClick, is checked. A
                // denial or an empty result opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent mapIntent = new Intent(this, MapActivity.class);
                    mapIntent.putExtra("lat", lat);
                    mapIntent.putExtra("lon", lon);
                    startActivityForResult(mapIntent, RequestCode.SELECT_LOCATION);
                }
            }
        }
    }
}
