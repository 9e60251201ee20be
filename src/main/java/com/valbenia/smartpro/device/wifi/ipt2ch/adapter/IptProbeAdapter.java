/*
 * Binds temperature-probe records to RecyclerView cards. A full bind sets the probe-number icon, a
 * normal or Er layout chosen by status, the temperature or "Er", an alarm icon from the high and
 * low flags, start and stop heating values with their unit, a heating-state image loaded through
 * Glide, and the settings and history buttons, which are enabled only when the record is online. A
 * partial bind reads a payload string. "Temp_Alarm_flash" swaps a probe's temperature for "AH" or
 * "AL" using marks stored by changeP1AlarmMark and changeP2AlarmMark. "Value_Change" repeats the
 * status-dependent parts of the full bind. Click events go to an IptProeClickListener as the
 * card's position.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ipt2ch.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public class IptProbeAdapter extends RecyclerView.Adapter {

    private String TAG = "IptProbeAdapter";
    private Context context;
    private ArrayList<ProbeBean> list;
    /**
     * Created once from the constructor's context and reused for every card.
     */
    private LayoutInflater inflater;
    /**
     * Called without a null check from the click handlers, so it must be non-null before any
     * alarm, settings or history view is tapped.
     */
    private IptProeClickListener listener;
    private int p1AT = 0;//1:AH   2:AL
    private int p2AT = 0;//4:AH   5:AL
    /**
     * The "Temp_Alarm_flash" payload uses the probe-1 mark only while this is 1 and the probe-2
     * mark only while p2Num is 2.
     */
    private int p1Num = 0;
    private int p2Num = 0;

    public IptProbeAdapter(Context context, ArrayList<ProbeBean> list, IptProeClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the values and does not refresh anything. A caller must then request a
     * "Temp_Alarm_flash" payload update for the marks to reach the screen.
     */
    public void changeP1AlarmMark(int p1Num ,int p1AT) {
        this.p1Num = p1Num;
        this.p1AT = p1AT;
    }
    public void changeP2AlarmMark(int p2Num ,int p2AT) {
        this.p2Num = p2Num;
        this.p2AT = p2AT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_2ch_probe, parent, false);
        return new IptProbeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // With no payload, RecyclerView expects a full bind, so this falls through to the
        // two-argument version.
        if (payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else {
            // Only the first payload is read, and it is cast to String, so a payload of another
            // type would throw ClassCastException.
            String p = (String) payloads.get(0);

            if ("Temp_Alarm_flash".equals(p)) {
                // Example: after changeP1AlarmMark(1, 2), the card whose pNum is 1 shows "AL" and
                // hides its unit. After changeP1AlarmMark(1, 0), the same card returns to
                // getCurrentTemp() with the unit shown. If p1Num is not 1, this block is skipped
                // and the card keeps its current text.
                if (p1Num == 1) {
                    if (list.get(position).getpNum() == p1Num) {
                        if (p1AT == 1) {
                            ((IptProbeViewHolder) holder).temp.setText("AH");
                            ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.INVISIBLE);
                        } else if (p1AT == 2) {
                            ((IptProbeViewHolder) holder).temp.setText("AL");
                            ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.INVISIBLE);
                        } else {
                            ((IptProbeViewHolder) holder).temp.setText(list.get(position).getCurrentTemp());
                            ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Same as the probe-1 block, but with the codes 4 and 5 for AH and AL, and it
                // applies only to the card whose pNum is 2.
                if (p2Num == 2) {
                    if (list.get(position).getpNum() == p2Num) {
                        if (p2AT == 4) {
                            ((IptProbeViewHolder) holder).temp.setText("AH");
                            ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.INVISIBLE);
                        } else if (p2AT == 5) {
                            ((IptProbeViewHolder) holder).temp.setText("AL");
                            ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.INVISIBLE);
                        } else {
                            ((IptProbeViewHolder) holder).temp.setText(list.get(position).getCurrentTemp());
                            ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if ("Value_Change".equals(p)) {
                // Mirrors the status, alarm, heating-value and heating-image steps of the full
                // bind. It leaves the probe-number icon, the click listeners and the online
                // enabled state as they were.
                if (list.get(position).getStatus() == 0) {
                    ((IptProbeViewHolder) holder).ll_Er.setVisibility(View.VISIBLE);
                    ((IptProbeViewHolder) holder).rl_unEr.setVisibility(View.GONE);
                } else {
                    ((IptProbeViewHolder) holder).ll_Er.setVisibility(View.GONE);
                    ((IptProbeViewHolder) holder).rl_unEr.setVisibility(View.VISIBLE);
                }

                //探针接入
                if (list.get(position).getStatus() == 1) {
                    ((IptProbeViewHolder) holder).temp.setText(list.get(position).getCurrentTemp());
                    ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.VISIBLE);
                    ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.INVISIBLE);
                }

                //探针异常
                if (list.get(position).getStatus() == 2) {
                    ((IptProbeViewHolder) holder).temp.setText("Er");
                    ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.VISIBLE);

                    ((IptProbeViewHolder) holder).iv_alarm.setImageResource(R.mipmap.ic_2ch_probe_alarm);
                    ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.INVISIBLE);

                }

                //温度高于上限
                if (list.get(position).getHA()) {
                    ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.VISIBLE);
                    ((IptProbeViewHolder) holder).iv_alarm.setImageResource(R.mipmap.ic_2ch_small_high_alarm);
                } else if (list.get(position).getLA()) {
                    //温度低于下限
                    ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.VISIBLE);
                    ((IptProbeViewHolder) holder).iv_alarm.setImageResource(R.mipmap.ic_2ch_small_low_alarm);
                } else {
                    ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.INVISIBLE);
                }

                ((IptProbeViewHolder) holder).tempUnit.setText(list.get(position).getUnit());
                ((IptProbeViewHolder) holder).startTemp.setText(list.get(position).getStartHeart());
                ((IptProbeViewHolder) holder).startUnit.setText(list.get(position).getUnit());
                ((IptProbeViewHolder) holder).stopTemp.setText(list.get(position).getStopHeart());
                ((IptProbeViewHolder) holder).stopUnit.setText(list.get(position).getUnit());

                // true loads the animated heating image, false loads the completed image.
                if (list.get(position).getWorkStatus()) {
                    //正在加热/待加热
                    Glide.with(context).load(R.mipmap.ic_2ch_heart_gif).into(((IptProbeViewHolder) holder).iv_heartStatus);
                } else {
                    //完成加热
                    Glide.with(context).load(R.mipmap.ic_2ch_hearting_complete).into(((IptProbeViewHolder) holder).iv_heartStatus);

                }



            }
        }
    }

    /**
     * Sets up a whole card. Because holders are reused, every view whose state depends on the
     * record has to be set here.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //探针编号
        if (list.get(position).getpNum() == 1) {
            ((IptProbeViewHolder) holder).iv_probeNum.setImageResource(R.mipmap.ic_2ch_temp_1);
        } else {
            ((IptProbeViewHolder) holder).iv_probeNum.setImageResource(R.mipmap.ic_2ch_temp_2);
        }

        // Status 0 shows the Er layout in place of the normal one and leaves the temperature text
        // untouched. Status 1 shows the temperature and unit. Status 2 shows "Er" with the
        // probe-alarm icon and hides the unit.
        if (list.get(position).getStatus() == 0) {
            ((IptProbeViewHolder) holder).ll_Er.setVisibility(View.VISIBLE);
            ((IptProbeViewHolder) holder).rl_unEr.setVisibility(View.GONE);
        } else {
            ((IptProbeViewHolder) holder).ll_Er.setVisibility(View.GONE);
            ((IptProbeViewHolder) holder).rl_unEr.setVisibility(View.VISIBLE);
        }

        //探针接入
        if (list.get(position).getStatus() == 1) {
                ((IptProbeViewHolder) holder).temp.setText(list.get(position).getCurrentTemp());
                ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.VISIBLE);
                ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.INVISIBLE);
        }

        //探针异常
        if (list.get(position).getStatus() == 2) {
                ((IptProbeViewHolder) holder).temp.setText("Er");
                ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.VISIBLE);

                ((IptProbeViewHolder) holder).iv_alarm.setImageResource(R.mipmap.ic_2ch_probe_alarm);
                ((IptProbeViewHolder) holder).tempUnit.setVisibility(View.INVISIBLE);


        }

        //温度高于上限
        if (list.get(position).getHA()) {
                ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.VISIBLE);
                ((IptProbeViewHolder) holder).iv_alarm.setImageResource(R.mipmap.ic_2ch_small_high_alarm);
        }else if (list.get(position).getLA()){
                //温度低于下限
                ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.VISIBLE);
                ((IptProbeViewHolder) holder).iv_alarm.setImageResource(R.mipmap.ic_2ch_small_low_alarm);
        }else {
                ((IptProbeViewHolder) holder).iv_alarm.setVisibility(View.INVISIBLE);
        }

        ((IptProbeViewHolder) holder).iv_alarm.setOnClickListener(new View.OnClickListener() {
            // Reports the position passed to this bind call, not one looked up when the tap
            // happens.
            @Override
            public void onClick(View v) {

                listener.IvAlarmClickLisener(position);
            }
        });

        ((IptProbeViewHolder) holder).tempUnit.setText(list.get(position).getUnit());
        ((IptProbeViewHolder) holder).startTemp.setText(list.get(position).getStartHeart());
        ((IptProbeViewHolder) holder).startUnit.setText(list.get(position).getUnit());
        ((IptProbeViewHolder) holder).stopTemp.setText(list.get(position).getStopHeart());
        ((IptProbeViewHolder) holder).stopUnit.setText(list.get(position).getUnit());

        // Glide loads the resource into the view and replaces any earlier request on that view, so
        // a reused card shows the image for its current record.
        if (list.get(position).getWorkStatus()) {
            //正在加热/待加热
            Glide.with(context).load(R.mipmap.ic_2ch_heart_gif).into(((IptProbeViewHolder) holder).iv_heartStatus);
        } else {
            //完成加热
            Glide.with(context).load(R.mipmap.ic_2ch_hearting_complete).into(((IptProbeViewHolder) holder).iv_heartStatus);

        }




        // Runs after the alarm checks and affects only the settings and history buttons. When the
        // record is offline, the buttons are disabled so they do not deliver clicks, although any
        // listener set by an earlier bind stays attached.
        if (list.get(position).getOnline()){
            ((IptProbeViewHolder) holder).iv_setting.setEnabled(true);
            ((IptProbeViewHolder) holder).iv_history.setEnabled(true);

            /**
             * 控制台点击事件
             */
            ((IptProbeViewHolder) holder).iv_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the console screen for the probe at the bound position.
                    listener.goSetting(position);
                }
            });

            /**
             * 历史记录点击事件
             */
            ((IptProbeViewHolder) holder).iv_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the history screen for the probe at the bound position.
                    listener.goHistory(position);
                }
            });
        }else {
            ((IptProbeViewHolder) holder).iv_setting.setEnabled(false);
            ((IptProbeViewHolder) holder).iv_history.setEnabled(false);
        }



    }

    @Override
    public int getItemCount() {
        // Reads the list's current size, so the list and any notify calls must stay in step.
        return this.list.size();
    }


    /**
     * Looks up every child view once per created card, so that binds do not repeat findViewById.
     */
    class IptProbeViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_probeNum;//探针编号
        private ImageView iv_alarm;//报警
        private RelativeLayout rl_unEr; //非Er布局
        private LinearLayout ll_Er; //Er布局
        private TextView temp;//温度
        private TextView tempUnit;//温度单位
        private TextView startTemp;//开始加热
        private TextView startUnit;//开始加热单位
        private TextView stopTemp;//停止加热
        private TextView stopUnit;//停止加热单位
        private ImageView iv_heartStatus;//加热状态
        private ImageView iv_setting;//进入控制台
        private ImageView iv_history;//历史记录

        /**
         * The casts require each id in item_2ch_probe to have the matching view type, or creating
         * the holder throws ClassCastException.
         */
        public IptProbeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iv_probeNum = (ImageView) itemView.findViewById(R.id.item_2ch_probeNum);
            this.iv_alarm = (ImageView) itemView.findViewById(R.id.item_2ch_alarm);
            this.rl_unEr = (RelativeLayout) itemView.findViewById(R.id.item_2ch_unEr);
            this.ll_Er = (LinearLayout) itemView.findViewById(R.id.item_2ch_Er);
            this.temp = (TextView) itemView.findViewById(R.id.item_2ch_temp);
            this.tempUnit = (TextView) itemView.findViewById(R.id.item_2ch_unit);
            this.startTemp = (TextView) itemView.findViewById(R.id.item_2ch_start_hearting);
            this.startUnit = (TextView) itemView.findViewById(R.id.item_2ch_start_unit);
            this.stopTemp = (TextView) itemView.findViewById(R.id.item_2ch_end_hearting);
            this.stopUnit = (TextView) itemView.findViewById(R.id.item_2ch_end_unit);
            this.iv_heartStatus = (ImageView) itemView.findViewById(R.id.item_2ch_heart_status);
            this.iv_setting = (ImageView) itemView.findViewById(R.id.item_2ch_setting);
            this.iv_history = (ImageView) itemView.findViewById(R.id.item_2ch_history);
        }
    }

    /**
     * Each callback receives the adapter position captured when the card was last fully bound.
     */
    public interface IptProeClickListener{
        //报警点击
        void IvAlarmClickLisener(int position);
        //跳转历史记录
        void goHistory(int position);
        //跳转控制台
        void goSetting(int position);
    }
}
