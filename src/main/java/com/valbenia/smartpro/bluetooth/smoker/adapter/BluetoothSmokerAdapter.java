/*
 * Binds a list of ProbeBean readings for one Bluetooth device into a RecyclerView. Probe number 1
 * uses the smoker-stove row and every other probe uses the food-probe row. Each bind reads the
 * device status from SmartApplication.bleDeviceBeans at index pos, and greys out and disables the
 * row when the status is "Disconnect" or the reading is 6000 or more. Buttons and the color popup
 * send user actions to the ProbeCallback given to the constructor; opening a popup records its
 * probe in number, and itemsOnClick reports the chosen color for that probe. For food probes, a
 * pending countdown stored in SharedPreferences becomes a CountDownTimer kept in countDownTimers
 * by position; the timer draws through clockHolders, which each bind points at the holder now
 * showing that position, and calls showAlarm when it ends.
 */
package com.valbenia.smartpro.bluetooth.smoker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.wifi.smoker.view.SmokerColorPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two view types share one adapter; inside onBindViewHolder, the holder's runtime class picks the
 * branch, not the view type value.
 */
public class BluetoothSmokerAdapter extends RecyclerView.Adapter {
    /**
     * View type for the row whose probe number is 1; PROBE_BBQ covers every other probe number.
     */
    private static final int PROBE_SMOKER = 0;
    private static final int PROBE_BBQ = 1;

    /**
     * Backing data, held by reference; getItemCount reads its current size on each call.
     */
    private List<ProbeBean> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Food icons looked up at iconIndex-1 for iconIndex 1 to 11; the entry at index 11 serves
     * every iconIndex above 11.
     */
    private int[] images;
    /**
     * Eight palette colors, indexes 0 to 7, in the same order as the eight color buttons handled
     * by itemsOnClick.
     */
    private int[] colors;
    /**
     * Holds only the most recently opened color popup; itemsOnClick dismisses whatever this field
     * holds at that moment.
     */
    private SmokerColorPopWindow popWindow;
    /**
     * Probe number of the row whose color popup was opened last; itemsOnClick sends the chosen
     * color for this probe.
     */
    private int number;
    /**
     * Food names at the same iconIndex-1 offset as images; it has one entry fewer because
     * iconIndex above 11 takes its name from the probe's stored name.
     */
    private String[] names;
    /**
     * Doneness labels picked by degreeIndex; an index past the end is clamped to the last label.
     */
    private String[] degrees;
    /**
     * Device address, used as the prefix of the SharedPreferences keys that hold each probe's
     * pending countdown.
     */
    private String address;
    /**
     * Index of this device in SmartApplication.bleDeviceBeans, read on every bind for the
     * connection status.
     */
    private int pos;

    /**
     * One slot per adapter position, null until a countdown starts there. Binds call get(position)
     * and set(position), so probesize passed to the constructor must be at least the number of
     * items.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<CountDownTimer>();

    /**
     * The BBQ holder currently bound at each adapter position. Running timers write into it.
     */
    private Map<Integer, BBQViewHolder> clockHolders = new HashMap<Integer, BBQViewHolder>();

    /**
     * Takes the probe list by reference plus the device's index in
     * SmartApplication.bleDeviceBeans; nothing is bound here. Palette colors are resolved from
     * resources once, so the values sent by itemsOnClick do not change for the life of the
     * adapter.
     */
    public BluetoothSmokerAdapter(Context context,List<ProbeBean> list,String address,int probesize,int position,ProbeCallback probeCallback) {
        this.context=context;
        this.list=list;
        this.address=address;
        this.pos=position;
        this.callback=probeCallback;
        inflater= LayoutInflater.from(context);

        images = new int[]{R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf,
                R.mipmap.icon_bbq_mutton, R.mipmap.icon_bbq_pig,
                R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey,
                R.mipmap.icon_bbq_fish,R.mipmap.icon_bbq_hamburger,
                R.mipmap.icon_bbq_fume, R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom};


        names = new String[]{"Beef","Veal","Lamb","Pork","Chicken","Turkey","Fish","Hamburger","BBQ Smoke","Hot Smoke","Cold Smoke"};
        degrees = new String[]{"Rare","M.Rare","Medium","M.Well","Done"};
        colors = new int[]{context.getResources().getColor(R.color.smokerColor),context.getResources().getColor(R.color.bbqNumber1),
                context.getResources().getColor(R.color.bbqNumber2),context.getResources().getColor(R.color.bbqNumber3),context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),context.getResources().getColor(R.color.bbqNumber6),context.getResources().getColor(R.color.bbqNumber7)};


        // The nulls make every position up to probesize-1 a valid index and mark it as having no
        // timer; without them get(position) in the BBQ bind throws IndexOutOfBoundsException.
        for (int i = 0; i < probesize ; i++) {
            countDownTimers.add(null);
        }
    }

    /**
     * The layout depends only on the probe number: probe numbers 1, 2, 3 give PROBE_SMOKER,
     * PROBE_BBQ, PROBE_BBQ.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position).getProbeNum() == 1){
            return PROBE_SMOKER;
        }else {
            return PROBE_BBQ;
        }

    }

    /**
     * Inflates with the parent for layout params but without attaching, since RecyclerView
     * attaches item views itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == PROBE_SMOKER){
            return new SmokerViewHolder(inflater.inflate(R.layout.item_smoker_list, parent, false));
        }else {
            return new BBQViewHolder(inflater.inflate(R.layout.item_bbq_list, parent, false));
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rebuilds the row from the ProbeBean and the device status on every call. Holders are
     * recycled between positions, so each path sets the visibility, images and enabled state of
     * the views it uses. Only the BBQ branch owns countdown timers.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final ProbeBean probeBean=list.get(position);


        // With no device at index pos, the bind stops before touching the holder, which keeps
        // whatever it showed last.
        if(pos>=SmartApplication.bleDeviceBeans.size()){
            return;
        }

        if (viewHolder instanceof SmokerViewHolder){
            // A disconnected device or a reading of 6000 or more puts the smoker row in its
            // placeholder state: no-settings icon and text, 00:00 time, disabled buttons, and no
            // click listener on the icon, so the color popup cannot open.
            if(SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Disconnect")||probeBean.getCurrentTemp()>=6000) {
                ((SmokerViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                ((SmokerViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                ((SmokerViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                ((SmokerViewHolder) viewHolder).noProbeImage.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).noProbeLayout.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).norightLayout.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).tempLayout.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).modeText.setVisibility(View.INVISIBLE);
                ((SmokerViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).rightLayout2.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).timeText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                ((SmokerViewHolder) viewHolder).timeText.setText("00:00");

                ((SmokerViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_smoker_stove_chart_disable);
                ((SmokerViewHolder) viewHolder).settingImage.setImageResource(R.mipmap.icon_smoker_stove_set_disable);
                ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_off);


                ((SmokerViewHolder) viewHolder).statusImage.setEnabled(false);
                ((SmokerViewHolder) viewHolder).chartImage.setEnabled(false);
                ((SmokerViewHolder) viewHolder).settingImage.setEnabled(false);
                ((SmokerViewHolder) viewHolder).iconImage.setOnClickListener(null);
            }else {
                ((SmokerViewHolder) viewHolder).nameText.setTextColor( Color.parseColor("#3C3C3C"));
                ((SmokerViewHolder) viewHolder).noProbeImage.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).noProbeLayout.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).tempLayout.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).modeText.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).timeText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));


                // Only the exact status "Connected" enables the chart, setting and power buttons;
                // any other status that is not "Disconnect" still shows live values, but with
                // those buttons disabled.
                if (SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Connected")){
                    ((SmokerViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_smoker_stove_chart_enable);
                    ((SmokerViewHolder) viewHolder).settingImage.setImageResource(R.mipmap.icon_smoker_stove_set_enable);

                    ((SmokerViewHolder) viewHolder).statusImage.setEnabled(true);
                    ((SmokerViewHolder) viewHolder).chartImage.setEnabled(true);
                    ((SmokerViewHolder) viewHolder).settingImage.setEnabled(true);
                }else {
                    ((SmokerViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_smoker_stove_chart_disable);
                    ((SmokerViewHolder) viewHolder).settingImage.setImageResource(R.mipmap.icon_smoker_stove_set_disable);

                    ((SmokerViewHolder) viewHolder).statusImage.setEnabled(false);
                    ((SmokerViewHolder) viewHolder).chartImage.setEnabled(false);
                    ((SmokerViewHolder) viewHolder).settingImage.setEnabled(false);
                }



                // Work mode 0 shows the first right panel with highTemp as the preset and the fan
                // speed; every other mode shows the second panel with highest, target and fan
                // speed plus a grill-size icon and label.
                if(probeBean.getWorkMode() == 0){
                    ((SmokerViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
                    ((SmokerViewHolder) viewHolder).rightLayout2.setVisibility(View.GONE);

                    ((SmokerViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.smoker_chart_manual_fan);
                    ((SmokerViewHolder) viewHolder).nameText.setText("");
                    ((SmokerViewHolder) viewHolder).modeText.setText(context.getText(R.string.smoker_manual_fan));
                    ((SmokerViewHolder) viewHolder).presetText.setText(String.valueOf(probeBean.getHighTemp()));
                    ((SmokerViewHolder) viewHolder).presetUnitText.setText(probeBean.getUnit());
                    ((SmokerViewHolder) viewHolder).speedText.setText(String.valueOf(probeBean.getFanSpeed()));

                }else {
                    ((SmokerViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
                    ((SmokerViewHolder) viewHolder).rightLayout2.setVisibility(View.VISIBLE);

                    // Grill size indexes two SmokerHelper arrays, each guarded by that array's
                    // length; when it is out of range, the icon or label keeps what the holder
                    // showed before.
                    if (probeBean.getGrillSize() < SmokerHelper.SMOKER_STOVE_IMAGES.length){
                        ((SmokerViewHolder) viewHolder).iconImage.setImageResource(SmokerHelper.SMOKER_STOVE_IMAGES[probeBean.getGrillSize()]);
                    }
                    if (probeBean.getGrillSize() < SmokerHelper.TEXTS.length){

                        ((SmokerViewHolder) viewHolder).nameText.setText(SmokerHelper.TEXTS[probeBean.getGrillSize()]);
                    }
                    ((SmokerViewHolder) viewHolder).modeText.setText(context.getText(R.string.smoker_bbq));
                    ((SmokerViewHolder) viewHolder).highText.setText(String.valueOf(probeBean.getHighTemp()));
                    ((SmokerViewHolder) viewHolder).highUnitText.setText(probeBean.getUnit());

                    ((SmokerViewHolder) viewHolder).targetText.setText(String.valueOf(probeBean.getTargetTemp()));
                    ((SmokerViewHolder) viewHolder).targetUnitText.setText(probeBean.getUnit());
                    ((SmokerViewHolder) viewHolder).speedText2.setText(String.valueOf(probeBean.getFanSpeed()));
                }

                // The raw reading is in tenths of a degree, so 2257 becomes 225.7 before the
                // unit-specific step.
                double tempC = probeBean.getCurrentTemp()/10.0;
                int temp;

                // When the unit matches this constant, the value goes through SmokerHelper.getFToC
                // and the int cast truncates toward zero; any other unit skips the conversion.
                if (probeBean.getUnit().equals("\u2103")) {//摄氏度
                    temp = (int) SmokerHelper.getFToC(tempC);
                    ((SmokerViewHolder) viewHolder).tempText.setText(String.valueOf(temp));
                }else {
                    // Adding 0.5 before the cast rounds half up for non-negative values: 225.7
                    // gives 226 and 225.4 gives 225.
                    temp = (int) (tempC +0.5);
                    ((SmokerViewHolder) viewHolder).tempText.setText(String.valueOf(temp));
                }
                ((SmokerViewHolder) viewHolder).tempUnitText.setText(probeBean.getUnit());
                ((SmokerViewHolder) viewHolder).timeText.setText(String.format("%1$02d:%2$02d",probeBean.getWorkHour(),probeBean.getWorkMin()));

                // The power icon shows workStatus as it was at bind time; clicking it only calls
                // stoveSwitch and does not change the icon itself.
                if(probeBean.isWorkStatus()){
                    ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_on);
                }else{
                    ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_off);
                }

                ((SmokerViewHolder) viewHolder).iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Screen coordinates anchor the popup, because showAtLocation with
                        // NO_GRAVITY takes absolute offsets.
                        int xy[] = new int[2];
                        ((SmokerViewHolder) viewHolder).iconImage.getLocationOnScreen(xy);
                        // Each click creates a new popup and replaces the reference in popWindow;
                        // itemsOnClick receives the button taps.
                        popWindow = new SmokerColorPopWindow(context,probeBean.getColor(),itemsOnClick);
                        popWindow.setBackgroundDrawable(new BitmapDrawable());
                        // Opens 30 dp below the icon's top edge; at density 3.0, dpToPx(30) is 90
                        // px.
                        popWindow.showAtLocation(((SmokerViewHolder) viewHolder).iconImage, Gravity.NO_GRAVITY, xy[0], xy[1] + dpToPx(30));

                        popWindow.setBackgroud(true);
                        // Set when the popup opens, and read later by itemsOnClick when a color is
                        // tapped.
                        number = probeBean.getProbeNum();
                    }
                });
            }

            ((SmokerViewHolder) viewHolder).statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These three listeners are attached in both states; in the placeholder state
                    // the views are disabled, so taps do not reach the callback.
                    callback.stoveSwitch();
                }
            });
            ((SmokerViewHolder) viewHolder).settingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.stoveSet();

                }
            });
            ((SmokerViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.trendChart(probeBean.getProbeNum());
                }
            });
        }else {
            // Drops any entry that still maps to this recycled holder under its old position, then
            // registers it under the new one, so a timer for the old position stops drawing into a
            // row that now shows another probe.
            clockHolders.values().remove(viewHolder);
            clockHolders.put(position, (BBQViewHolder) viewHolder);
            // Only the last position shows bottomLayout; other binds hide it explicitly because a
            // recycled holder may have come from the last position.
            if (position == list.size()-1){
                ((BBQViewHolder) viewHolder).bottomLayout.setVisibility(View.VISIBLE);
            }else {
                ((BBQViewHolder) viewHolder).bottomLayout.setVisibility(View.GONE);
            }

            ((BBQViewHolder) viewHolder).numberText.setText(String.valueOf(probeBean.getProbeNum()-1));
            // Same placeholder test as the smoker row: the badge is greyed, the temperature and
            // preset panels are hidden, the clock shows 00:00:00, and the chart, clock, preset and
            // badge views are disabled. The badge text set just above is the probe number minus
            // one, so probe 2 shows 1.
            if(SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Disconnect")||probeBean.getCurrentTemp()>=6000) {
                ((BBQViewHolder) viewHolder).numberText.setTextColor(Color.parseColor("#CCCCCC"));
                ((BBQViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number_disenable);

                ((BBQViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                ((BBQViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                ((BBQViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                ((BBQViewHolder) viewHolder).noProbeImage.setVisibility(View.VISIBLE);
                ((BBQViewHolder) viewHolder).noProbeLayout.setVisibility(View.VISIBLE);
                ((BBQViewHolder) viewHolder).norightLayout.setVisibility(View.VISIBLE);
                ((BBQViewHolder) viewHolder).tempLayout.setVisibility(View.GONE);
                ((BBQViewHolder) viewHolder).titleText.setVisibility(View.INVISIBLE);
                ((BBQViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
                ((BBQViewHolder) viewHolder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_enable);
                ((BBQViewHolder) viewHolder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_enable);
                ((BBQViewHolder) viewHolder).clockText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                ((BBQViewHolder) viewHolder).clockText.setText("00:00:00");

                ((BBQViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
                ((BBQViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
                ((BBQViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);

                ((BBQViewHolder) viewHolder).chartImage.setEnabled(false);
                ((BBQViewHolder) viewHolder).clockImage.setEnabled(false);
                ((BBQViewHolder) viewHolder).tempImage.setEnabled(false);
                ((BBQViewHolder) viewHolder).numberText.setEnabled(false);
            }else {
                ((BBQViewHolder) viewHolder).nameText.setTextColor( Color.parseColor("#3C3C3C"));
                ((BBQViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number);
                ((BBQViewHolder) viewHolder).noProbeImage.setVisibility(View.GONE);
                ((BBQViewHolder) viewHolder).noProbeLayout.setVisibility(View.GONE);
                ((BBQViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
                ((BBQViewHolder) viewHolder).tempLayout.setVisibility(View.VISIBLE);
                ((BBQViewHolder) viewHolder).titleText.setVisibility(View.VISIBLE);
                ((BBQViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
                ((BBQViewHolder) viewHolder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
                ((BBQViewHolder) viewHolder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
                ((BBQViewHolder) viewHolder).clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));

                ((BBQViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart);
                ((BBQViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock);
                ((BBQViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature);

                ((BBQViewHolder) viewHolder).chartImage.setEnabled(true);
                ((BBQViewHolder) viewHolder).clockImage.setEnabled(true);
                ((BBQViewHolder) viewHolder).tempImage.setEnabled(true);
                ((BBQViewHolder) viewHolder).numberText.setEnabled(true);

                // The active path first enables every button, then this second test switches the
                // icons back to disabled for any status other than "Connected".
                if(SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Connected")) {
                    ((BBQViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart);
                    ((BBQViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock);
                    ((BBQViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature);

                    ((BBQViewHolder) viewHolder).chartImage.setEnabled(true);
                    ((BBQViewHolder) viewHolder).clockImage.setEnabled(true);
                    ((BBQViewHolder) viewHolder).tempImage.setEnabled(true);
                    ((BBQViewHolder) viewHolder).numberText.setEnabled(true);
                }else {
                    ((BBQViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
                    ((BBQViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
                    ((BBQViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);

                    ((BBQViewHolder) viewHolder).chartImage.setEnabled(false);
                    ((BBQViewHolder) viewHolder).clockImage.setEnabled(false);
                    ((BBQViewHolder) viewHolder).tempImage.setEnabled(false);
                    ((BBQViewHolder) viewHolder).numberText.setEnabled(false);
                }



                // A stored color string goes through Color.parseColor, which throws
                // IllegalArgumentException on a format it does not accept. With no stored color,
                // the default comes from SmokerHelper.CHART_LINE_COLORS at probeNum-1, so probe 2
                // takes entry 1.
                if(probeBean.getColor() != null){
                    ((BBQViewHolder) viewHolder).numberText.setTextColor(Color.parseColor(probeBean.getColor()));
                }else {
                    ((BBQViewHolder) viewHolder).numberText.setTextColor(SmokerHelper.CHART_LINE_COLORS[probeBean.getProbeNum() - 1]);
                }
                ((BBQViewHolder) viewHolder).numberText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The badge's screen position decides where the popup opens.
                        int xy[] = new int[2];
                        ((BBQViewHolder) viewHolder).numberText.getLocationOnScreen(xy);
                        popWindow = new SmokerColorPopWindow(context,probeBean.getColor(),itemsOnClick);
                        popWindow.setBackgroundDrawable(new BitmapDrawable());
                        // When the badge sits less than twice dpToPx(150) from the top of the
                        // screen, the popup opens at the badge itself; lower down it opens
                        // dpToPx(150) higher. At density 2.0 the threshold is 600 px. The flag
                        // passed to setBackgroud differs between the two placements.
                        if (xy[1]<(dpToPx(150)*2)){
                            popWindow.showAtLocation(((BBQViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, xy[0], xy[1]);
                            popWindow.setBackgroud(true);
                        }else {
                            popWindow.showAtLocation(((BBQViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, xy[0], xy[1]-dpToPx(150));
                            popWindow.setBackgroud(false);
                        }
                        // Replaces the probe recorded by any earlier popup, smoker or BBQ, so the
                        // next color choice applies to this probe.
                        number = probeBean.getProbeNum();
                    }
                });

                // iconIndex 0 means no food preset: the no-settings name and icon and the
                // no-preset title are shown, and degreeIndex is not read.
                if(probeBean.getIconIndex() == 0) {

                     ((BBQViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                     ((BBQViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                     ((BBQViewHolder) viewHolder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
                }else {

                    // Indexes above 11 take the custom icon images[11] and the probe's own stored
                    // name. Indexes 1 to 11 map to names and images at iconIndex-1, so iconIndex 4
                    // shows names[3] with images[3].
                    if(probeBean.getIconIndex()>11){
                        // The stored name goes through StringUtils.decode and is split on the
                        // literal sequence #^# (the caret is escaped for the regex); only the
                        // first field is displayed.
                        String decodeName = StringUtils.decode(probeBean.getName());
                        String[] str = decodeName.split("#\\^#");
                        ((BBQViewHolder) viewHolder).nameText.setText(str[0]);

                        ((BBQViewHolder) viewHolder).iconImage.setImageResource( images[11]);
                    } else {
                        ((BBQViewHolder) viewHolder).nameText.setText(names[probeBean.getIconIndex() - 1]);
                        ((BBQViewHolder) viewHolder).iconImage.setImageResource(images[probeBean.getIconIndex() - 1]);
                    }

                    // An index above the last one is clamped, so degreeIndex 7 shows degrees[4].
                    if (probeBean.getDegreeIndex() > degrees.length - 1) {
                         ((BBQViewHolder) viewHolder).titleText.setText(degrees[degrees.length - 1]);
                    } else {
                         ((BBQViewHolder) viewHolder).titleText.setText(degrees[probeBean.getDegreeIndex()]);
                    }
                }


                // Same tenths-to-degrees step and unit handling as the smoker row.
                double tempC = probeBean.getCurrentTemp()/10.0;
                int temp;


                if (probeBean.getUnit().equals("\u2103")) {//摄氏度
                    temp = (int) SmokerHelper.getFToC(tempC);
                    ((BBQViewHolder) viewHolder).tempText.setText(String.valueOf(temp));
                }else {
                    temp = (int) (tempC+0.5);
                    ((BBQViewHolder) viewHolder).tempText.setText(String.valueOf(temp));
                }
                ((BBQViewHolder) viewHolder).tempUnitText.setText(probeBean.getUnit());
                ((BBQViewHolder) viewHolder).highText.setText(String.valueOf(probeBean.getHighTemp()));
                ((BBQViewHolder) viewHolder).highUnitText.setText(probeBean.getUnit());

                // Countdowns are kept in this preferences file, one key per probe, built from the
                // address, the probe number and "clock".
                SharedPreferences sp = context.getSharedPreferences("com.valbenia.smartpro", 0);
                // The stored value is a JSON object: its key is the remaining time as six digits
                // in HHmmss order, and its value is the text later passed to showAlarm. With no
                // entry, the default key 000000 leaves the clock at 00:00:00, so no timer starts.
                JSONObject jsonObject=JSONObject.parseObject(sp.getString(address+probeBean.getProbeNum()+"clock", "{\"000000\":\"\"}"));
                // Only the first key is used; keySet order decides which key that is if more than
                // one is stored.
                List<String> t=new ArrayList(jsonObject.keySet());
                String describe=jsonObject.getString(t.get(0));

                // With no timer at this position, the bar is reset to its full 90 dp width and the
                // stored time is shown, so key 013000 displays 01:30:00. While a timer exists this
                // block is skipped, so a rebind does not overwrite the ticking display.
                if(countDownTimers.get(position) == null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                    layoutParams.leftMargin = dpToPx(3);
                    layoutParams.rightMargin = dpToPx(3);
                    layoutParams.topMargin = dpToPx(3);
                    layoutParams.bottomMargin = dpToPx(3);
                    ((BBQViewHolder) viewHolder).clockWhite.setLayoutParams(layoutParams);

                    ((BBQViewHolder) viewHolder).clockText.setText(t.get(0).substring(0,2) + ":"
                            + t.get(0).substring(2,4)+ ":"
                            + t.get(0).substring(4,6));
                }
                    // The test reads the text just set, so a stored 000000 starts nothing;
                    // together with the null-slot check, it keeps this adapter to one timer per
                    // position.
                    if (!((BBQViewHolder) viewHolder).clockText.getText().toString().equals("00:00:00")&&countDownTimers.get(position) == null) {
                        // Converts the six digits to milliseconds: 013000 gives 1*3600000 +
                        // 30*60000 + 0*1000 = 5400000.
                        long time = Integer.valueOf(t.get(0).substring(0, 2)) * 1000 * 60 * 60 + Integer.valueOf(t.get(0).substring(2, 4)) * 1000 * 60 + Integer.valueOf(t.get(0).substring(4, 6)) * 1000;
                        // Remaining time is displayed as a clock time: midnight today plus
                        // millisUntilFinished, formatted as hours, minutes and seconds.
                        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        // Today's date with hour, minute and second set to zero; every tick adds
                        // its remaining time to this base.
                        final Calendar calendarStart = Calendar.getInstance();
                        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                        calendarStart.set(Calendar.MINUTE, 0);
                        calendarStart.set(Calendar.SECOND, 0);

                        final Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.set(Calendar.HOUR_OF_DAY, Integer.valueOf(t.get(0).substring(0, 2)));
                        calendarEnd.set(Calendar.MINUTE, Integer.valueOf(t.get(0).substring(2, 4)));
                        calendarEnd.set(Calendar.SECOND, Integer.valueOf(t.get(0).substring(4, 6)));
                        // Ticks every 1000 ms for the full duration. The timer captures position,
                        // time, describe and probeBean from this bind, so it keeps reporting this
                        // probe and this position.
                        countDownTimers.set(position, new CountDownTimer(time, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The holder is looked up by position on every tick instead of
                                // being captured, because the holder bound here may have changed;
                                // with none registered, the tick draws nothing.
                                BBQViewHolder holder = clockHolders.get(position);
                                if (holder == null) {
                                    return;
                                }
                                // With 5399000 ms remaining, this shows 01:29:59.
                                holder.clockText.setText(sdf.format(new Date(calendarStart.getTimeInMillis() + millisUntilFinished)));

                                // The bar shrinks in proportion to elapsed time: elapsed*90/time
                                // dp is subtracted from 90 dp. With time 5400000 and 2700000 ms
                                // left, 45 dp is removed; at density 2.0 that gives 180 - 90 = 90
                                // px.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(((time - millisUntilFinished) * 90) / time), dpToPx(7));
                                layoutParams.leftMargin = dpToPx(3);
                                layoutParams.rightMargin = dpToPx(3);
                                layoutParams.topMargin = dpToPx(3);
                                layoutParams.bottomMargin = dpToPx(3);
                                holder.clockWhite.setLayoutParams(layoutParams);

                            }

                            @Override
                            public void onFinish() {
                                // The alarm below fires whether or not a holder is registered;
                                // only the view updates depend on one.
                                BBQViewHolder holder = clockHolders.get(position);
                                if (holder != null) {
                                    holder.clockText.setText("00:00:00");
                                }


                                // Restores the full 90 dp bar, the same width the bind sets when
                                // no timer exists.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                                layoutParams.leftMargin = dpToPx(3);
                                layoutParams.rightMargin = dpToPx(3);
                                layoutParams.topMargin = dpToPx(3);
                                layoutParams.bottomMargin = dpToPx(3);
                                if (holder != null) {
                                    holder.clockWhite.setLayoutParams(layoutParams);
                                }
                                // describe is the value stored under the countdown key. The
                                // finished timer stays in its slot, so later binds of this
                                // position neither reset the display nor start another timer.
                                callback.showAlarm(probeBean.getProbeNum(), describe);

                            }
                        });
                        // Removes the stored countdown once its timer exists, so later reads of
                        // this key get the default and show 00:00:00. putString with null removes
                        // the key, and commit writes it synchronously before the timer starts.
                        SharedPreferences.Editor editor = context.getSharedPreferences("com.valbenia.smartpro", 0).edit();
                        editor.putString(address + probeBean.getProbeNum() + "clock", null);
                        editor.commit();
                        // The timer writes into the holder bound at this position when it ticks.
                        countDownTimers.get(position).start();
                    }
            }


            ((BBQViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action button passes only the probe number captured at this bind; the
                    // ProbeCallback decides what happens next.
                    callback.trendChart(probeBean.getProbeNum());
                }
            });
            ((BBQViewHolder) viewHolder).clockImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.alarmClock(probeBean.getProbeNum());
                }
            });
            ((BBQViewHolder) viewHolder).tempImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.preset(probeBean.getProbeNum());
                }
            });
        }

    }
    /**
     * Holds the food-probe row's views, looked up once per inflation of item_bbq_list, so binds
     * read fields instead of calling findViewById each time.
     */
    class BBQViewHolder extends RecyclerView.ViewHolder{
        ImageView iconImage;
        TextView nameText;
        TextView numberText;
        TextView tempText;
        TextView tempUnitText;
        TextView highText;
        TextView highUnitText;
        TextView lowText;
        TextView lowUnitText;
        TextView titleText;
        ImageView chartImage;
        ImageView clockImage;
        ImageView tempImage;
        LinearLayout rightLayout;
        LinearLayout norightLayout;
        LinearLayout lowLayout;
        LinearLayout noLowLayout;
        LinearLayout tempLayout;
        LinearLayout noProbeLayout;

        TextView clockText;
        RelativeLayout clockProgress;
        LinearLayout clockWhite;

        ImageView noProbeImage;
        RelativeLayout bottomLayout;

        /**
         * Each id is looked up in the inflated row; an id missing from the layout leaves its field
         * null.
         */
        public BBQViewHolder(@NonNull View itemView) {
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
     * Same view caching for the smoker row. It holds two right-hand panels because the bind shows
     * one of them per work mode.
     */
    class SmokerViewHolder extends RecyclerView.ViewHolder{
        ImageView iconImage;
        TextView nameText;
        TextView tempText;
        TextView tempUnitText;
        TextView modeText;

        TextView timeText;
        TextView presetText;
        TextView presetUnitText;
        TextView speedText;

        TextView highText;
        TextView highUnitText;
        TextView targetText;
        TextView targetUnitText;
        TextView speedText2;

        ImageView statusImage;
        ImageView chartImage;
        ImageView settingImage;

        LinearLayout tempLayout;
        LinearLayout rightLayout;
        LinearLayout rightLayout2;

        ImageView noProbeImage;
        LinearLayout noProbeLayout;
        LinearLayout norightLayout;
        public SmokerViewHolder(@NonNull View itemView) {
            super(itemView);

            iconImage = itemView.findViewById(R.id.iv_smoker_icon);
            nameText = itemView.findViewById(R.id.tv_smoker_name);
            tempText = itemView.findViewById(R.id.tv_smoker_temp);
            tempUnitText = itemView.findViewById(R.id.tv_smoker_temp_unit);
            modeText = itemView.findViewById(R.id.tv_smoker_mode_title);

            timeText = itemView.findViewById(R.id.tv_smoker_alarm_clock);
            presetText = itemView.findViewById(R.id.tv_smoker_preset);
            presetUnitText = itemView.findViewById(R.id.tv_smoker_preset_unit);
            speedText = itemView.findViewById(R.id.tv_smoker_fan_speed);

            highText = itemView.findViewById(R.id.tv_smoker_highest);
            highUnitText = itemView.findViewById(R.id.tv_smoker_highest_unit);
            targetText = itemView.findViewById(R.id.tv_smoker_target);
            targetUnitText = itemView.findViewById(R.id.tv_smoker_target_unit);
            speedText2 = itemView.findViewById(R.id.tv_smoker_bbq_speed);

            statusImage = itemView.findViewById(R.id.iv_smoker_status);
            chartImage = itemView.findViewById(R.id.iv_smoker_chart);
            settingImage = itemView.findViewById(R.id.iv_smoker_setting);
            tempLayout = itemView.findViewById(R.id.ll_smoker_temp);

            rightLayout = itemView.findViewById(R.id.ll_smoker_right_info);
            rightLayout2 = itemView.findViewById(R.id.ll_smoker_right_info2);

            noProbeImage = itemView.findViewById(R.id.iv_smoker_noprobe_icon);
            noProbeLayout = itemView.findViewById(R.id.ll_smoker_noprobe);
            norightLayout = itemView.findViewById(R.id.ll_smoker_right_nosetting);

        }
    }

    /**
     * Converts dp to pixels with the display density, rounding half away from zero: at density
     * 2.75, 30 dp gives 82.5 + 0.5, which truncates to 83, and -30 dp gives -83.
     */
    private int dpToPx(double dp) {
        return (int)(this.context.getResources().getDisplayMetrics().density * dp + (dp >= 0.0D ? 0.5F : -0.5F));
    }

    /**
     * Assigned once in the constructor. Listeners, timers and itemsOnClick call it without a null
     * check, so clicks and alarms need a non-null callback.
     */
    private ProbeCallback callback;

    /**
     * Actions the adapter hands to its owner. Each method takes the probe number where one
     * applies; the two stove methods take none, since their buttons exist only on the smoker row.
     */
    public interface ProbeCallback {
        void preset(int probeNum);
        void alarmClock(int probeNum);
        void trendChart(int probeNum);
        void stoveSwitch();
        void stoveSet();
        void showAlarm(int probeNum, String describe);
        void setColor(int probeNum, String color);
    }

    /**
     * One listener shared by every color popup: it closes the popup held in popWindow, maps the
     * tapped button to colors[0] through colors[7], and reports that color for the probe in
     * number.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismissing before the switch closes the popup even when the tapped id matches no
            // case.
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.bbq_color1_layout:
                    // The color is sent as StringUtils.toHexColor's result with its first
                    // character removed by substring(1).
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
}
