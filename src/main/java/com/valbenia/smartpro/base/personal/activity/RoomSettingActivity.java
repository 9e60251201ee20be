/*
 * Edits which devices belong to one room, and their order, and renames the room; it reads the
 * "roomId", "homeId" and "roomName" extras. Once the home detail loads, a single drag list shows
 * the room's devices, a divider row, then the home's other devices. Add and remove clicks move a
 * row across the divider and its DeviceBean between roomDevice and homeDevice, while drags stay
 * above the divider. Saving compares roomDevice with the SDK's cached room list, then the Handler
 * sends the adds, then the removes, then the order, one request after another. The activity
 * finishes once the order is stored.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.personal.adapter.RoomAndHomeDeviceListAdapter;
import com.valbenia.smartpro.base.personal.bean.RoomAndHomeDeviceBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.DeviceAndGroupInRoomBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class RoomSettingActivity extends BaseActivity{

    private DragListView deviceList;
    /**
     * Devices the room should hold after saving. Stays null until getHomeDetail succeeds, and save
     * checks for that.
     */
    private List<DeviceBean> roomDevice;
    /**
     * Home devices outside this room, once initAdapterList has taken the room's devices out.
     */
    private List<DeviceBean> homeDevice;
    private RoomAndHomeDeviceListAdapter listAdapter;
    /**
     * Rows shown by the adapter, which holds this same list. The first roomDevice.size() entries
     * are room devices, and the divider sits at index roomDevice.size(); the click handlers keep
     * this layout, and initSaveData relies on it.
     */
    private List<Pair<Long, RoomAndHomeDeviceBean>> mItemArray = new ArrayList<>();
    private LinearLayout nameLayout;
    private TextView nameText;
    private long roomId;
    private String roomName;
    private long homeId;
    /**
     * Built by initSaveData and read by the Handler stages by index.
     */
    private List<DeviceBean> addList = new ArrayList<>();
    private List<DeviceBean> removeList = new ArrayList<>();
    private List<DeviceAndGroupInRoomBean> sortList = new ArrayList<>();
    private static final int ADD_DEVICE = 1;
    private static final int REMOVE_DEVICE = 2;
    private static final int SORT_DEVICE = 3;
    /**
     * Each message sends one SDK request, and its success callback posts the next message, so
     * requests go out one after another; arg1 is the index into addList or removeList. With two
     * adds and one remove the sequence is ADD 0, ADD 1, REMOVE 0, SORT. An onError shows its
     * message and ends the sequence; earlier steps stay applied and the screen stays open.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case ADD_DEVICE:
                    int add_pos = message.arg1;
                    TuyaHomeSdk.newRoomInstance(roomId).addDevice(addList.get(add_pos).getDevId(), new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            // After the last add the sequence moves to the removals, or straight
                            // to sorting when removeList is empty.
                            if (add_pos < addList.size() - 1){
                                Message msg = new Message();
                                msg.what = ADD_DEVICE;
                                msg.arg1 = add_pos + 1;
                                handler.sendMessage(msg);
                            } else {
                               if (removeList.size() == 0){
                                   handler.sendEmptyMessage(SORT_DEVICE);
                               } else {
                                   Message message1 = new Message();
                                   message1.what = REMOVE_DEVICE;
                                   message1.arg1 = 0;
                                   handler.sendMessage(message1);
                               }
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Toast.makeText(RoomSettingActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case REMOVE_DEVICE:
                    int remove_pos = message.arg1;
                    TuyaHomeSdk.newRoomInstance(roomId).removeDevice(removeList.get(remove_pos).getDevId(), new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Steps through removeList the same way; after the last removal the
                            // order is sent.
                            if (remove_pos < removeList.size() - 1){
                                Message msg = new Message();
                                msg.what = REMOVE_DEVICE;
                                msg.arg1 = remove_pos + 1;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(SORT_DEVICE);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Toast.makeText(RoomSettingActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case SORT_DEVICE:
                    TuyaHomeSdk.newRoomInstance(roomId).sortDevInRoom(sortList, new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            // The toast still appears because finish only schedules the close.
                            finish();
                            Toast.makeText(RoomSettingActivity.this,getString(R.string.normal_save_success),Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Toast.makeText(RoomSettingActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_room_setting);
        initViews();
        initData();
    }

    private void initViews(){
        roomName = getIntent().getStringExtra("roomName");
        homeId = getIntent().getLongExtra("homeId",0);
        roomId = getIntent().getLongExtra("roomId",0);
        nameLayout = (LinearLayout) findViewById(R.id.room_setting_name_layout);
        nameText = (TextView) findViewById(R.id.room_setting_name);
        deviceList = (DragListView) findViewById(R.id.room_setting_drag_list);

        deviceList.getRecyclerView().setVerticalScrollBarEnabled(false);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new RoomAndHomeDeviceListAdapter(this,R.layout.item_room_setting_list,mItemArray);
        deviceList.setAdapter(listAdapter, true);
        deviceList.setCanDragHorizontally(false);
        // Drags and drops are allowed only at indexes below roomDevice.size(), so reordering never
        // carries a row across the divider.
        deviceList.setDragListCallback(new DragListView.DragListCallbackAdapter() {
            @Override
            public boolean canDragItemAtPosition(int dragPosition) {
                return dragPosition < roomDevice.size();
            }

            @Override
            public boolean canDropItemAtPosition(int dropPosition) {
                return dropPosition < roomDevice.size();
            }
        });
        listAdapter.setOnItemClickListener(new RoomAndHomeDeviceListAdapter.OnItemClickListener() {
            @Override
            public void onAddItemClick(View v, int position) {
                RoomAndHomeDeviceBean roomAndHomeDeviceBean1 = mItemArray.get(position).second;
                // Type 1 is the room-device type that initAdapterList uses.
                mItemArray.get(position).second.setType(1);
                homeDevice.remove(roomAndHomeDeviceBean1.getDevice());
                roomDevice.add(roomAndHomeDeviceBean1.getDevice());
                // After the add, roomDevice.size()-1 is the divider's index, so the clicked row
                // swaps into the divider's place and the divider goes to position. The loop then
                // walks the divider back up to index roomDevice.size(). Example: room rows 0-1,
                // divider at 2, others at 3-5, click on 5. The swaps are (5,2), then (5,4) and
                // (4,3), leaving the divider at 3 and the other rows in their old order.
                listAdapter.swapItems(position, roomDevice.size()-1);
                for (int i = position; i > roomDevice.size() ; i--){
                    listAdapter.swapItems(i, i-1);
                }
            }

            @Override
            public void onRemoveItemClick(View v, int position) {
                RoomAndHomeDeviceBean roomAndHomeDeviceBean1 = mItemArray.get(position).second;
                // Type 3 is the below-divider type that initAdapterList uses.
                mItemArray.get(position).second.setType(3);
                roomDevice.remove(roomAndHomeDeviceBean1.getDevice());
                homeDevice.add(roomAndHomeDeviceBean1.getDevice());
                // Bubbles the row to the last index through adjacent swaps, which moves the
                // divider and later rows up by one. Example: room rows 0-2, divider at 3, others
                // at 4-5, remove 1. The swaps are (1,2), (2,3), (3,4) and (4,5), leaving the
                // divider at 2, which equals the new roomDevice.size().
                for (int i = position; i < mItemArray.size()-1; i++){
                    listAdapter.swapItems(i, i+1);
                }
            }
        });

        //初始化房间名字
        nameText.setText(roomName);

        //房间名编辑点击初始化
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRoomRenameDialog();
            }
        });
    }

    private void initData(){
        // Both device lists are read from the SDK cache only after this call succeeds. On error
        // roomDevice stays null, so save does nothing.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                homeDevice = TuyaHomeSdk.getDataInstance().getHomeDeviceList(homeId);
                roomDevice = TuyaHomeSdk.getDataInstance().getRoomDeviceList(roomId);
                initAdapterList();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }

    private void initAdapterList(){
        if (roomDevice != null){
            mItemArray.clear();
            //添加房间设备
            for (int i = 0; i < roomDevice.size(); i++){
                // The room bean becomes null when it is this room, so only devices placed in other
                // rooms carry one.
                RoomBean roomBean = TuyaHomeSdk.getDataInstance().getDeviceRoomBean(roomDevice.get(i).getDevId());
                if (roomBean.getRoomId() == roomId){
                    roomBean = null;
                }
                mItemArray.add(new Pair<>((long)i, new RoomAndHomeDeviceBean(roomDevice.get(i), 1,roomBean)));
                // Removes the same devId from homeDevice so each device is listed once, in the
                // room section.
                for (int j = 0; j < homeDevice.size(); j++){
                    if (roomDevice.get(i).getDevId().equals(homeDevice.get(j).getDevId())){
                        homeDevice.remove(j);
                        break;
                    }
                }
            }
            //添加分布线
            mItemArray.add(new Pair<>((long)roomDevice.size(), new RoomAndHomeDeviceBean(null, 2, null)));
            //添加其他房间设备
            for (int i = 0; i < homeDevice.size(); i++){
                RoomBean roomBean = TuyaHomeSdk.getDataInstance().getDeviceRoomBean(homeDevice.get(i).getDevId());
                if (roomBean!= null){
                    if (roomBean.getRoomId() == roomId){
                        roomBean = null;
                    }
                }
                // The id equals the index the row takes. For example, 2 room devices and 3 others
                // give ids 0-1, then the divider at 2, then 3-5.
                mItemArray.add(new Pair<>((long)mItemArray.size(), new RoomAndHomeDeviceBean(homeDevice.get(i), 3, roomBean)));
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回箭头
     */
    public void goBack(View view) {
        finish();
    }

    public void save(View view) {
        if (roomDevice == null){
            return;
        }
        initSaveData();
        startSave();
    }

    private void startSave(){
        // Starts at the first non-empty stage; with no adds and no removes, only the order is
        // sent.
        if (addList.size() == 0){
            if (removeList.size() == 0){
                handler.sendEmptyMessage(SORT_DEVICE);
            } else {
                Message message = new Message();
                message.what = REMOVE_DEVICE;
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        } else {
            Message message = new Message();
            message.what = ADD_DEVICE;
            message.arg1 = 0;
            handler.sendMessage(message);
        }
    }

    /**
     * 处理保存数据
     */
    private void initSaveData(){
        // Cleared so a second save does not resend the previous run's changes.
        addList.clear();
        removeList.clear();
        sortList.clear();

        // The cached room list is treated as the saved state to compare against. For example,
        // saved {a,b} and edited roomDevice {b,c} give addList [c] and removeList [a].
        List<DeviceBean> allDeviceBeans = TuyaHomeSdk.getDataInstance().getRoomDeviceList(roomId);
        //得到需要添加的设备集合
        boolean flag = true;
        for (int i = 0; i < roomDevice.size(); i++){
            flag = true;
            for (int j = 0; j < allDeviceBeans.size(); j++){
                if (allDeviceBeans.get(j).getDevId().equals(roomDevice.get(i).getDevId())){
                    flag = false;
                    break;
                }
            }
            if (flag){
                addList.add(roomDevice.get(i));
            }
        }

        //得到需要删除的设备集合
        for (int i = 0; i < allDeviceBeans.size(); i++){
            flag = true;
            for (int j = 0; j < roomDevice.size(); j++){
                if (roomDevice.get(j).getDevId().equals(allDeviceBeans.get(i).getDevId())){
                    flag = false;
                    break;
                }
            }
            if (flag){
                removeList.add(allDeviceBeans.get(i));
            }
        }

        //得到房间内排序后的设备集合
        for (int i = 0; i < roomDevice.size(); i++){
            DeviceAndGroupInRoomBean deviceAndGroupInRoomBean = new DeviceAndGroupInRoomBean();
            deviceAndGroupInRoomBean.setId(mItemArray.get(i).second.getDevice().getDevId());
            deviceAndGroupInRoomBean.setType(6);
            sortList.add(deviceAndGroupInRoomBean);

        }

    }

    private void roomRename(final String name){
        TuyaHomeSdk.newRoomInstance(roomId).updateRoom(name, new IResultCallback() {
            @Override
            public void onSuccess() {
                // The local name and label change only after the server accepts the new name.
                // Errors are ignored and the old name stays.
                roomName = name;
                nameText.setText(name);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }

    private void showRoomRenameDialog() {
        final Dialog dialog = new Dialog(this);
        View contentV = View.inflate(this, R.layout.dialog_room_change_name, null);
        dialog.setContentView(contentV);
        // Stretches the dialog to the full window width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.room_rename_edittext);
        editText.setText(roomName);
        // Puts the cursor after the prefilled current name.
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                roomRename(editText.getText().toString());
            }
        });
    }

}
