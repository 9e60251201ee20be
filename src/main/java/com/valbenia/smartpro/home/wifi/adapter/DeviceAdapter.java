/*
 * Feeds the home screen's device list from a mixed list: WifiDeviceBean entries become device
 * rows, the string "share_title" becomes a share header row, and an empty list yields a single
 * placeholder row. getItemCount and getItemViewType agree on that placeholder, onCreateViewHolder
 * picks a layout by type, and onBindViewHolder fills rows, passing device readings to
 * initDeviceHolder. initDeviceHolder branches on the device's product id and reads numbered data
 * points from its dps map to show a temperature or humidity, a probe number and an alarm icon.
 * Taps go to the HomeClickListener given at construction. For probe and smoke devices, the chosen
 * sensor index is written back into the bean so the next bind starts its search there.
 */
package com.valbenia.smartpro.home.wifi.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.home.wifi.bean.WifiDeviceBean;

import java.util.List;
import java.util.Locale;

public class DeviceAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType; 0 is returned for entries that are neither a
     * device bean nor "share_title".
     */
    private static final int TYPE_DEVICE = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_SHARE = 3;


    private Fragment context;
    /**
     * Kept by reference, not copied: the adapter reads the caller's list on every count and bind,
     * so changes to it only show after a notify call.
     */
    private List<Object> list;
    private LayoutInflater inflater;
    private HomeClickListener listener;

    public DeviceAdapter(Fragment context,List<Object> list,HomeClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener=listener;
        // The inflater comes from the fragment's context once, at construction, and is reused for
        // every row.
        inflater = LayoutInflater.from(context.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still reports one item (see getItemCount), so position 0 becomes the empty
        // placeholder; testing the size first keeps list.get from being called on an empty list.
        if(list.size()==0){
            return TYPE_EMPTY;
        }else if(list.get(position) instanceof WifiDeviceBean){
            return TYPE_DEVICE;
        }else if("share_title".equals(list.get(position))){
            return TYPE_SHARE;
        }else{
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each type inflates its own layout without attaching it to the parent, leaving
        // RecyclerView to add the row.
        if(i==TYPE_DEVICE){
            return new DeviceHolder(inflater.inflate(R.layout.item_device_list, viewGroup, false));
        }
       else if(i==TYPE_EMPTY){
            return new EmptyHolder(inflater.inflate(R.layout.item_device_empty_list, viewGroup, false));
        }else if(i==TYPE_SHARE){
            return new ShareHolder(inflater.inflate(R.layout.item_device_share_title, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        int  position=i;
        if(holder instanceof DeviceHolder){
            WifiDeviceBean wifiDeviceBean = (WifiDeviceBean) list.get(position);

            // Only the last row shows bottomLayout; every other row sets GONE explicitly because
            // holders are recycled and could keep VISIBLE from an earlier last-row binding.
            if(position==list.size()-1){
                ((DeviceHolder) holder).bottomLayout.setVisibility(View.VISIBLE);
            }else{
                ((DeviceHolder) holder).bottomLayout.setVisibility(View.GONE);
            }
            // A bean without device data blanks every field and removes the click listener, so a
            // recycled holder shows nothing from the device it showed before.
            if(wifiDeviceBean.getDeviceBean()==null){
                // Clearing through Glide also cancels any load still pending for this ImageView,
                // so a late image cannot land in the blank row.
                Glide.with(context).clear(((DeviceHolder) holder).iconImage);
                ((DeviceHolder) holder).nameText.setText("");
                ((DeviceHolder) holder).statusText.setText("");
                ((DeviceHolder) holder).tempText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) holder).unitText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) holder).numberText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) holder).alarmLayout.setVisibility(View.INVISIBLE);
                ((DeviceHolder) holder).deviceLayout.setOnClickListener(null);
            }else{
                RequestBuilder<Drawable> builder = Glide.with(context).load(""+wifiDeviceBean.getDeviceBean().getIconUrl());
                builder.into(((DeviceHolder) holder).iconImage);
                initDeviceHolder(wifiDeviceBean,holder);
                ((DeviceHolder) holder).deviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the row's position now: rows below a removed one move up unbound
                        listener.onItemClickDevice(holder.getAdapterPosition());
                    }
                });
            }

        }else if(holder instanceof EmptyHolder){
            ((EmptyHolder) holder).emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickEmpty();
                }
            });
        }else if (holder instanceof ShareHolder){
            ((ShareHolder)holder).settingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickShareSet();
                }
            });
        }
    }



    /**
     * Called only for beans with non-null device data. It first sets name, status text, colours,
     * the offline cover and reading visibility from the online flag, then a product-id branch sets
     * readings and alarm. Because the product branch runs second, its visibility choices win, and
     * branches that hide views do so even for online devices.
     */
    private void initDeviceHolder(WifiDeviceBean wifiDeviceBean, RecyclerView.ViewHolder viewHolder){

        ((DeviceHolder) viewHolder).nameText.setText(""+wifiDeviceBean.getDeviceBean().getName());

        // Online gives dark text, no cover and visible readings; offline gives grey text, the
        // cover and invisible readings, which keep their space so the row layout does not shift.
        if(wifiDeviceBean.getDeviceBean().getIsOnline()){
            ((DeviceHolder) viewHolder).statusText.setText(context.getString(R.string.normal_online));
            ((DeviceHolder) viewHolder).statusText.setTextColor(Color.parseColor("#3E3A39"));
            ((DeviceHolder) viewHolder).nameText.setTextColor(Color.parseColor("#3E3A39"));
            ((DeviceHolder) viewHolder).coverLayout.setVisibility(View.GONE);
            ((DeviceHolder) viewHolder).tempText.setVisibility(View.VISIBLE);
            ((DeviceHolder) viewHolder).unitText.setVisibility(View.VISIBLE);
            ((DeviceHolder) viewHolder).numberText.setVisibility(View.VISIBLE);
        }else{
            ((DeviceHolder) viewHolder).statusText.setText(context.getString(R.string.normal_offline));
            ((DeviceHolder) viewHolder).statusText.setTextColor(Color.parseColor("#CCCCCC"));
            ((DeviceHolder) viewHolder).nameText.setTextColor(Color.parseColor("#CCCCCC"));
            ((DeviceHolder) viewHolder).coverLayout.setVisibility(View.VISIBLE);
            ((DeviceHolder) viewHolder).tempText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).unitText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
        }

        //温度显示更改
        if (wifiDeviceBean.getDeviceBean().getProductId().equals("x6oarivkdgru1upf")) {
            // dp "111" holds one fault bit per probe in bits 0–3 as read by checkProbeFault, and
            // the search starts at the probe last shown for this bean. The value must be an
            // Integer for the (int) cast to succeed.
            int probeFaultBits= (int) wifiDeviceBean.getDeviceBean().getDps().get("111");
            int probePos = checkProbeFault(probeFaultBits, wifiDeviceBean.getProbePos());
            //判断探针是否正常
            if (wifiDeviceBean.getDeviceBean().getIsOnline() && probePos!=0) {
                ((DeviceHolder) viewHolder).numberText.setVisibility(View.VISIBLE);
                ((DeviceHolder) viewHolder).numberText.setText("" + probePos);
                // The reading key is 105 + probe + 1 (probe 1 → "107", probe 4 → "110"). The raw
                // value is Fahrenheit: 7712 / 10 → 771, then / 10.0 → 77.1 ℉. Celsius is (77.1 -
                // 32) / 1.8 = 25.06, plus 0.5 and floored → 25.
                String unit="" + wifiDeviceBean.getDeviceBean().getDps().get("19");
                // Only "f" and "c" set unit and reading; any other dp "19" value sets neither. In
                // ℉ the 77.1 from the example gets + 0.5 = 77.6 and is truncated to 77.
                if (unit.equals("f")) {
                    ((DeviceHolder) viewHolder).unitText.setText("℉");
                    ((DeviceHolder) viewHolder).tempText.setText("" + (int) (((int) wifiDeviceBean.getDeviceBean().getDps().get("" + (105 + probePos + 1))) / 10 / 10.0 + 0.5));
                } else if(unit.equals("c")){
                    ((DeviceHolder) viewHolder).unitText.setText("℃");
                    ((DeviceHolder) viewHolder).tempText.setText("" + (int) Math.floor((((int) wifiDeviceBean.getDeviceBean().getDps().get("" + (105 + probePos + 1))) / 10 / 10.0 - 32) / 1.8 + 0.5));
                }
                // Stored back so the next bind resumes at this probe, keeping the shown probe the
                // same while it stays connected.
                wifiDeviceBean.setProbePos(probePos);

                // The alarm icon shows when dp "105" is positive; like dp "111" it must be an
                // Integer for the cast.
                if((int)wifiDeviceBean.getDeviceBean().getDps().get("105")> 0){
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.VISIBLE);
                }else{
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
                }


            } else {//探针未插入,或者未在线
                ((DeviceHolder) viewHolder).tempText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) viewHolder).unitText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
            }

        }else if (wifiDeviceBean.getDeviceBean().getProductId().equals("s6xz314im2e1glep")) {
            // dp "108" feeds checkSmokeFault, which starts from the sensor index stored in the
            // bean; 0 hides the reading block below.
            int smokeFaultBits= (int) wifiDeviceBean.getDeviceBean().getDps().get("108");
            int smokePos = checkSmokeFault(smokeFaultBits, wifiDeviceBean.getProbePos());
            //烟感在线显示
            if (wifiDeviceBean.getDeviceBean().getIsOnline() && smokePos != 0) {
                ((DeviceHolder) viewHolder).numberText.setVisibility(View.VISIBLE);
                ((DeviceHolder) viewHolder).numberText.setText("" + smokePos);
                // dp "110" is read through its text, so only "true" in any case gives Celsius;
                // null or any other value gives Fahrenheit. The reading key is 99 + sensor + 1
                // (sensor 1 → "101", sensor 3 → "103") with the same /10, /10.0 and + 0.5 rounding
                // as the probe branch.
                if(Boolean.valueOf(""+ wifiDeviceBean.getDeviceBean().getDps().get("110"))){
                    ((DeviceHolder) viewHolder).unitText.setText("℃");
                    ((DeviceHolder) viewHolder).tempText.setText("" + (int) Math.floor((((int) wifiDeviceBean.getDeviceBean().getDps().get("" + (99 + smokePos + 1)))/10 / 10.0-32)/1.8+0.5));
                }else{
                    ((DeviceHolder) viewHolder).unitText.setText("℉");
                    ((DeviceHolder) viewHolder).tempText.setText("" + (int) (((int) wifiDeviceBean.getDeviceBean().getDps().get("" + (99 + smokePos + 1)))/10 / 10.0+0.5));
                }
                wifiDeviceBean.setProbePos(smokePos);
                // The alarm needs dp "109" to read true and dp "108" to differ from
                // SmokerHelper.ALARM_NOT_CONNECTED.
                boolean online=Boolean.valueOf(""+ wifiDeviceBean.getDeviceBean().getDps().get("109"));
                int fault= (int) wifiDeviceBean.getDeviceBean().getDps().get("108");
                if(online && fault!=SmokerHelper.ALARM_NOT_CONNECTED){
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.VISIBLE);
                }else{
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
                }

            } else {
                ((DeviceHolder) viewHolder).tempText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) viewHolder).unitText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
            }
        }else if(wifiDeviceBean.getDeviceBean().getProductId().equals("4z76Qk33lP8y83Cc")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("B0eP8qYAdpUo4yR9")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("8nywkxzmyzs68k4t")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("btap0qdv9pr0ndcd")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("fsx7n1iydrbb0awa")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("ngkd4qkexdvvebjp")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("l1q9zocs0maduga2")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("wraxjt9tyclarrhu")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("wynvjn0ztufzrd0p")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("ghbew6xfr8tt3dfh")
        ){
            ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
            // dp "101" picks the unit: "F" shows dp "116" and "C" shows dp "104", each in tenths
            // divided by 10.0, e.g. 725 → "72.5". Any other unit leaves both texts unchanged.
            // Values go through Integer.valueOf on their text, so a non-numeric value throws
            // NumberFormatException.
            String unit= "" + wifiDeviceBean.getDeviceBean().getDps().get("101");
            if(unit.equals("F")){
                ((DeviceHolder) viewHolder).unitText.setText("℉");
                ((DeviceHolder) viewHolder).tempText.setText(""+ Integer.valueOf(""+wifiDeviceBean.getDeviceBean().getDps().get("116"))/10.0);
            }else if(unit.equals("C")){
                ((DeviceHolder) viewHolder).unitText.setText("℃");
                ((DeviceHolder) viewHolder).tempText.setText(""+ Integer.valueOf(""+wifiDeviceBean.getDeviceBean().getDps().get("104"))/10.0);
            }
            // The fault code in dp "12" is read only while online; offline rows keep the alarm
            // hidden and the reading invisible as set above.
            if(wifiDeviceBean.getDeviceBean().getIsOnline()){
                int fault= (int) wifiDeviceBean.getDeviceBean().getDps().get("12");
                if(fault!=0){
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.VISIBLE);
                }else{
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
                }
                // Code 128 replaces the reading with "Er" and removes the unit (GONE, no space
                // kept); any other code makes the unit visible again, undoing that for a recycled
                // row.
                if(fault==128){
                    ((DeviceHolder) viewHolder).unitText.setVisibility(View.GONE);
                    ((DeviceHolder) viewHolder).tempText.setText("Er");
                }else{
                    ((DeviceHolder) viewHolder).unitText.setVisibility(View.VISIBLE);
                }
            }
        }else if(wifiDeviceBean.getDeviceBean().getProductId().equals("uhfbevmti9jwoymb")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("rr7zfyzr9o0escuq")){
            ((DeviceHolder) viewHolder).tempText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).unitText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
            // For these two ids only the alarm can appear: the device is online, dp "126" reads
            // true, and the fault in dp "102" is above 1 and even. E.g. 2 → shown, 3 (odd) →
            // hidden, 0 or 1 → hidden.
            if(wifiDeviceBean.getDeviceBean().getIsOnline()){
                boolean lowBattery= Boolean.valueOf(""+wifiDeviceBean.getDeviceBean().getDps().get("126"));
                int fault=Integer.valueOf(""+wifiDeviceBean.getDeviceBean().getDps().get("102"));
                if(lowBattery && fault>1 && (fault & 0x01)==0){
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.VISIBLE);
                }else{
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
                }
            }
        }else if(wifiDeviceBean.getDeviceBean().getProductId().equals("iPiqkMPG2lOUtpqB")){
                ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
                // dp "108" true shows dp "104" / 10.0 in ℃; otherwise it is converted and rounded
                // to ℉: 250 → 25.0 * 1.8 + 32 + 0.5 = 77.5 → 77. Visibility of the reading stays
                // as the online block set it.
                boolean temType= Boolean.valueOf(""+wifiDeviceBean.getDeviceBean().getDps().get("108"));
                int temValue=Integer.valueOf(""+wifiDeviceBean.getDeviceBean().getDps().get("104"));
                if(temType){
                    ((DeviceHolder) viewHolder).tempText.setText(""+temValue/10.0);
                    ((DeviceHolder) viewHolder).unitText.setText("℃");
                }else{
                    ((DeviceHolder) viewHolder).tempText.setText(""+(int)(temValue/10.0*1.8+32+0.5));
                    ((DeviceHolder) viewHolder).unitText.setText("℉");
                }
        }else if(wifiDeviceBean.getDeviceBean().getProductId().equals("bgh5e3njvsvllkz8")
                ||wifiDeviceBean.getDeviceBean().getProductId().equals("aaoptx9aarqxn0xp") ){
            ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
            //显示湿度
            ((DeviceHolder) viewHolder).unitText.setText("%RH");

            // Humidity in tenths from dp "104": 455 → "45.5" with unit "%RH"; the alarm follows dp
            // "12" while online, as in the branch above.
            String water=""+wifiDeviceBean.getDeviceBean().getDps().get("104");
            ((DeviceHolder) viewHolder).tempText.setText(""+Integer.valueOf(water)/10.0);
            if(wifiDeviceBean.getDeviceBean().getIsOnline()){
                int fault= (int) wifiDeviceBean.getDeviceBean().getDps().get("12");
                if(fault!=0){
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.VISIBLE);
                }else{
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
                }
            }
        }else if(wifiDeviceBean.getDeviceBean().getProductId().equals("jchd9jabjcivi1nj")){
            ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
            // dp "117" is cast straight to boolean, so it must be a Boolean; here true means
            // Fahrenheit.
            boolean unit= (boolean) wifiDeviceBean.getDeviceBean().getDps().get("117");
            String temp= ""+wifiDeviceBean.getDeviceBean().getDps().get("118");
            // dp "118" goes through integer /10 then /10.0: 2503 → 250 → 25.0 ℃, or 25.0 * 1.8 +
            // 32 = "77.0" ℉. The ℉ text uses Locale.ENGLISH, so its decimal mark is always a
            // point.
            if(unit){
                ((DeviceHolder) viewHolder).unitText.setText("℉");
                ((DeviceHolder) viewHolder).tempText.setText(String.format(Locale.ENGLISH,"%.1f",Integer.valueOf(temp)/10/10.0*1.8+32));
            }else{
                ((DeviceHolder) viewHolder).unitText.setText("℃");
                ((DeviceHolder) viewHolder).tempText.setText(""+(Integer.valueOf(temp)/10/10.0));
            }
            if(wifiDeviceBean.getDeviceBean().getIsOnline()){
                // The alarm shows while online when dp "121" parses to a nonzero integer.
                String fault= ""+wifiDeviceBean.getDeviceBean().getDps().get("121");
                if(Integer.valueOf(fault)!=0){
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.VISIBLE);
                }else{
                    ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        else{
            ((DeviceHolder) viewHolder).tempText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).unitText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).numberText.setVisibility(View.INVISIBLE);
            ((DeviceHolder) viewHolder).alarmLayout.setVisibility(View.INVISIBLE);

        }
    }




    /**
     * Returns the first probe whose bit in value is 0 (bit n-1 for probe n), starting at position
     * and wrapping past 4 to 1; returns 0 when bits 0–3 are all set. The loop first makes sure
     * some probe bit is 0, which lets the recursion below stop. Example: value 13 (binary 1101),
     * position 1: bit 0 set → probe 2, bit 1 clear → 2; value 15 → 0.
     */
    private int checkProbeFault(int value, int position){
        int flag=0;

            for (int mPos = 0; mPos < 4; mPos++) {
                // % 2 == 0 tests that the low bit left after the shift is clear.
                if ((value >> mPos) % 2 == 0) {
                    flag=1;
                }
            }

        if(flag!=0){
            if (position>4) position = 1;
            if ((value >> (position-1)) % 2 == 0) {
                return position;
            } else {
                return checkProbeFault(value,position+1);
            }
        }else{
            return 0;
        }


    }
    /**
     * 从pos开始查找下一个已连接的烟感位置,全部断开时返回0
     */
    private int checkSmokeFault(int faultBits, int pos) {
        int flag=0;

        // flag is set unless all three bits of mask 112 are set in faultBits.
        if((faultBits & 112)!=112){
            flag=1;
        }

        if(flag!=0){
            // A pos above 3 wraps to 1, and a pos of 0 or below is checked as sensor 3. For
            // example, faultBits 48 (sensors 1 and 2 off) with pos 1 → 3.
            if (pos > 3) pos = 1;
            // Sensors are tried in order 1, 2, 3 and then back to 1, through recursion with pos +
            // 1 and the wrap above.
            if(pos==1){
                if ((faultBits & SmokerHelper.ALARM_P1_NOT_CONNECTED) == SmokerHelper.ALARM_P1_NOT_CONNECTED) {//第1个烟感断开
                    return checkSmokeFault(faultBits, pos + 1);
                } else {
                    return pos;
                }
            }if(pos==2){
                if((faultBits & SmokerHelper.ALARM_P2_NOT_CONNECTED)==SmokerHelper.ALARM_P2_NOT_CONNECTED){//第2个烟感断开
                    return checkSmokeFault(faultBits, pos + 1);
                }else{
                    return pos;
                }
            }else{
                if((faultBits & SmokerHelper.ALARM_P3_NOT_CONNECTED)==SmokerHelper.ALARM_P3_NOT_CONNECTED){//第3个烟感断开
                    return checkSmokeFault(faultBits, pos + 1);
                }else{
                    return pos;
                }
            }
        }else{
            return 0;
        }

    }


    @Override
    public int getItemCount() {
        // One row is reported for an empty list so that the placeholder from getItemViewType is
        // shown.
        if(list.size()==0){
            return 1;
        }else{
            return list.size();
        }

    }


    class DeviceHolder extends RecyclerView.ViewHolder {
        /* 设备图标 */
        ImageView iconImage;
        /* 设备名称 */
        TextView nameText;
        /* 设备状态 */
        TextView statusText;
        /* 设备温度 */
        TextView tempText;
        /* 设备温度单位 */
        TextView unitText;
        /*设备探针编号*/
        TextView numberText;
        /*设备告警信息*/
        RelativeLayout alarmLayout;
        /*设备离线蒙版*/
        RelativeLayout coverLayout;
        /*设备底部布局*/
        LinearLayout bottomLayout;
        /*设备布局*/
        LinearLayout deviceLayout;


        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            iconImage=itemView.findViewById(R.id.device_icon);
            nameText=itemView.findViewById(R.id.device_name);
            statusText=itemView.findViewById(R.id.device_status);
            tempText=itemView.findViewById(R.id.homepage_device_temp);
            unitText=itemView.findViewById(R.id.homepage_device_temp_unit);
            numberText=itemView.findViewById(R.id.tv_probe_number);
            alarmLayout=itemView.findViewById(R.id.rl_probe_alarm);
            coverLayout=itemView.findViewById(R.id.ll_device_offline_cover);
            bottomLayout=itemView.findViewById(R.id.device_item_bottom_layout);
            deviceLayout=itemView.findViewById(R.id.device_item_layout);
        }
    }

    /***
     *
     *当设备数量为0时,通过这个来添加
     *
     * */
    class EmptyHolder extends RecyclerView.ViewHolder {
        LinearLayout emptyLayout;
        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
            emptyLayout=itemView.findViewById(R.id.empty_device_add);
        }
    }

    /**
     * 共享
     *
     */
    class ShareHolder extends RecyclerView.ViewHolder {
        private ImageView settingImage;

        public ShareHolder(@NonNull View itemView) {
            super(itemView);
            settingImage = itemView.findViewById(R.id.iv_share_setting);
        }
    }

    /***
     *
     * 对设备点击的事件监听
     *
     * */
     public interface HomeClickListener{
        //点击设备列表item
        void onItemClickDevice(int pos);
        //当设备列表为空的时候,点击添加设备
        void onItemClickEmpty();

        /**
         * Called when the settings image on a share title row is tapped.
         */
        void onItemClickShareSet();
    }
}
