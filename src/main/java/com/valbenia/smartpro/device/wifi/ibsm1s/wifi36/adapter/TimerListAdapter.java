/*
 * Binds a list of device timers to rows of item_timing_list in a RecyclerView, showing each
 * timer's time, remark, an ON/OFF action label and the weekdays it repeats on. onBindViewHolder
 * reads every field straight from the Timer at that position, so the list given to the constructor
 * is used live and getItemCount follows its current size. Taps are not handled here: the row tap
 * and the switch tap both pass the timer id to the TimerClickListener. The switch tap also passes
 * the inverse of the timer's open flag, leaving the caller to update the device and the list.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.sdk.bean.Timer;

import java.util.List;

public class TimerListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so callers that change this list must notify the adapter before rows
     * refresh.
     */
    private List<Timer> list;
    private LayoutInflater inflater;



    private TimerClickListener listener;

    /**
     * context is used only to get the LayoutInflater; listener must be non-null because both click
     * handlers call it without a check.
     */
    public TimerListAdapter(Context context, List<Timer> list,TimerClickListener listener) {
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimerHolder(inflater.inflate(R.layout.item_timing_list,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         // Every holder is cast to TimerHolder, which holds because onCreateViewHolder creates no
         // other holder type.
         Timer timer = list.get(position);

         if((timer.isOpen())){
             ((TimerHolder) holder).timerSwitch.setImageResource(R.mipmap.icon_ibs_m1s_hkgk);
         }else {
             ((TimerHolder) holder).timerSwitch.setImageResource(R.mipmap.icon_ibs_m1s_hkgg);
         }
        ((TimerHolder) holder).timeText.setText(timer.getTime());

         // Null or empty remarks show the fixed text N/A.
         if(TextUtils.isEmpty(timer.getRemark())){
             ((TimerHolder) holder).remarkText.setText("N/A");
         }else {
             ((TimerHolder) holder).remarkText.setText(timer.getRemark());
         }

        ((TimerHolder) holder).timerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler captures this position's timer, and each bind installs new handlers,
                // so a recycled row reports the id of the timer it currently shows.
                listener.onTimerItemClick(timer.getTimerId());
            }
        });

        ((TimerHolder) holder).timerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the requested new state, not the current one: an open timer sends false.
                listener.onTimerSwitch(timer.getTimerId(),!timer.isOpen());
            }
        });

        // The timer value is parsed as JSON and its 101 entry is read as Base64 text; a missing
        // 101 key or a non-JSON value throws here, during binding.
        String v = JSONObject.parseObject(timer.getValue()).get("101").toString();
        byte[] value = Base64.decodeBase64(v.getBytes());
        // Dropping two hex characters removes the first decoded byte before the comparison.
        String valueString =HexUtil.bytesToHexString(value).substring(2);
        // Only an exact match with this fixed hex pattern shows ON; any other payload shows OFF.
        if("01000000000000000000000000000000000000000000000000".equals(valueString)){
            ((TimerHolder) holder).actionText.setText("ON");
        }else {
            ((TimerHolder) holder).actionText.setText("OFF");
        }

        // getLoops must not be null; trimming removes surrounding spaces before the characters are
        // counted.
        String loop = timer.getLoops().trim();
        // Indices 1 to 7 are read as Sunday through Saturday: a leading placeholder entry
        // followed by seven single-character day flags.
        String[] loopSt = (" " + loop).split("");
        // Only a seven-character loop string updates the day layouts; for any other length they
        // keep the visibility from an earlier bind of this holder.
        if(loopSt.length == 8){
         // A 0 flag hides that day and any other character shows it; for loop 0111110, Sunday and
         // Saturday are hidden and Monday to Friday are shown.
         if(loopSt[1].equals("0")){
             ((TimerHolder) holder).sunLayout.setVisibility(View.GONE);
         }else {
             ((TimerHolder) holder).sunLayout.setVisibility(View.VISIBLE);
         }
            if(loopSt[2].equals("0")){
                ((TimerHolder) holder).monLayout.setVisibility(View.GONE);
            }else {
                ((TimerHolder) holder).monLayout.setVisibility(View.VISIBLE);
            }
            if(loopSt[3].equals("0")){
                ((TimerHolder) holder).tueLayout.setVisibility(View.GONE);
            }else {
                ((TimerHolder) holder).tueLayout.setVisibility(View.VISIBLE);
            }
            if(loopSt[4].equals("0")){
                ((TimerHolder) holder).wenLayout.setVisibility(View.GONE);
            }else {
                ((TimerHolder) holder).wenLayout.setVisibility(View.VISIBLE);
            }
            if(loopSt[5].equals("0")){
                ((TimerHolder) holder).thuLayout.setVisibility(View.GONE);
            }else {
                ((TimerHolder) holder).thuLayout.setVisibility(View.VISIBLE);
            }
            if(loopSt[6].equals("0")){
                ((TimerHolder) holder).friLayout.setVisibility(View.GONE);
            }else {
                ((TimerHolder) holder).friLayout.setVisibility(View.VISIBLE);
            }
            if(loopSt[7].equals("0")){
                ((TimerHolder) holder).satLayout.setVisibility(View.GONE);
            }else {
                ((TimerHolder) holder).satLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the layout again.
     */
    class TimerHolder extends RecyclerView.ViewHolder{
        private TextView timeText, remarkText, actionText;
        private ImageView timerSwitch;
        private LinearLayout timerLayout;
        private RelativeLayout sunLayout, monLayout, tueLayout, wenLayout, thuLayout, friLayout, satLayout;


        public TimerHolder(@NonNull View itemView) {
            super(itemView);

            timerLayout = itemView.findViewById(R.id.timer_layout);
            remarkText = itemView.findViewById(R.id.timingList_remarks);
            timeText = itemView.findViewById(R.id.timingList_clockTime);
            actionText = itemView.findViewById(R.id.timingList_action);
            timerSwitch = itemView.findViewById(R.id.timingList_switch);

            sunLayout = itemView.findViewById(R.id.sunday_layout);
            monLayout = itemView.findViewById(R.id.monday_layout);
            tueLayout = itemView.findViewById(R.id.tuesday_layout);
            wenLayout = itemView.findViewById(R.id.wednesday_layout);
            thuLayout = itemView.findViewById(R.id.thursday_layout);
            friLayout = itemView.findViewById(R.id.friday_layout);
            satLayout = itemView.findViewById(R.id.saturday_layout);

        }
    }

    /**
     * Lets the hosting screen act on taps; both callbacks receive the timer's id.
     */
    public interface TimerClickListener{
        /**
         * 点击回调
         * @param timerId
         */
        void onTimerItemClick(String timerId);

        /**
         * 开关回调
         * @param timerId
         * @param open
         */
        void onTimerSwitch(String timerId, boolean open);
    }
}
