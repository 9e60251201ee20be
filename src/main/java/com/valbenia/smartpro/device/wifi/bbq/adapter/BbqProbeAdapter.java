/*
 * Renders one row per BBQ probe in a RecyclerView and runs a per-row alarm countdown.
 * onBindViewHolder fills each row from its ProbeBean and from SharedPreferences entries keyed by
 * device id and probe number. It starts at most one CountDownTimer per position. The timer does
 * not hold views; it finds the current holder through boundHolders, so recycling does not leave it
 * drawing into a stale row. Taps on the chart, clock and temperature icons go straight to
 * BbqProbeCallback. A tap on the number badge opens a ColorPopWindow whose choice comes back
 * through itemsOnClick as callback.setColor.
 */
package com.valbenia.smartpro.device.wifi.bbq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.bbq.bean.ProbeBean;
import com.valbenia.smartpro.device.wifi.bbq.util.BBQHelper;
import com.valbenia.smartpro.device.wifi.bbq.view.ColorPopWindow;

import java.util.ArrayList;
import java.util.List;

public class BbqProbeAdapter extends RecyclerView.Adapter{


    private Context context;
    private ArrayList<ProbeBean> list;
    private BbqProbeCallback callback;
    /**
     * One slot per position, null until that row's countdown is created. This class never resets a
     * slot, so after a countdown finishes, later binds at that position neither redraw the bar nor
     * start a new timer.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();
    /**
     * Tracks which holder currently shows each position. Timer callbacks read it at tick time
     * instead of capturing a holder, so they follow recycling and skip rows that are not bound.
     */
    private List<ProbeViewHolder> boundHolders = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean isOnline;
    /**
     * Twelve icons. Indices 0 to 10 follow the preset food indices used with BBQHelper.names, and
     * index 11 is the icon for any custom food.
     */
    private int[] images;
    /**
     * popWindow and number are written when a number badge is tapped and read later in
     * itemsOnClick. They describe the most recently opened popup only.
     */
    private ColorPopWindow popWindow;
    private int number;
    private String devId;
    /**
     * Eight palette colours in the same order as the bbq_color1 to bbq_color8 layouts handled in
     * itemsOnClick.
     */
    private int[] colors;


    /**
     * The list is stored by reference, not copied, so the caller's later edits show up on the next
     * bind.
     */
    public BbqProbeAdapter(Context context, ArrayList<ProbeBean> list, String devId, boolean isOnline, BbqProbeCallback callback){
        this.context = context;
        this.list = list;
        this.devId = devId;
        this.isOnline = isOnline;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        images = new int[]{
                R.mipmap.icon_bbq_bull,R.mipmap.icon_bbq_calf,R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig,R.mipmap.icon_bbq_chicken,R.mipmap.icon_bbq_turkey,
                R.mipmap.icon_bbq_fish,R.mipmap.icon_bbq_hamburger,R.mipmap.icon_bbq_fume,
                R.mipmap.icon_bbq_fire,R.mipmap.icon_bbq_pot,R.mipmap.icon_bbq_custom};

        // Pads both lists to four null slots. List.set in onBindViewHolder needs an existing slot,
        // so only positions 0 to 3 can be bound.
        for(int i = 0;i<4;i++){
            countDownTimers.add(null);
            boundHolders.add(null);
        }
        colors = new int[]{
                context.getResources().getColor(R.color.bbqNumber1),
                context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3),
                context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),
                context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7),
                context.getResources().getColor(R.color.bbqNumber8)
        };
    }

    /**
     * isOnline is read only in onBindViewHolder, so a change appears only after the rows are
     * rebound.
     */
    public void setIsOnline(boolean isOnline){
        this.isOnline = isOnline;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself. The parent is
        // passed so the layout params from item_bbq_list are resolved.
        return new ProbeViewHolder(inflater.inflate(R.layout.item_bbq_list, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Only the last row shows bottomLayout. The else branch is needed because a recycled
        // holder may still have it visible.
        if(position == list.size() - 1){
            ((ProbeViewHolder)viewHolder).bottomLayout.setVisibility(View.VISIBLE);
        }else{
            ((ProbeViewHolder)viewHolder).bottomLayout.setVisibility(View.GONE);
        }

        ProbeBean bean = list.get(position);
        // A holder is bound at one position at a time, so a recycled holder leaves its old slot.
        if (boundHolders.indexOf(viewHolder) >= 0) {
            boundHolders.set(boundHolders.indexOf(viewHolder), null);
        }
        // Registers this holder as the live view for the position, so the countdown at that slot
        // updates these views.
        boundHolders.set(position, (ProbeViewHolder) viewHolder);

        // The three values live in the preferences file named after the package, under devId +
        // probe number + suffix. Without a saved end time the default is now, so countTime comes
        // out at or below zero and the row shows 00:00:00. Without a saved interval the default is
        // also the current time, not zero.
        long time = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong(devId + bean.getNumber() + "clock_time",System.currentTimeMillis());
        long interval = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong(devId + bean.getNumber() + "clock_interval_time",System.currentTimeMillis());
        String content = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(devId + bean.getNumber() + "clock_content",null);

        // Milliseconds left until the stored end time. This value is also the CountDownTimer
        // duration further down.
        long countTime = time - System.currentTimeMillis();

        String result;

        // Splits whole seconds into hours, minutes and seconds. For example, 3725000 ms gives 3725
        // s, so hh = 1, mm = 3725 / 60 % 60 = 2 and ss = 5. Anything under one second falls to
        // 00:00:00.
        if(countTime > 0){
            int time1 = (int) (countTime / 1000);
            int hh = time1 / 3600;
            int mm = time1 / 60 % 60;
            int ss = time1 % 60;
            result = StringUtils.intToLen(hh,2) + ":" + StringUtils.intToLen(mm,2) + ":" + StringUtils.intToLen(ss,2);
        }else {
            result = "00:00:00";
        }

        // The bar and text are set up only while no timer exists for this position. After that,
        // the timer's ticks own them.
        if(countDownTimers.get(position) == null){
            RelativeLayout.LayoutParams layoutParams;
            if(result.equals("00:00:00") || interval == 0){
                layoutParams = new RelativeLayout.LayoutParams(dpToPx(90.0),dpToPx(7.0));
            }else {
                // The white bar shrinks in proportion to elapsed time, using long integer
                // division. For example, interval 600000 and countTime 300000 give 300000 * 90 /
                // 600000 = 45, so the width is 90dp minus 45dp.
                layoutParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx((interval - countTime) * 90 / interval),dpToPx(7.0));
            }
            layoutParams.leftMargin = dpToPx(3);
            layoutParams.rightMargin = dpToPx(3);
            layoutParams.topMargin = dpToPx(3);
            layoutParams.bottomMargin = dpToPx(3);
            ((ProbeViewHolder)viewHolder).clockWhite.setLayoutParams(layoutParams);
            ((ProbeViewHolder)viewHolder).clockText.setText(result);
        }

        ((ProbeViewHolder)viewHolder).numberText.setText(bean.getNumber() + "");
        ((ProbeViewHolder)viewHolder).numberText.setTextColor(Color.parseColor(bean.getColor()));
        ((ProbeViewHolder)viewHolder).numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Screen coordinates of the badge, used to anchor the popup at the badge.
                int []location = new int[2];

                ((ProbeViewHolder)viewHolder).numberText.getLocationOnScreen(location);


                popWindow = new ColorPopWindow(context,bean.getColor(),itemsOnClick);
                popWindow.setBackgroundDrawable(new BitmapDrawable());

                // A badge whose top is less than 300dp from the screen top gets the popup at its
                // own position. Otherwise the popup is lifted 150dp higher. The boolean passed to
                // setBackgroud records which placement was used.
                if(location[1] < dpToPx(150) * 2){
                    popWindow.showAtLocation(((ProbeViewHolder)viewHolder).numberText, Gravity.NO_GRAVITY,location[0],location[1]);
                    popWindow.setBackgroud(true);
                }else {
                    popWindow.showAtLocation(((ProbeViewHolder)viewHolder).numberText, Gravity.NO_GRAVITY,location[0],location[1] - dpToPx(150));
                    popWindow.setBackgroud(false);
                }
                // Remembers which probe the popup belongs to, for the setColor callback in
                // itemsOnClick.
                number = bean.getNumber();
            }
        });

        // Stored values are Fahrenheit: temp in hundredths, high and low in tenths. The Celsius
        // branch converts with (F - 32) / 1.8 and adds 0.5; the temperature is then floored, so it
        // also rounds below 0 ℃, while high and low (presets start at 32 ℉) are cast. Example:
        // temp 21200 shows 212 in ℉ and 100 in ℃; high 1650 shows 165 in ℉ and 74 in ℃. Any
        // other unit leaves the three numbers as they were.
        if("\u2109".equals(bean.getUnit())) {
            ((ProbeViewHolder) viewHolder).tempText.setText((int) (bean.getTemp() / 10 / 10. + 0.5) + "");
            ((ProbeViewHolder) viewHolder).highText.setText((int) (bean.getHigh() / 10. + 0.5)+ "");
            ((ProbeViewHolder) viewHolder).lowText.setText((int) (bean.getLow() / 10. + 0.5) + "");
        }else if("\u2103".equals(bean.getUnit())){
            ((ProbeViewHolder) viewHolder).tempText.setText((int) Math.floor((bean.getTemp() / 10 / 10. - 32) / 1.8 + 0.5) + "");
            ((ProbeViewHolder) viewHolder).highText.setText((int) ((bean.getHigh() / 10. - 32) / 1.8 + 0.5) + "");
            ((ProbeViewHolder) viewHolder).lowText.setText((int) ((bean.getLow() / 10. - 32) / 1.8 + 0.5) + "");
        }
        ((ProbeViewHolder) viewHolder).tempUnitText.setText(bean.getUnit());
        ((ProbeViewHolder) viewHolder).highUnitText.setText(bean.getUnit());
        ((ProbeViewHolder) viewHolder).lowUnitText.setText(bean.getUnit());

        // Mode 00 shows the not-set panel. Mode 10 shows the info panel without a low limit, and
        // mode 11 shows it with one. Any other mode leaves the visibility from whatever this
        // holder showed before.
        if("00".equals(bean.getMode())){
            ((ProbeViewHolder) viewHolder).norightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
        }else if("10".equals(bean.getMode())){
            ((ProbeViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).noLowLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).lowLayout.setVisibility(View.GONE);
        }else if("11".equals(bean.getMode())){
            ((ProbeViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).noLowLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).lowLayout.setVisibility(View.VISIBLE);
        }

        if(!"00".equals(bean.getMode())){
            // Indices above 10 mark a custom food. Its name is decoded from the bean, and the
            // custom icon at images[11] is shown.
            if(bean.getIconIndex() > 10){
                // The split pattern is a regex for the literal separator #^#. Only the first piece
                // is shown as the name.
                String[] names = StringUtils.decode(bean.getName()).split("#\\^#");
                ((ProbeViewHolder) viewHolder).nameText.setText(names[0]);
                ((ProbeViewHolder) viewHolder).iconImage.setImageResource(images[11]);
            }else {
                ((ProbeViewHolder) viewHolder).nameText.setText(BBQHelper.names[bean.getIconIndex()]);
                ((ProbeViewHolder) viewHolder).iconImage.setImageResource(images[bean.getIconIndex()]);
            }
            // Degree indices past the end of BBQHelper.degrees are clamped to the last entry. A
            // negative index is not clamped.
            if(bean.getDegreeIndex() > BBQHelper.degrees.length -1 ){
                ((ProbeViewHolder) viewHolder).titleText.setText(BBQHelper.degrees[BBQHelper.degrees.length -1]);
            }else {
                ((ProbeViewHolder) viewHolder).titleText.setText(BBQHelper.degrees[bean.getDegreeIndex()]);
            }
        }else{
            ((ProbeViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
            ((ProbeViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            ((ProbeViewHolder) viewHolder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
        }

        ((ProbeViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callback.trendChart(bean.getNumber());
            }
        });

        ((ProbeViewHolder) viewHolder).clockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.alarmClock(bean.getNumber());
            }
        });

        ((ProbeViewHolder) viewHolder).tempImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.preset(bean);
            }
        });

        // Offline or faulty probes get a greyed, disabled row that overrides the mode panels
        // chosen above. Setting clockText to 00:00:00 here comes before the check at the countdown
        // step, so such rows never start a timer.
        if(!isOnline || bean.isFault()){

            ((ProbeViewHolder) viewHolder).norightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).numberText.setTextColor(Color.parseColor("#CCCCCC"));
            ((ProbeViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            ((ProbeViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
            ((ProbeViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
            ((ProbeViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number_disenable);
            ((ProbeViewHolder) viewHolder).titleText.setVisibility(View.INVISIBLE);
            ((ProbeViewHolder) viewHolder).noProbeImage.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).tempLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).noProbeLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_enable);
            ((ProbeViewHolder) viewHolder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_enable);
            ((ProbeViewHolder) viewHolder).clockText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
            ((ProbeViewHolder) viewHolder).clockText.setText("00:00:00");
            ((ProbeViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
            ((ProbeViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
            ((ProbeViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);

            ((ProbeViewHolder) viewHolder).chartImage.setEnabled(false);
            ((ProbeViewHolder) viewHolder).clockImage.setEnabled(false);
            ((ProbeViewHolder) viewHolder).tempImage.setEnabled(false);
            ((ProbeViewHolder) viewHolder).numberText.setEnabled(false);

        }else {
            // Restores every style the disabled branch changes, because a recycled holder may have
            // been greyed on an earlier bind. The name stays grey while no preset is set (mode
            // 00).
            if(!"00".equals(bean.getMode())){
                ((ProbeViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
            }else{
                ((ProbeViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
            }
            ((ProbeViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number);
            ((ProbeViewHolder) viewHolder).titleText.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).noProbeImage.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).tempLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).noProbeLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
            ((ProbeViewHolder) viewHolder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
            ((ProbeViewHolder) viewHolder).clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
            ((ProbeViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart);
            ((ProbeViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock);
            ((ProbeViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature);
            ((ProbeViewHolder) viewHolder).chartImage.setEnabled(true);
            ((ProbeViewHolder) viewHolder).clockImage.setEnabled(true);
            ((ProbeViewHolder) viewHolder).tempImage.setEnabled(true);
            ((ProbeViewHolder) viewHolder).numberText.setEnabled(true);
        }

        // A countdown starts only when the text set above is non-zero, which means countTime is at
        // least 1000 ms. That keeps the divisions by countTime in onTick away from zero.
        if(!((ProbeViewHolder) viewHolder).clockText.getText().toString().equals("00:00:00")){

            if(countDownTimers.get(position) == null){

                // The countdown runs from the remaining time at bind, ticking once a second. On
                // finish it resets the bar to full width and passes the stored alarm text to the
                // callback. Ticks update the holder bound at this position, if any.
                countDownTimers.set(position,new CountDownTimer(countTime,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The holder is looked up on every tick. If no row is bound at this
                        // position, the tick is skipped while the timer keeps running.
                        final ProbeViewHolder holder = boundHolders.get(position);
                        if (holder == null) {
                            return;
                        }
                        // Same hh:mm:ss split as at bind time, applied to the time still left.
                        int time2 = (int) (millisUntilFinished / 1000);
                        int hh1 = time2 / 3600;
                        int mm1 = time2 / 60 % 60;
                        int ss1 = time2 % 60;
                        holder.clockText.setText(StringUtils.intToLen(hh1,2) + ":" + StringUtils.intToLen(mm1,2) + ":" + StringUtils.intToLen(ss1,2));

                        RelativeLayout.LayoutParams layoutParams;
                        // With no interval, the bar measures progress against the countdown's own
                        // length. Otherwise it uses the stored interval. For example, interval
                        // 600000 with 150000 left gives 90 * 450000 / 600000 = 67, so the width is
                        // 90dp minus 67dp.
                        if (interval == 0) {
                            layoutParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (countTime - millisUntilFinished) / countTime), dpToPx(7));
                        } else {
                            layoutParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (interval - millisUntilFinished) / interval), dpToPx(7));
                        }
                        layoutParams.leftMargin = dpToPx(3);
                        layoutParams.rightMargin = dpToPx(3);
                        layoutParams.topMargin = dpToPx(3);
                        layoutParams.bottomMargin = dpToPx(3);
                        holder.clockWhite.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onFinish() {

                        // Resets the bar to its full 90dp width and clears the text, but only on a
                        // row that is still bound to this position.
                        final ProbeViewHolder holder = boundHolders.get(position);
                        if (holder != null) {
                            holder.clockText.setText("00:00:00");
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(90),dpToPx(7));
                            layoutParams.leftMargin = dpToPx(3);
                            layoutParams.rightMargin = dpToPx(3);
                            layoutParams.topMargin = dpToPx(3);
                            layoutParams.bottomMargin = dpToPx(3);
                            holder.clockWhite.setLayoutParams(layoutParams);
                        }
                        // The alarm callback fires even when no row is bound. content is the
                        // stored alarm text and is null if none was saved.
                        callback.showAlarm(bean.getNumber(),content);

                    }
                });

                countDownTimers.get(position).cancel();
                countDownTimers.get(position).start();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per bean in the shared list.
        return list.size();
    }

    /**
     * Receives clicks from the ColorPopWindow. It dismisses the popup, then maps the clicked
     * colour layout to its palette entry and reports it for the probe saved in number. Ids outside
     * the eight layouts only dismiss the popup.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){

        public void onClick(View v) {
            popWindow.dismiss();

            switch (v.getId()){
                case R.id.bbq_color1_layout:
                    // Hex string from StringUtils.toHexColor with its first character removed.
                    callback.setColor(number,StringUtils.toHexColor(colors[0]).substring(1));
                    break;
                case R.id.bbq_color2_layout:
                    callback.setColor(number,StringUtils.toHexColor(colors[1]).substring(1));
                    break;
                case R.id.bbq_color3_layout:
                    callback.setColor(number,StringUtils.toHexColor(colors[2]).substring(1));
                    break;
                case R.id.bbq_color4_layout:
                    callback.setColor(number,StringUtils.toHexColor(colors[3]).substring(1));
                    break;
                case R.id.bbq_color5_layout:
                    callback.setColor(number,StringUtils.toHexColor(colors[4]).substring(1));
                    break;
                case R.id.bbq_color6_layout:
                    callback.setColor(number,StringUtils.toHexColor(colors[5]).substring(1));
                    break;
                case R.id.bbq_color7_layout:
                    callback.setColor(number,StringUtils.toHexColor(colors[6]).substring(1));
                    break;
                case R.id.bbq_color8_layout:
                    callback.setColor(number,StringUtils.toHexColor(colors[7]).substring(1));
                    break;

            }

        }

    };


    /**
     * Rounds half away from zero after scaling by screen density. For example, at density 2.75,
     * 7dp gives 19.25 + 0.5, which truncates to 19px, and 90dp gives 247.5 + 0.5, which is 248px.
     */
    private int dpToPx(double dp){
        float displayMetrics = context.getResources().getDisplayMetrics().density;
        return (int) (dp * displayMetrics + (dp >= 0 ? 1: -1) * 0.5f);
    }

    /**
     * Holds every view of item_bbq_list that the bind logic touches. The lookups happen once per
     * inflated row. clockWhite is the fill bar whose width shows the remaining countdown inside
     * clockProgress.
     */
    class ProbeViewHolder extends RecyclerView.ViewHolder{

        ImageView iconImage;
        TextView nameText,numberText,tempText,tempUnitText,highText,highUnitText,lowText,lowUnitText,titleText,clockText;
        ImageView chartImage,clockImage,tempImage,noProbeImage;
        LinearLayout rightLayout,norightLayout,lowLayout,noLowLayout,tempLayout,noProbeLayout,clockWhite;
        RelativeLayout clockProgress,bottomLayout;

        public ProbeViewHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = itemView.findViewById(R.id.tv_bbq_food_name);
            numberText = itemView.findViewById(R.id.tv_bbq_number);
            tempText = itemView.findViewById(R.id.tv_bbq_food_temp);
            tempUnitText = itemView.findViewById(R.id.tv_bbq_food_temp_unit);
            highText = itemView.findViewById(R.id.iv_bbq_food_highest_temp);
            highUnitText = itemView.findViewById(R.id.iv_bbq_food_highest_unit);
            lowText = itemView.findViewById(R.id.iv_bbq_food_lowest_temp);
            lowUnitText = itemView.findViewById(R.id.iv_bbq_food_lowest_unit);
            titleText = itemView.findViewById(R.id.tv_bbq_temp_title);
            chartImage = itemView.findViewById(R.id.iv_bbq_trend_chart);
            clockImage = itemView.findViewById(R.id.iv_bbq_alarm_clock);
            tempImage = itemView.findViewById(R.id.iv_bbq_temperature);
            rightLayout = itemView.findViewById(R.id.ll_bbq_probe_right_info);
            norightLayout = itemView.findViewById(R.id.ll_bbq_probe_right_nosetting);
            lowLayout = itemView.findViewById(R.id.ll_bbq_food_lowest);
            noLowLayout = itemView.findViewById(R.id.ll_low_temp_nosetting);
            tempLayout = itemView.findViewById(R.id.ll_bbq_food_temp);
            noProbeLayout = itemView.findViewById(R.id.ll_bbq_noprobe);

            clockText = itemView.findViewById(R.id.tv_bbq_alarm_clock);
            clockProgress = itemView.findViewById(R.id.iv_bbq_alarm_clock_progress);
            clockWhite = itemView.findViewById(R.id.ll_clock_white);
            noProbeImage = itemView.findViewById(R.id.iv_bbq_noprobe_icon);
            bottomLayout = itemView.findViewById(R.id.bbq_item_bottom_layout);
        }
    }

    /**
     * Implemented by the host screen. Each method receives the probe number, or the whole bean for
     * preset. showAlarm is called from a timer's onFinish, and setColor receives a hex string
     * without its first character.
     */
    public interface BbqProbeCallback{
        void trendChart(int number);
        void alarmClock(int number);
        void preset(ProbeBean bean);
        void showAlarm(int number,String content);
        void setColor(int number,String color);
    }
}
