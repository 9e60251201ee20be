/*
 * Feeds a RecyclerView with the sub-devices of one hub. It picks a row layout from each bean's
 * numeric type and shows a single placeholder row when the list is empty. Binding fills each row's
 * label, online text, cover, battery bar and alarm details from its bean, and wires clicks to an
 * M1sHomeClickListener, which receives positions or channel numbers. A selection mode, switched by
 * changeCheckBoxShow, shows the row check boxes, mutes the clicks and records checked state by
 * position in a shared map read through getMaps. A Filter narrows the rows by name prefix against
 * a snapshot of the first list it saw, and writes the results back into the same list object the
 * caller passed in.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.Iht20rValueBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.adapter.Iht20rValueAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.IbsM1sUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M1sHomeAdapter extends RecyclerView.Adapter {
    private String TAG = "M1sHomeAdapter";
    /**
     * True while selection mode is on: row check boxes are shown, and every click handler returns
     * without calling the listener.
     */
    private boolean isViewShow;
    /**
     * View type codes. getItemViewType picks one from the bean type ranges, and onCreateViewHolder
     * builds the water/gate holder for any code it doesn't name.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_DEVICE_IHT20R = 1;
    private static final int TYPE_DEVICE_WATER = 3;
    private static final int TYPE_DEVICE_WIFI36 = 2;
    /**
     * Backing rows, held by reference. publishResults clears and refills this same object, so the
     * caller's list changes with filtering too.
     */
    private List<IbsM1sDeviceBean> list;
    private Context context;
    private M1sHomeClickListener listener;
    private LayoutInflater inflater;
    /**
     * Checked state keyed by adapter position, not by device. initMap resets it, and saveChecked
     * writes to it as boxes change.
     */
    private HashMap<Integer, Boolean> maps;
    /**
     * Passed on unchanged to each Iht20rValueAdapter built in initIHT20RData.
     */
    private String devId;
    /**
     * Snapshot of list taken on the first filtering run. Every later filter searches this copy, so
     * rows added to list afterwards are not searched.
     */
    private ArrayList<IbsM1sDeviceBean> originList;
    /**
     * Guards the copies of originList made on the filter's worker thread.
     */
    private final Object lock = new Object();
    private MyFilter filter;

    /**
     * initMap must run after list is assigned, because it sizes the map from that list.
     */
    public M1sHomeAdapter(Context context, String devId, List<IbsM1sDeviceBean> list, M1sHomeClickListener listener) {
        maps = new HashMap<>();
        this.context = context;
        this.list = list;
        this.devId = devId;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        initMap();
    }

    /**
     * Every toggle clears all selections, whether entering or leaving selection mode, then rebinds
     * all rows so the check boxes show or hide.
     */
    public void changeCheckBoxShow(boolean isViewShow) {
        this.isViewShow = isViewShow;
        initMap();
        notifyDataSetChanged();
    }

    /**
     * Puts one false entry per current list position; with an empty list the map stays empty.
     */
    public void initMap() {
        maps.clear();
        for (int i=0;i<list.size();i++){
            maps.put(i,false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (list.size() == 0) {
            return TYPE_EMPTY;
        }
        if (list.get(position).getType() > 100) {
            return TYPE_DEVICE_WIFI36;
        } else if (list.get(position).getType() > 30) {
            return TYPE_DEVICE_WATER;
        } else if (list.get(position).getType() > 0) {
            return TYPE_DEVICE_IHT20R;
        }
        return TYPE_EMPTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The final else also serves any view type not listed, so TYPE_DEVICE_WATER reaches it
        // without its own test.
        if (viewType == TYPE_EMPTY) {
            return new EmptyHolder(inflater.inflate(R.layout.item_m1s_device_empty, parent, false));
        } else if (viewType == TYPE_DEVICE_IHT20R) {
            return new IHT20RHolder(inflater.inflate(R.layout.item_iht_20r_list, parent, false));
        } else if (viewType == TYPE_DEVICE_WIFI36) {
            return new WIFI36Holder(inflater.inflate(R.layout.item_wifi_36, parent, false));
        } else
            return new WaterGateHolder(inflater.inflate(R.layout.item_water_detector, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An EmptyHolder matches no branch and stays as inflated. Each listener captures the
        // position of this binding. saveChecked runs after the init method, so its new listener
        // replaces the one left by the holder's previous binding.
        if (holder instanceof IHT20RHolder) {
            initIHT20RData(position, holder);
            saveChecked(((IHT20RHolder) holder).checkBox,position);
        } else if (holder instanceof WIFI36Holder) {
            initWIFI36(list.get(position),holder);
            ((WIFI36Holder)holder).iv_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isViewShow){
                        listener.onItemWIFI36Click(position);
                    }
                }
            });
            ((WIFI36Holder)holder).cb_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isViewShow){
                        // A plugSwitch starting with "01" sends false and anything else sends
                        // true, together with the bean's channel number rather than the position.
                        if (list.get(position).getPlugSwitch().startsWith("01")) {
                            listener.onItemWIFI36Switch(false,list.get(position).getChNum());
                        } else {
                            listener.onItemWIFI36Switch(true,list.get(position).getChNum());
                        }
                    }
                }
            });
            saveChecked(((WIFI36Holder) holder).checkBox,position);
        } else if (holder instanceof WaterGateHolder) {
            // Water and gate beans share the WaterGateHolder, and only types 31 and 32 get content
            // and clicks.
            if (list.get(position).getType() == 31) {
                initWaterDetector(list.get(position),holder);
                ((WaterGateHolder)holder).rl_device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isViewShow){
                            listener.onItemWaterClick(position);
                        }
                    }
                });
                saveChecked(((WaterGateHolder) holder).checkBox,position);
            } else if (list.get(position).getType() == 32) {
                initGateMagnetism(list.get(position),holder);
                ((WaterGateHolder) holder).rl_device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isViewShow){
                            listener.onItemGateClick(position);
                        }
                    }
                });
                saveChecked(((WaterGateHolder) holder).checkBox,position);
            } else {
                // Any other type from 33 to 100 is left with no image, no name and no click
                // listener.
                ((WaterGateHolder) holder).iv_device.setImageDrawable(null);
                ((WaterGateHolder) holder).tv_deviceName.setText("");
                ((WaterGateHolder) holder).rl_device.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row is reported for an empty list so the placeholder view appears.
        if (list.size()==0){
            return 1;
        }
        return list.size();
    }

    class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    /**
     * Views for a temperature/humidity row, including a nested two-column RecyclerView for its
     * readings.
     */
    class IHT20RHolder extends RecyclerView.ViewHolder {
        TextView labelText,tv_deviceName, tv_web_status, tv_date;
        LinearLayout power_white;
        ImageView iv_device, alert_temp_hum, alert_high_low;
        FrameLayout item_layout;
        CheckBox checkBox;
        RecyclerView valueList;
        public IHT20RHolder(@NonNull View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_iht_20r_device_label);
            checkBox = itemView.findViewById(R.id.iht_20r_cb);
            item_layout = itemView.findViewById(R.id.iht_20r_layout);
            iv_device = itemView.findViewById(R.id.iht_20r_device);
            tv_deviceName = itemView.findViewById(R.id.iht_20r_tv_deviceName);
            tv_web_status = itemView.findViewById(R.id.iht_20r_tv_web_status);
            power_white = itemView.findViewById(R.id.ll_battery_white);
            tv_date = itemView.findViewById(R.id.iht_20r_tv_date);
            alert_temp_hum = itemView.findViewById(R.id.iht_20r_alert_tempOrhum);
            alert_high_low = itemView.findViewById(R.id.iht_20r_alert_highOrlow);
            valueList = itemView.findViewById(R.id.iht_20r_value_list);
        }
    }

    /**
     * Shared by water (type 31) and gate (type 32) rows; onBindViewHolder decides which init
     * method fills it.
     */
    class WaterGateHolder extends RecyclerView.ViewHolder {
        TextView labelText,tv_deviceName, tv_device_status, tv_web_status, tv_date;
        LinearLayout power_white;
        ImageView iv_device;
        FrameLayout rl_device;
        CheckBox checkBox;

        public WaterGateHolder(@NonNull View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_water_gate_device_label);
            checkBox = itemView.findViewById(R.id.water_gate_cb);
            rl_device = itemView.findViewById(R.id.water_gate_device);
            iv_device = itemView.findViewById(R.id.water_gate_iv_device);
            power_white = itemView.findViewById(R.id.ll_battery_white);
            tv_device_status = itemView.findViewById(R.id.water_gate_device_status);
            tv_date = itemView.findViewById(R.id.water_gate_date);
            tv_deviceName = itemView.findViewById(R.id.water_gate_deviceName);
            tv_web_status = itemView.findViewById(R.id.water_gate_web_status);
        }
    }

    /**
     * Views for a socket row. cb_switch is an ImageView whose image reflects plugSwitch and whose
     * click asks the listener to switch.
     */
    class WIFI36Holder extends RecyclerView.ViewHolder {
        TextView labelText,tv_deviceName, tv_web_status;
        ImageView iv_device, cb_switch;
        FrameLayout rl_device;
        CheckBox checkBox;

        public WIFI36Holder(@NonNull View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_wifi_36_device_label);
            checkBox = itemView.findViewById(R.id.wifi_36_cb);
            rl_device = itemView.findViewById(R.id.wifi_36_device);
            iv_device = itemView.findViewById(R.id.wifi_36_iv_device);
            cb_switch = itemView.findViewById(R.id.wifi_36_cb_switch);
            tv_deviceName = itemView.findViewById(R.id.wifi_36_device_name);
            tv_web_status = itemView.findViewById(R.id.wifi_36_tv_web_status);
        }
    }

    /**
     * Fills the row in a fixed order: label, check box, icon and name, value grid, online text and
     * cover, alarm details, then the battery bar.
     */
    public void initIHT20RData(final int position, RecyclerView.ViewHolder holder) {

        IbsM1sDeviceBean bean = list.get(position);

        ((IHT20RHolder)holder).labelText.setText(bean.getChNum()+"");

        // Outside selection mode the box is hidden and unticked. The unticking runs while the
        // listener from this holder's previous binding is still attached, so that earlier
        // position's map entry is set to false before saveChecked replaces the listener.
        if (isViewShow){
            ((IHT20RHolder)holder).checkBox.setVisibility(View.VISIBLE);
        } else {
            ((IHT20RHolder)holder).checkBox.setVisibility(View.GONE);
            ((IHT20RHolder)holder).checkBox.setChecked(false);
        }

        ((IHT20RHolder)holder).iv_device.setImageResource(R.mipmap.icon_ibs_m1s_temp_hum);

        ((IHT20RHolder)holder).tv_deviceName.setText(bean.getName());

        // This local list shadows the adapter's list field for the rest of the method; the field
        // is only read above, through bean.
        List<Iht20rValueBean> list = new ArrayList<>();
        if (bean.isHaveTemp()) {
            Iht20rValueBean iht20rValue = new Iht20rValueBean(bean.getTemp(),1, false);
            list.add(iht20rValue);
        }
        if (bean.isHaveHum()) {
            list.add(new Iht20rValueBean(bean.getHum(),2, false));
        }
        if (bean.isHaveExTemp()){
            list.add(new Iht20rValueBean(bean.getExTemp(),1, true));
        }
        if (bean.isHaveExHum()){
            list.add(new Iht20rValueBean(bean.getExHum(),2, true));
        }
        // Pads to three entries before the closing one. Because i starts at size-1, an empty list
        // gets 3 entries, one entry gets 2 more, two entries get 1, and three or four get none.
        // The grid therefore always has at least four cells in two columns.
        for (int i=list.size()-1;i<2;i++){
            list.add(new Iht20rValueBean(0,0, false));
        }
        // The closing entry, with second argument 3, always takes the last cell.
        list.add(new Iht20rValueBean(0,3, false));

        ((IHT20RHolder)holder).valueList.setLayoutManager(new GridLayoutManager(context,2));
        // A new value adapter is built on every bind. Its two callbacks forward this row's
        // position unless selection mode is on.
        Iht20rValueAdapter iht20rValueAdapter = new Iht20rValueAdapter(context,devId,list, new Iht20rValueAdapter.Iht20rValueClickListener() {
            @Override
            public void onItemIHT20RTrendClick() {
                if (!isViewShow){
                    listener.onItemIHT20RTrendClick(position);
                }
            }

            @Override
            public void onItemIHT20RSettingClick() {
                if (!isViewShow){
                    listener.onItemIHT20RSettingClick(position);
                }
            }
        });
        ((IHT20RHolder)holder).valueList.setAdapter(iht20rValueAdapter);

        // Only the lost_alm bit decides the online text; other alarm bits don't affect it.
        if ((bean.getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
            ((IHT20RHolder)holder).tv_web_status.setText(context.getString(R.string.normal_offline));
        } else {
            ((IHT20RHolder)holder).tv_web_status.setText(context.getString(R.string.normal_online));
        }
        // The cover_color foreground dims the row when it is offline or reports verNum 0.
        // Otherwise the transport color is set, so a recycled holder never keeps an old cover.
        if ((bean.getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm || bean.getVerNum() == 0) {
            ((IHT20RHolder)holder).item_layout.setForeground(context.getResources().getDrawable(R.color.cover_color));
        } else {
            ((IHT20RHolder)holder).item_layout.setForeground(context.getResources().getDrawable(R.color.transport));
        }

        // No history, or any "ffffffff" anywhere in it, hides the alarm time and both alarm icons.
        if (bean.getAlarmHistory() == null || bean.getAlarmHistory().contains("ffffffff")) {
            ((IHT20RHolder)holder).tv_date.setVisibility(View.INVISIBLE);
            ((IHT20RHolder)holder).alert_temp_hum.setVisibility(View.INVISIBLE);
            ((IHT20RHolder)holder).alert_high_low.setVisibility(View.INVISIBLE);
        } else {
            ((IHT20RHolder)holder).tv_date.setVisibility(View.VISIBLE);
            ((IHT20RHolder)holder).alert_temp_hum.setVisibility(View.VISIBLE);
            ((IHT20RHolder)holder).alert_high_low.setVisibility(View.VISIBLE);

            ((IHT20RHolder)holder).tv_date.setText(getAlarmTime(bean));

            // Characters 12 to 20 hold eight hex digits, so the history must be at least 20
            // characters long here. The first 12 are read as a time by getAlarmTime.
            String hex = bean.getAlarmHistory().substring(12, 20);

            // TextUtils.getReverse flips the character order before parsing. For example,
            // "01000000" becomes "00000010", which is 0x10 and picks the temp icon with the high
            // alert.
            int checkBit = (int) Long.parseLong(TextUtils.getReverse(hex, 0, 8).toString(), 16);
            // Tests run in order, so when several bits are set the first match wins: 0x10/0x01,
            // then 0x20/0x02, 0x40/0x04, then 0x80/0x08. If none of these bits is set, the alarm
            // views are hidden again.
            if ((checkBit & 0x10) == 0x10 || (checkBit & 0x01) == 0x01) {
                ((IHT20RHolder)holder).alert_temp_hum.setImageResource(R.mipmap.icon_ibs_m1s_temp);
                ((IHT20RHolder)holder).alert_high_low.setImageResource(R.mipmap.icon_ith_high_temp_alert);
            } else if ((checkBit & 0x20) == 0x20 || (checkBit & 0x02) == 0x02) {
                ((IHT20RHolder)holder).alert_temp_hum.setImageResource(R.mipmap.icon_ibs_m1s_temp);
                ((IHT20RHolder)holder).alert_high_low.setImageResource(R.mipmap.icon_ith_low_temp_alert);
            } else if ((checkBit & 0x40) == 0x40 || (checkBit & 0x04) == 0x04) {
                ((IHT20RHolder)holder).alert_temp_hum.setImageResource(R.mipmap.icon_ibs_m1s_hum);
                ((IHT20RHolder)holder).alert_high_low.setImageResource(R.mipmap.icon_ith_high_temp_alert);
            } else if ((checkBit & 0x80) == 0x80 || (checkBit & 0x08) == 0x08) {
                ((IHT20RHolder)holder).alert_temp_hum.setImageResource(R.mipmap.icon_ibs_m1s_hum);
                ((IHT20RHolder)holder).alert_high_low.setImageResource(R.mipmap.icon_ith_low_temp_alert);
            } else {
                ((IHT20RHolder)holder).tv_date.setVisibility(View.INVISIBLE);
                ((IHT20RHolder)holder).alert_temp_hum.setVisibility(View.INVISIBLE);
                ((IHT20RHolder)holder).alert_high_low.setVisibility(View.INVISIBLE);
            }

        }

        //电池图标样式的实时电量
        RealTimePower(bean.getPower(), ((IHT20RHolder)holder).power_white);

    }

    /**
     * The listener is attached before setChecked, so restoring the box also fires it and writes
     * the same value back into maps. A position with no entry is first added as false, since
     * setChecked would otherwise unbox a null.
     */
    private void saveChecked(CheckBox cb_collect,int position) {
        cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                maps.put(position,isChecked);
                Log.i(TAG, "onCheckedChanged: "+position+" "+isChecked);
            }
        });
        if (maps.get(position)==null){
            maps.put(position,false);
        }
        cb_collect.setChecked(maps.get(position));
    }

    /**
     * Returns the live map, not a copy, so callers see later changes and can alter the selection.
     */
    public Map<Integer, Boolean> getMaps() {
        return maps;
    }

    /**
     * isRelieve true shows the invasion image and text plus the alarm time. False shows the
     * relieve image and text with an empty time.
     */
    private void initWaterDetector(IbsM1sDeviceBean bean, RecyclerView.ViewHolder holder) {
        ((WaterGateHolder)holder).labelText.setText(bean.getChNum()+"");
        if (isViewShow){
            ((WaterGateHolder)holder).checkBox.setVisibility(View.VISIBLE);
        } else {
            ((WaterGateHolder)holder).checkBox.setVisibility(View.GONE);
            ((WaterGateHolder)holder).checkBox.setChecked(false);
        }
        if (bean.isRelieve()) {
            ((WaterGateHolder)holder).iv_device.setImageResource(R.mipmap.icon_ibs_m1s_water_invasion);
            ((WaterGateHolder)holder).tv_device_status.setText(R.string.m1s_water_invasion);
            ((WaterGateHolder)holder).tv_date.setText(getAlarmTime(bean));
        } else {
            ((WaterGateHolder)holder).iv_device.setImageResource(R.mipmap.icon_ibs_m1s_water_relieve);
            ((WaterGateHolder)holder).tv_device_status.setText(R.string.m1s_water_relieve);
            ((WaterGateHolder)holder).tv_date.setText("");
        }
        ((WaterGateHolder)holder).tv_deviceName.setText(bean.getName());
        if ((bean.getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
            ((WaterGateHolder)holder).tv_web_status.setText(context.getString(R.string.normal_offline));
        } else {
            ((WaterGateHolder)holder).tv_web_status.setText(context.getString(R.string.normal_online));
        }
        if ((bean.getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm || bean.getVerNum() == 0) {
            ((WaterGateHolder)holder).rl_device.setForeground(context.getResources().getDrawable(R.color.cover_color));
        } else {
            ((WaterGateHolder)holder).rl_device.setForeground(context.getResources().getDrawable(R.color.transport));
        }
        RealTimePower(bean.getPower(), ((WaterGateHolder)holder).power_white);
    }


    /**
     * The alarm time shows only when isGateOpen and isGateAlarmSwitch differ: open true with
     * switch false, or open false with switch true. In the other two cases the time is blanked.
     * Note that isGateOpen true selects the gate_close resources.
     */
    private void initGateMagnetism(IbsM1sDeviceBean bean, RecyclerView.ViewHolder holder) {
        ((WaterGateHolder)holder).labelText.setText(bean.getChNum()+"");

        if (isViewShow){
            ((WaterGateHolder)holder).checkBox.setVisibility(View.VISIBLE);
        } else {
            ((WaterGateHolder)holder).checkBox.setVisibility(View.GONE);
            ((WaterGateHolder)holder).checkBox.setChecked(false);
        }

        if (bean.isGateOpen()) {
            ((WaterGateHolder) holder).iv_device.setImageResource(R.mipmap.icon_ibs_m1s_gate_close);
            ((WaterGateHolder) holder).tv_device_status.setText(R.string.m1s_gate_close);
            if (!bean.isGateAlarmSwitch()){
                ((WaterGateHolder) holder).tv_date.setText(getAlarmTime(bean));
            } else {
                ((WaterGateHolder) holder).tv_date.setText("");
            }
        } else {
            ((WaterGateHolder) holder).iv_device.setImageResource(R.mipmap.icon_ibs_m1s_gate_open);
            ((WaterGateHolder) holder).tv_device_status.setText(R.string.m1s_gate_open);
            if (bean.isGateAlarmSwitch()){
                ((WaterGateHolder) holder).tv_date.setText(getAlarmTime(bean));
            } else {
                ((WaterGateHolder) holder).tv_date.setText("");
            }
        }
        ((WaterGateHolder)holder).tv_deviceName.setText(bean.getName());
        if ((bean.getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
            ((WaterGateHolder)holder).tv_web_status.setText(context.getString(R.string.normal_offline));
        } else {
            ((WaterGateHolder)holder).tv_web_status.setText(context.getString(R.string.normal_online));
        }
        if ((bean.getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm || bean.getVerNum() == 0) {
            ((WaterGateHolder)holder).rl_device.setForeground(context.getResources().getDrawable(R.color.cover_color));
        } else {
            ((WaterGateHolder)holder).rl_device.setForeground(context.getResources().getDrawable(R.color.transport));
        }
        RealTimePower(bean.getPower(), ((WaterGateHolder)holder).power_white);
    }

    /**
     * The plug image is only set when plugSwitch is longer than two characters. With a value of
     * two characters or fewer, the image keeps whatever the recycled holder last showed.
     */
    private void initWIFI36(IbsM1sDeviceBean bean, RecyclerView.ViewHolder holder) {
        ((WIFI36Holder)holder).labelText.setText(bean.getChNum()+"");
        ((WIFI36Holder)holder).iv_device.setImageResource(R.mipmap.icon_ibs_m1s_socket);
        if (isViewShow){
            ((WIFI36Holder)holder).checkBox.setVisibility(View.VISIBLE);
        } else {
            ((WIFI36Holder)holder).checkBox.setVisibility(View.GONE);
            ((WIFI36Holder)holder).checkBox.setChecked(false);
        }
        ((WIFI36Holder)holder).tv_deviceName.setText(bean.getName());
        if ((bean.getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
            ((WIFI36Holder)holder).tv_web_status.setText(context.getString(R.string.normal_offline));
        } else {
            ((WIFI36Holder)holder).tv_web_status.setText(context.getString(R.string.normal_online));
        }
        if ((bean.getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm || bean.getVerNum() == 0) {
            ((WIFI36Holder)holder).rl_device.setForeground(context.getResources().getDrawable(R.color.cover_color));
        } else {
            ((WIFI36Holder)holder).rl_device.setForeground(context.getResources().getDrawable(R.color.transport));
        }

        if (bean.getPlugSwitch().length() > 2) {
            if (bean.getPlugSwitch().substring(0, 2).equals("01")) {
                ((WIFI36Holder)holder).cb_switch.setImageResource(R.mipmap.icon_ibs_m1s_kgk);
            } else {
                ((WIFI36Holder)holder).cb_switch.setImageResource(R.mipmap.icon_ibs_m1s_kgg);
            }
        }
    }

    /**
     * Returns null when there is no history or when the first 12 characters don't parse. Otherwise
     * it rewrites them from yyMMddHHmmss to month-day hours:minutes, with the month unpadded.
     */
    private String getAlarmTime(IbsM1sDeviceBean bean) {

        String alarmTime = null;
        // Without an alarm history there is no time to show.
        if (bean.getAlarmHistory() == null) {
            return alarmTime;
        }
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("yyMMddHHmmss");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M-dd HH:mm");
        try {
            alarmTime = simpleDateFormat.format(simpleDateFormatDate.parseObject(bean.getAlarmHistory().substring(0, 12)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return alarmTime;

    }

    /**
     * Row callbacks. All but onItemWIFI36Switch receive the adapter position, which after
     * filtering indexes the filtered list.
     */
    public interface M1sHomeClickListener {
        void onItemIHT20RTrendClick(int position);

        void onItemIHT20RSettingClick(int position);

        void onItemWIFI36Switch(boolean isOpen, int chNum);

        void onItemWIFI36Click(int position);

        void onItemWaterClick(int position);

        void onItemGateClick(int position);
    }

    /**
     * Expects rate as a percentage from 0 to 100; the bar is 0.22dp wide per missing percent. For
     * example, rate 60 gives 40 × 0.22 = 8.8dp, which is 18px at density 2, and rate 100 gives
     * 0px. The parent of ll is expected to be a RelativeLayout, since these params use its
     * right-alignment rule.
     */
    private void RealTimePower(int rate, LinearLayout ll) {
        // The white bar covers the drained part of the battery icon
        int whiteBarWidth = dpToPx((100 - rate) * 0.22);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(whiteBarWidth, ViewGroup.LayoutParams.FILL_PARENT);
        params.leftMargin = dpToPx(2);
        params.rightMargin = dpToPx(3);
        params.topMargin = dpToPx(2);
        params.bottomMargin = dpToPx(2);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ll.setLayoutParams(params);
    }

    /**
     * Rounds half away from zero by adding ±0.5 before truncating. For example, 8.8dp at density 2
     * is 17.6 + 0.5 = 18.1, cast to 18.
     */
    private int dpToPx(double dpValue) {
        double v = context.getResources().getDisplayMetrics().density * dpValue + (dpValue >= 0 ? 0.5f : -0.5f);
        return (int) v;
    }

    /**
     * Created on first use; the same instance then serves every later filter call.
     */
    public Filter getFilter() {
        if(filter==null){
            filter = new MyFilter();
        }
        return filter;
    }
    class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first call snapshots the full list. Without this, a second, narrower filter
            // would search rows an earlier filter had already removed.
            if (originList == null) {
                synchronized (lock) {
                    originList = new ArrayList<>(list);
                }
            }

            // A null or empty prefix returns a fresh copy of every snapshot row.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<IbsM1sDeviceBean> list = new ArrayList<>(originList);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString();

                // Matching is a case-sensitive startsWith on the device name. For example, prefix
                // "Ki" keeps "Kitchen" but not "kitchen".
                final ArrayList<IbsM1sDeviceBean> values = originList;
                final int count = values.size();

                final ArrayList<IbsM1sDeviceBean> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    final IbsM1sDeviceBean value = values.get(i);
                    if (value.getName().startsWith(prefixString)) {
                        Log.i(TAG, "performFiltering: "+value.getName());
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Refills the adapter's list in place rather than swapping it, then rebinds all rows.
            // maps is not reset, so checked flags stay with positions rather than with devices.
            list.clear();
            list.addAll((List<IbsM1sDeviceBean>) results.values);
            notifyDataSetChanged();
        }
    }
}
