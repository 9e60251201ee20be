/*
 * Lets the user choose which room of a home a device belongs to. initData reads the homeId, devId
 * and roomId extras and builds one row per cached room of that home, pre-checking the row whose id
 * matches roomId. A click handler keeps at most one row checked. save then either moves the device
 * to the newly checked room or removes it from its current room, closing the screen on success and
 * showing the SDK's error text otherwise.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.device.wifi.common.adapter.DeviceLocationAdapter;
import com.valbenia.smartpro.device.wifi.common.bean.DeviceLocationBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

public class DeviceLocationActivity extends BaseActivity {

    private ListView locListView;

    /**
     * The adapter is built over this same list, so rows are changed in place and then
     * notifyDataSetChanged redraws them.
     */
    private List<DeviceLocationBean> beans = new ArrayList<>();

    private DeviceLocationAdapter adapter;

    private long homeId;
    private String devId;
    /**
     * The room the device is in when the screen opens. It is 0 when the caller sent no roomId
     * extra, and then only a room with id 0 would start checked.
     */
    private long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location);
        initViews();
        initData();
    }

    private void initViews() {
        locListView = findViewById(R.id.device_location_list);
    }

    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        roomId = getIntent().getLongExtra("roomId", 0);
        // Room order here decides row order, and the row position is what the click handler
        // receives.
        List<RoomBean> homeRoomList = TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId);
        // Rows whose id equals roomId start checked. Example: rooms 11, 12 and 13 with roomId 12
        // give the checks false, true, false.
        for (int i = 0; i < homeRoomList.size(); i++) {
            if (homeRoomList.get(i).getRoomId() == roomId) {
                beans.add(new DeviceLocationBean(homeRoomList.get(i).getRoomId(), homeRoomList.get(i).getName(), true));
            } else {
                beans.add(new DeviceLocationBean(homeRoomList.get(i).getRoomId(), homeRoomList.get(i).getName(), false));
            }
        }
        adapter = new DeviceLocationAdapter(this, beans);
        locListView.setAdapter(adapter);
        locListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicking a row toggles that row and unchecks every other row. Clicking the
                // already checked row therefore leaves none checked, which save then handles as
                // removing the device from its room.
                for (int j = 0; j < beans.size(); j++) {
                    if (j == i) {
                        beans.get(j).setCheck(!beans.get(j).isCheck());
                    } else {
                        beans.get(j).setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Rows are scanned in order and only the first checked row counts. That row decides whether
     * the screen closes at once, the device is added elsewhere, or it is removed.
     */
    public void save(View view) {
        boolean isCheck = false;
        long targetId = roomId;
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isCheck()) {
                if (beans.get(i).getId() == roomId) {
                    // The current room is still checked: the device stays where it is.
                    finish();
                    return;
                }
                // targetId now holds the target room. When no row is checked, the room passed in
                // (roomId) is used for removal.
                targetId = beans.get(i).getId();
                isCheck = true;
                break;
            }
        }
        // A newly selected room gets the device; otherwise it is removed from the current room
        if (isCheck) {
            // finish runs only in onSuccess, so a failed move leaves the screen open with the
            // user's choice still in place.
            TuyaHomeSdk.newRoomInstance(targetId).addDevice(devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(DeviceLocationActivity.this, error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    finish();
                }
            });
        } else {
            // This branch runs only when no row is checked, and it targets the room the screen was
            // opened with.
            TuyaHomeSdk.newRoomInstance(roomId).removeDevice(devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(DeviceLocationActivity.this, error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    finish();
                }
            });
        }
    }

}
