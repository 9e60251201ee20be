/*
 * Lists a home's rooms as inflated rows and lets the user add, delete and reorder them through the
 * Tuya home SDK. Each onResume rebuilds the rows and roomList from the SDK cache. The Edit/Done
 * label text serves as the mode flag: edit mode copies roomList into mItemArray for the drag list.
 * Done sends the dragged order with sortRoom, while back in edit mode only prunes rooms whose
 * pairs left mItemArray. Adding a room starts another activity and, on its result, creates the
 * room remotely and appends a row.
 */
package com.valbenia.smartpro.personal.home_management.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.personal.home_management.adapter.RoomsListAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class RoomManageActivity extends BaseActivity {

    private DragListView editList;
    private TextView editAndDoneText; // 编辑&&完成
    private LinearLayout rooms_container; // 房间列表
    private RelativeLayout addLayout; // 添加房间

    /**
     * Built around mItemArray itself, so refilling that list and calling notifyDataSetChanged is
     * how the drag list is refreshed.
     */
    private RoomsListAdapter listAdapter;
    private long homeId; // 房间集合所属的家庭
    /**
     * Kept index-aligned with the child views of rooms_container; syncRomveRoom removes a room and
     * its row at the same index, so every add or rebuild must touch both in the same order.
     */
    private List<RoomBean> roomList; // 房间列表集合

    /**
     * Holds (room id, name) pairs; this exact instance is given to the adapter, so it is cleared
     * and refilled rather than reassigned.
     */
    private ArrayList<Pair<Long, String>> mItemArray = new ArrayList<>(); // 拖拽列表集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_room_edit);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in RoomSettingActivity, such as a rename or device
        // moves, show up when the user returns.
        initData();
    }

    private void initViews(){
        // Defaults to 0 when the launching intent carries no home id.
        homeId = getIntent().getLongExtra("homeId",0);

        editList = (DragListView)findViewById(R.id.rooms_edit_list);
        editAndDoneText = (TextView)findViewById(R.id.edit_and_done_text);
        rooms_container = (LinearLayout)findViewById(R.id.rooms_edit_container);
        addLayout = (RelativeLayout)findViewById(R.id.room_edit_add);

        editList.getRecyclerView().setVerticalScrollBarEnabled(false); // 不显示滚动条
        editList.setLayoutManager(new LinearLayoutManager(this));

        listAdapter = new RoomsListAdapter(this,homeId, mItemArray, R.layout.item_rooms_edit_list,
                R.id.rooms_edit_drag, false);

        editList.setAdapter(listAdapter,true);
        // Rows can only be dragged vertically.
        editList.setCanDragHorizontally(false);

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code ADD_ROOM must match the check in onActivityResult.
                startActivityForResult(new Intent(RoomManageActivity.this,HomeAddOhterRoomActivity.class),RequestCode.ADD_ROOM);
            }
        });
    }

    /**
     * Reads the cached room list for homeId and makes one row per room, with a device count from
     * the SDK's room device list. Clearing the container first keeps repeated resumes from
     * duplicating rows.
     */
    private void initData() {
        // 获取房间列表并且刷新
        List<RoomBean> list = TuyaHomeSdk.
                getDataInstance().getHomeRoomList(homeId);
        rooms_container.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            int size = TuyaHomeSdk.getDataInstance().
                    getRoomDeviceList(list.get(i).getRoomId()).size();
            addRoomItem(list.get(i).getName(),list.get(i).getRoomId(),size);
        }
        // Assigned after the rows are built, so roomList and the rows share the same order.
        roomList = list;
    }

    /**
     * Back button handler. In Done mode it leaves without sending the dragged order: syncRomveRoom
     * only removes rooms and rows locally, makes no SDK call, and returns to the plain list
     * without closing. In Edit mode it closes the activity. If the label matches neither string,
     * nothing happens.
     */
    public void goBack(View view){
        // 执点击事件按钮时
        if (getString(R.string.normal_done).equals(editAndDoneText.getText().toString())){
            // 同步删除房间
            syncRomveRoom();
            // 更新为编辑按钮的字样
            editAndDoneText.setText(getString(R.string.normal_edit));
            addLayout.setVisibility(View.VISIBLE);
            rooms_container.setVisibility(View.VISIBLE);
            editList.setVisibility(View.GONE);
        }else if (getString(R.string.normal_edit).equals(editAndDoneText.getText().toString())){
            // 显示编辑按钮,关闭此activity
            finish();
        }
    }

    /**
     * Toggles the mode by comparing the label with the two string resources. Done sends the order
     * and restores the plain list. Edit fills mItemArray from roomList and shows only the drag
     * list.
     */
    public void editAndDone(View view){
        // 执点击事件按钮时
        if (getString(R.string.normal_done).equals(editAndDoneText.getText().toString())){
            // 房间排序
            roomSort();
            // 更新为编辑按钮的字样
            editAndDoneText.setText(getString(R.string.normal_edit));
            addLayout.setVisibility(View.VISIBLE);
            rooms_container.setVisibility(View.VISIBLE);
            editList.setVisibility(View.GONE);
        }else if (getString(R.string.normal_edit).equals(editAndDoneText.getText().toString())){
            // 显示编辑按钮,初始化列表
            initEditList();
            editAndDoneText.setText(getString(R.string.normal_done));
            addLayout.setVisibility(View.GONE);
            rooms_container.setVisibility(View.GONE);
            editList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful ADD_ROOM result that carries data is handled; an empty or missing room
        // name is ignored.
        if (resultCode == RESULT_OK && requestCode == RequestCode.ADD_ROOM && data != null){
            String roomName = data.getStringExtra("roomName");
            if (!TextUtils.isEmpty(roomName)) {
                // 添加房间回调
                TuyaHomeSdk.newHomeInstance(homeId).addRoom(roomName, new ITuyaRoomResultCallback() {
                    @Override
                    public void onSuccess(final RoomBean bean) {
                        // The new row is appended last and the bean is appended to roomList,
                        // keeping both in step; a null device list counts as 0.
                        addRoomItem(roomName,
                                bean.getRoomId(),(bean.getDeviceList() == null)?0:bean.getDeviceList().size());
                        roomList.add(bean);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On failure only the SDK's message is shown; no row is added.
                        Toast.makeText(RoomManageActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    // 添加单个房间
    private void addRoomItem(final String name, final long roomId, int deviceCount){
        // Inflated with no parent and appended at the end of the container; tapping the name area
        // opens RoomSettingActivity for this room with its name, home id and room id.
        View view = LayoutInflater.from(
                this).inflate(R.layout.item_room_list,null);
        TextView roomNameText = (TextView)view.findViewById(R.id.edit_room_name);
        TextView roomDeviceText = (TextView)view.findViewById(R.id.edit_room_device);
        RelativeLayout roomLayout = (RelativeLayout)view.findViewById(R.id.edit_room_name_layout);
        roomNameText.setText(name);
        // 当设备数量不为0的时候才显示返回出来的数字
        if (deviceCount != 0) {
            roomDeviceText.setText(deviceCount +" " + getString(R.string.normal_devices));
        }
        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        RoomManageActivity.this, RoomSettingActivity.class);
                intent.putExtra("roomName",name);
                intent.putExtra("homeId",homeId);
                intent.putExtra("roomId",roomId);
                startActivity(intent);
            }
        });
        rooms_container.addView(view);
    }

    // 初始化编辑列表
    private void initEditList(){
        // Rebuilt from the current roomList each time edit mode starts, so pairs dropped in an
        // earlier edit session come back unless syncRomveRoom or roomSort has already pruned
        // roomList.
        mItemArray.clear();
        for (int i = 0; i < roomList.size(); i++) {
            mItemArray.add(new Pair<Long, String>(roomList.get(i).getRoomId(),roomList.get(i).getName()));
        }
        listAdapter.notifyDataSetChanged();
    }

    // 同步删除房间
    private void syncRomveRoom(){
        // 判断roomList里面是否有元素，在mItemArray里面全部存在，
        // 如果存在则跳过。
        // 如果一个都不相等，则删除那个roomlist的ID所对应的列表
        for (int i=0;i<roomList.size();i++) {
            // A room is dropped when no pair has its id. Example: roomList [A,B,C], pairs [A,C]
            // removes B at index 1. With no pairs every room is removed.
            boolean found = false;
            for (int j=0;j<mItemArray.size();j++) {
                // Compares a primitive long with the pair's boxed Long, which unboxes it, so ids
                // are compared by value.
                if (roomList.get(i).getRoomId() == mItemArray.get(j).first) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                roomList.remove(i);
                rooms_container.removeViewAt(i);
                // 删除后下一个房间移到了当前位置
                i--;
            }
        }
    }

    // 房间排序
    private void roomSort(){
        // 拖动结束后的idlist添加进去
        final List<Long> sortedIdList = new ArrayList<>();
        // 遍历dragList的idlist,判断和column里面和services里面官方的列表是不是有那个id，
        // 有则添加进sortedIdList里面按顺序
        for (int i=0;i<mItemArray.size();i++) {
            // Collects ids in mItemArray order that still exist in roomList. Example: roomList
            // [A,B,C] and pairs [C,A] give [C,A]; B is left out.
            for (int j=0;j<roomList.size();j++) {
                if (roomList.get(j).getRoomId() == mItemArray.get(i).first) {
                    sortedIdList.add(roomList.get(j).getRoomId());
                }
            }
        }
        // On error the message is shown and only deletions are applied locally, keeping the old
        // order.
        TuyaHomeSdk.newHomeInstance(homeId).sortRoom(sortedIdList, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(RoomManageActivity.this,error,Toast.LENGTH_SHORT).show();
                syncRomveRoom();
            }

            @Override
            public void onSuccess() {
                Toast.makeText(RoomManageActivity.this,getString(R.string.normal_save_success),Toast.LENGTH_SHORT).show();
                // On success the rows are rebuilt in dragged order, and rooms with no pair are
                // dropped from both rows and roomList. Device counts here come from each bean's
                // own device list, not from getRoomDeviceList as in initData.
                rooms_container.removeAllViews();
                List<RoomBean> sortedRoomList = new ArrayList<>(); // 新的房间列表集合
                // 获取完整的idList后，进行更新
                for (int i = 0; i < mItemArray.size(); i++) {
                    for (int j = 0; j < roomList.size(); j++) {
                        if (roomList.get(j).getRoomId() == mItemArray.get(i).first) {
                            addRoomItem(roomList.get(j).getName(), roomList.get(j).getRoomId(),
                                    (roomList.get(j).getDeviceList() == null) ? 0 : roomList.get(j).getDeviceList().size());
                            sortedRoomList.add(roomList.get(j));
                        }
                    }
                }
                roomList = sortedRoomList;
            }
        });
    }
}
