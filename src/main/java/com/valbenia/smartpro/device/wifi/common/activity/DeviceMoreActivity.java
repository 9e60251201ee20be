/*
 * Shows the settings page for one device and carries out its actions: rename, change room, share,
 * view info, remove, factory reset, or drop a device that was shared with the user. initViews
 * binds the views and click handlers once, in onCreate. initData runs on every onResume and
 * re-reads the home, device and room from the SDK's cached data, so changes made on the location
 * or share screens show up on return. A shared device gets a reduced layout with the sharer's name
 * and a removal action, and non-admins lose the admin-only controls. Each removal or reset goes
 * through a confirmation dialog and, on success, returns to WifiActivity.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.ActivityManager;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

public class DeviceMoreActivity extends BaseActivity {

    private LinearLayout commonLayout;
    private LinearLayout sharedLayout;

    private LinearLayout renameLayout;
    private LinearLayout locationLayout;
    private LinearLayout shareLayout;
    private TextView nameText;
    private TextView locationText;
    private TextView removeText;
    private TextView restoreText;
    private LinearLayout infoLayout;
    private TextView otherText;
    private ImageView locArrow;

    private TextView shareNameText;
    private TextView removeShareText;

    private String devId;
    private long homeId;
    /**
     * It starts true and keeps its previous value when no home bean is found for homeId.
     */
    private boolean isAdmin = true;

    private DeviceBean deviceBean;
    /**
     * Set in initData only for devices that are not shared, and null when the device has no room.
     * The location click handler then sends no roomId extra.
     */
    private RoomBean roomBean;
    /**
     * The device handle that rename, remove and restore act on. It is recreated on every onResume
     * because initData runs there.
     */
    private ITuyaDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_more);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate lets the name, room and permissions update after
        // returning from DeviceLocationActivity or DeviceSharedActivity.
        initData();
    }

    private void initViews() {
        commonLayout = findViewById(R.id.ll_common_layout);
        sharedLayout = findViewById(R.id.ll_share_layout);

        renameLayout = findViewById(R.id.common_name_layout);
        locationLayout = findViewById(R.id.common_location_layout);
        shareLayout = findViewById(R.id.common_share_layout);
        nameText = findViewById(R.id.common_device_name);
        locationText = findViewById(R.id.common_location_name);
        removeText = findViewById(R.id.common_device_remove);
        restoreText = findViewById(R.id.common_device_restore);
        infoLayout = findViewById(R.id.common_information_layout);
        otherText = findViewById(R.id.common_other_title);

        shareNameText = findViewById(R.id.common_share_name);
        removeShareText = findViewById(R.id.common_share_remove);

        locArrow = findViewById(R.id.iv_common_location_arrow);

        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home and device ids are passed so the location screen can list this home's
                // rooms and move this device.
                Intent intent = new Intent(DeviceMoreActivity.this, DeviceLocationActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("devId", devId);
                // The current room is passed so that screen can pre-check it. Without roomBean the
                // extra is absent, and that screen falls back to 0.
                if (roomBean != null) {
                    intent.putExtra("roomId", roomBean.getRoomId());
                }
                startActivity(intent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceMoreActivity.this, DeviceSharedActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("devId", devId);
                startActivity(intent);
            }
        });

        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveDialog();
            }
        });

        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRestoreDialog();
            }
        });

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceMoreActivity.this, DeviceInfoActivity.class);
                intent.putExtra("devId", devId);
                startActivity(intent);
            }
        });

        removeShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveSharedDialog();
            }
        });
    }

    private void initData() {
        // homeId is 0 when the extra is missing. Further down, that disables room selection.
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        HomeBean homeBean = TuyaHomeSdk.getDataInstance().getHomeBean(homeId);
        if (homeBean != null) {
            isAdmin = homeBean.isAdmin();
        }
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);

        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        // When the device is not in the cache, the method returns before any view changes, so both
        // layouts keep the visibility they already had.
        if (deviceBean == null) {
            return;
        }
        if (deviceBean.getIsShare()) {
            commonLayout.setVisibility(View.GONE);
            sharedLayout.setVisibility(View.VISIBLE);
            // The sharer's name arrives asynchronously and fills the label only on success. An
            // error is ignored, so the label keeps its earlier text.
            TuyaHomeSdk.getDeviceShareInstance().queryShareDevFromInfo(devId, new ITuyaResultCallback<SharedUserInfoBean>() {
                @Override
                public void onSuccess(SharedUserInfoBean result) {
                    shareNameText.setText(result.getRemarkName());
                }

                @Override
                public void onError(String code, String error) {

                }
            });
        } else {
            commonLayout.setVisibility(View.VISIBLE);
            sharedLayout.setVisibility(View.GONE);
            // Admins get an active location row plus the remove, restore, "other" and share
            // entries. Everyone else has these hidden, and the location row is made unclickable
            // with its arrow left invisible but still taking space.
            if (isAdmin) {
                locArrow.setVisibility(View.VISIBLE);
                locationLayout.setClickable(true);

                removeText.setVisibility(View.VISIBLE);
                restoreText.setVisibility(View.VISIBLE);
                otherText.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
            } else {
                locArrow.setVisibility(View.INVISIBLE);
                locationLayout.setClickable(false);

                removeText.setVisibility(View.GONE);
                restoreText.setVisibility(View.GONE);
                otherText.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
            }
            // Concatenating with "" means a null name is shown as the text "null" instead of
            // passing null to setText.
            nameText.setText(deviceBean.getName() + "");
            roomBean = TuyaHomeSdk.getDataInstance().getDeviceRoomBean(devId);
            if (roomBean != null) {
                // An empty room name leaves the label unchanged rather than clearing it. Only a
                // missing room clears it.
                if (!TextUtils.isEmpty(roomBean.getName())) {
                    locationText.setText(roomBean.getName());
                }
            } else {
                locationText.setText("");
            }
            // This runs after the admin branch and overrides its location settings. homeId 0 or a
            // non-admin user disables room selection; otherwise it is enabled.
            if (homeId == 0 || !isAdmin) {
                locArrow.setVisibility(View.INVISIBLE);
                locationLayout.setClickable(false);
            } else {
                locArrow.setVisibility(View.VISIBLE);
                locationLayout.setClickable(true);
            }
        }

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * The name label changes only after the SDK reports success. The name is sent exactly as
     * typed, including any spaces around it, because only the emptiness check uses the trimmed
     * value.
     */
    private void rename(String name) {
        mDevice.renameDevice(name, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(DeviceMoreActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                nameText.setText(name);
            }
        });
    }

    /**
     * On failure the SDK's error text is not shown; the same fixed message appears for every
     * error.
     */
    private void remove() {
        mDevice.removeDevice(new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                Toast.makeText(DeviceMoreActivity.this, "No permissions", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                // WifiActivity is started first, then every other activity is finished through the
                // app's ActivityManager, so this device's screens leave the back stack.
                Intent intent = new Intent(DeviceMoreActivity.this, WifiActivity.class);
                startActivity(intent);
                ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
            }
        });
    }

    /**
     * This runs the device factory reset. Success and failure are handled the same way as in
     * remove.
     */
    private void restore() {
        mDevice.resetFactory(new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                Toast.makeText(DeviceMoreActivity.this, "No permissions", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                Intent intent = new Intent(DeviceMoreActivity.this, WifiActivity.class);
                startActivity(intent);
                ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
            }
        });
    }

    /**
     * This drops a device that another account shared with this user, using the SDK's share
     * instance rather than mDevice. On failure the SDK's error text is shown.
     */
    private void removeShared() {
        TuyaHomeSdk.getDeviceShareInstance().removeReceivedDevShare(devId, new IResultCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(DeviceMoreActivity.this, WifiActivity.class);
                startActivity(intent);
                ActivityManager.getAppManager().finishAllActivityExcept(WifiActivity.class);
            }

            @Override
            public void onError(String code, String error) {
                Toast.makeText(DeviceMoreActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The edit field is prefilled with the current name and the cursor is placed at its end. A
     * blank or whitespace-only name shows a toast and keeps the dialog open. Otherwise the dialog
     * closes before the asynchronous rename starts.
     */
    private void showRenameDialog() {
        Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_room_change_name, null);
        dialog.setContentView(dialogView);
        // Once the content is set, the window is stretched to the screen width, with its height
        // fitting the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        EditText nameEdit = dialog.findViewById(R.id.room_rename_edittext);
        nameEdit.setText(nameText.getText());
        nameEdit.setSelection(nameEdit.getText().length());
        dialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name.trim())) {
                    Toast.makeText(DeviceMoreActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    rename(name);
                }
            }
        });
    }

    /**
     * The dialog uses the remove-device layout with its default notice text. Confirm closes it and
     * starts remove.
     */
    private void showRemoveDialog() {
        Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                remove();
            }
        });
    }

    /**
     * This reuses the remove-device layout but replaces its notice with the restore warning, so
     * the shared cancel and confirm ids still work.
     */
    private void showRestoreDialog() {
        Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView noticeView = dialog.findViewById(R.id.remove_device_notice);
        noticeView.setText(getString(R.string.common_device_restore_notice));
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                restore();
            }
        });
    }

    /**
     * This also keeps the remove-device layout's default notice. Confirm closes the dialog and
     * starts removeShared.
     */
    private void showRemoveSharedDialog() {
        Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                removeShared();
            }
        });
    }

}
