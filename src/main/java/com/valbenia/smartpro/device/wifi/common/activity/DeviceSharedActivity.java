/*
 * Lists the accounts that one device is shared with. The user can remove a share here, and the
 * screen links to adding a share and to home settings. onCreate reads the device id and home id
 * from the intent, wires the edit toggle and the clickable settings link, and builds a ListView
 * adapter backed by sharedUserInfoBeans. onResume reloads that list from the home SDK's
 * device-share service each time the screen comes forward. The isEdit flag is shared by the toggle
 * and the adapter: each row reads it when drawn to decide whether its delete label shows.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.personal.home_management.activity.HomeManageSettingActivity;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

public class DeviceSharedActivity extends BaseActivity {
    private String devId;
    private TextView titleText;
    private TextView editText;
    /**
     * Backing list for the adapter. It is changed in place with clear, addAll and remove rather
     * than replaced, because the adapter's methods read this field directly.
     */
    private List<SharedUserInfoBean> sharedUserInfoBeans=new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Starts true, so delete labels are visible on the first draw. Each tap on editText flips this
     * flag and the label text together.
     */
    private boolean isEdit=true;
    private long homeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_shared);
        devId=getIntent().getStringExtra("devId");
        // Falls back to 0 when the launching intent carries no homeId. The value is only passed on
        // to the two screens opened from here.
        homeId=getIntent().getLongExtra("homeId",0);
        titleText=findViewById(R.id.tv_user_title);
        editText=findViewById(R.id.tv_share_edit);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit){
                    isEdit=false;
                    editText.setText(getString(R.string.normal_edit));
                }else {
                    isEdit=true;
                    editText.setText(getString(R.string.normal_done));
                }
                // Rows read isEdit only inside getView, so a redraw is needed before rows already
                // on screen pick up the new visibility.
                adapter.notifyDataSetChanged();
            }
        });
        TextView noticeTv=findViewById(R.id.tv_notice);
        SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder();
        // The text is the notice followed directly by the settings title, and the span below is
        // placed using the lengths of those two strings.
        spannableStringBuilder.append(getString(R.string.device_home_device_share_notice)+getString(R.string.homemanagement_setting_title));
        ClickableSpan clickableSpan=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(DeviceSharedActivity.this, HomeManageSettingActivity.class);
                intent.putExtra("homeId",homeId);
                // The contact passed on is the mobile number, or the email when the mobile is
                // empty. With no logged-in user the phoneNum extra is left out entirely.
                User user=TuyaHomeSdk.getUserInstance().getUser();
                if (user!=null){
                    String phoneNumber=user.getMobile();
                    if (TextUtils.isEmpty(phoneNumber)){
                        phoneNumber=user.getEmail();
                    }
                    intent.putExtra("phoneNum",phoneNumber);
                }
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the color is set and super is not called, so the link text is drawn without
                // an underline.
                ds.setColor(getResources().getColor(R.color.personalBlueColor));
            }
        };
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan.
        noticeTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The clickable range starts where the notice ends and runs to the full length, so only
        // the settings title responds. For a 10-character notice and a 6-character title, the span
        // covers 10 to 16.
        spannableStringBuilder.setSpan(clickableSpan,getString(R.string.device_home_device_share_notice).length(),(getString(R.string.device_home_device_share_notice)+getString(R.string.homemanagement_setting_title)).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeTv.setText(spannableStringBuilder);
        // A highlight color of 0 is fully transparent, so pressing the link shows no background
        // flash.
        noticeTv.setHighlightColor(0);


        TextView addTv=findViewById(R.id.tv_add_share);
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DeviceSharedActivity.this, AddShareActivity.class);
                intent.putExtra("homeId",homeId);
                intent.putExtra("devId",devId);
                startActivity(intent);
            }
        });
        ListView listView=findViewById(R.id.share_list);
        ShareEmptyView emptyView=new ShareEmptyView(this);
        ((ViewGroup)listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        adapter=new BaseAdapter() {
            @Override
            public int getCount() {
                return sharedUserInfoBeans.size();
            }

            @Override
            public Object getItem(int position) {
                return sharedUserInfoBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and filled from the entry at position.
                View view=LayoutInflater.from(DeviceSharedActivity.this).inflate(R.layout.item_device_shared_user,null);
                ImageView imageView=view.findViewById(R.id.iv_photo);
                TextView nameTv=view.findViewById(R.id.tv_name);
                TextView accountTv=view.findViewById(R.id.tv_account);
                TextView deleteTv=view.findViewById(R.id.tv_delete);
                Glide.with(DeviceSharedActivity.this).load(sharedUserInfoBeans.get(position).getIconUrl()).centerCrop().apply(RequestOptions.circleCropTransform()).into(imageView);
                nameTv.setText(sharedUserInfoBeans.get(position).getRemarkName());
                accountTv.setText(sharedUserInfoBeans.get(position).getUserName());
                if (isEdit){
                    deleteTv.setVisibility(View.VISIBLE);
                }else {
                    deleteTv.setVisibility(View.INVISIBLE);
                }
                deleteTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Revokes this device's share for the row's member. Here position is the
                        // row index captured when the row was drawn.
                        TuyaHomeSdk.getDeviceShareInstance().disableDevShare(devId, sharedUserInfoBeans.get(position).getMemeberId(), new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(DeviceSharedActivity.this, error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess() {
                                // On success the entry at that index is dropped locally instead of
                                // fetching the list again, and the title is hidden once the list
                                // is empty.
                                sharedUserInfoBeans.remove(position);
                                adapter.notifyDataSetChanged();
                                if (sharedUserInfoBeans.size()==0){
                                    titleText.setVisibility(View.GONE);

                                }else {
                                    titleText.setVisibility(View.VISIBLE);

                                }
                            }
                        });
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so shares added in AddShareActivity appear on return. An empty
        // result hides the title, and the list contents are replaced rather than appended.
        TuyaHomeSdk.getDeviceShareInstance().queryDevShareUserList(devId, new ITuyaResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess(List<SharedUserInfoBean> results) {
                if (results.size()==0){
                    titleText.setVisibility(View.GONE);

                }else {
                    titleText.setVisibility(View.VISIBLE);

                }
                sharedUserInfoBeans.clear();
                sharedUserInfoBeans.addAll(results);
                adapter.notifyDataSetChanged();
            }
        });


    }

    public void goBack(View view) {
        finish();
    }
}
