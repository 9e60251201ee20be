/*
 * Shows a smoker device's probes as a list: the row whose probe number is 1 gets the stove layout,
 * and every other probe gets a food-probe (BBQ) layout. onBindViewHolder fills each row from its
 * SmokerBean and switches between an enabled look and a greyed, disabled look, depending on the
 * device's online flag and the probe's fault flag. Taps are forwarded to the ProbeCallback
 * supplied by the owner. The colour popup works in two steps: the tap that opens it stores the
 * probe number in `number`, and `itemsOnClick` reads that number back when a swatch is picked. BBQ
 * rows read a saved alarm from SharedPreferences, delete it, and run a per-position CountDownTimer
 * that redraws the row through `clockHolders`.
 */
package com.valbenia.smartpro.wifi.smoker.adapter;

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
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.wifi.smoker.view.SmokerColorPopWindow;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive as RecyclerView.ViewHolder and
 * onBindViewHolder tells the two row kinds apart with instanceof and casts.
 */
public class SmokerAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * getItemViewType, onBindViewHolder and getItemCount all index this list by adapter position,
     * so row order is list order.
     */
    private ArrayList<SmokerBean> list;  //数据列表
    /**
     * One slot per adapter position, filled by onBindViewHolder the first time a BBQ row at that
     * position has a saved alarm. A non-null slot stops later binds from creating a second timer
     * for the same row. The constructor creates three null slots, for positions 0 to 2.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();
    // The holder last bound to each BBQ row position, so a timer updates only its own row.
    private Map<Integer, BBQViewHolder> clockHolders = new HashMap<>();
    /**
     * Food names indexed by iconIndex - 1, so iconIndex 1 gives "Beef" and 11 gives "Cold Smoke".
     * Values above 11 never index this array.
     */
    private String[] names;
    /**
     * Doneness labels indexed by degreeIndex. Any index past the end is clamped to the last entry
     * when bound.
     */
    private String[] degrees;
    /**
     * Twelve icons: the first eleven line up with `names` through iconIndex - 1, and entry 11 is
     * the icon used for every iconIndex above 11.
     */
    private int[] images;
    /**
     * Eight swatch colours in the order of the popup's bbq_color1..8 layouts. Entry 0 is the
     * smoker colour and entries 1 to 7 are bbqNumber1 to bbqNumber7.
     */
    private int[] colors;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder. Only probe
     * number 1 maps to PROBE_SMOKER.
     */
    private static final int PROBE_SMOKER = 0;
    private static final int PROBE_BBQ = 1;
    /**
     * Set once in the constructor. Together with the bean's fault flag, it picks the enabled or
     * disabled look for every row.
     */
    private boolean isOnline;
    private String devId;
    /**
     * Receives every user action from the rows and from the colour popup. It is called without a
     * null check, so it must be non-null.
     */
    private ProbeCallback callback;
    /**
     * Holds the most recently opened colour popup, so itemsOnClick can dismiss it. Opening another
     * popup replaces the reference.
     */
    private SmokerColorPopWindow popWindow;
    /**
     * Probe number of the row whose colour popup was opened last. It is written by the icon and
     * number click handlers and read by itemsOnClick, so it must be set before a swatch click
     * arrives.
     */
    private int number;

    public SmokerAdapter(Context context, ArrayList<SmokerBean> list,
                         String devId, boolean Online, ProbeCallback callback) {
        this.context = context;
        this.list = list;
        this.devId = devId;
        this.isOnline = Online;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        images = new int[]{
                R.mipmap.icon_bbq_bull,
                R.mipmap.icon_bbq_calf,
                R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig,
                R.mipmap.icon_bbq_chicken,
                R.mipmap.icon_bbq_turkey,
                R.mipmap.icon_bbq_fish,
                R.mipmap.icon_bbq_hamburger,
                R.mipmap.icon_bbq_fume,
                R.mipmap.icon_bbq_fire,
                R.mipmap.icon_bbq_pot,
                R.mipmap.icon_bbq_custom
        };
        names = new String[]{
                "Beef",
                "Veal",
                "Lamb",
                "Pork",
                "Chicken",
                "Turkey",
                "Fish",
                "Hamburger",
                "BBQ Smoke",
                "Hot Smoke",
                "Cold Smoke",
        };
        degrees = new String[]{
                "Rare",
                "M.Rare",
                "Medium",
                "M.Well",
                "Done"
        };
        colors = new int[]{
                context.getResources().getColor(R.color.smokerColor),
                context.getResources().getColor(R.color.bbqNumber1),
                context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3),
                context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),
                context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7)
        };

        // Pre-sizing the list lets onBindViewHolder call get(position) and set(position, ...)
        // without growing it. Positions 0, 1 and 2 have slots.
        for (int i = 0; i < 3; i++) {
            countDownTimers.add(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A probe number of 1 is the stove probe. Any other number, including 0, is shown as a BBQ
        // probe.
        if (list.get(position).getProbeNum() == 1) {
            return PROBE_SMOKER;
        } else {
            return PROBE_BBQ;
        }
    }

    /**
     * Inflates the row layout that matches the code from getItemViewType. Any code other than
     * PROBE_SMOKER gets the BBQ layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == PROBE_SMOKER) {
            return new SmokerViewHolder(inflater.inflate(R.layout.item_smoker_list, parent, false));
        } else {
            return new BBQViewHolder(inflater.inflate(R.layout.item_bbq_list, parent, false));
        }

    }

    /**
     * Rebinds every visible field on each call, because recycled holders keep whatever the
     * previous row set. Both branches must therefore set visibility, text and enabled state
     * explicitly.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final SmokerBean probeBean = list.get(position);
        if (viewHolder instanceof SmokerViewHolder) {
            // The enabled look needs the device online and the probe not faulted. Otherwise the
            // else branch shows the "no settings" placeholders and disables the action icons.
            if (isOnline && !probeBean.isFault()) {
                ((SmokerViewHolder) viewHolder).nameText.setTextColor(Color.parseColor("#3C3C3C"));
                ((SmokerViewHolder) viewHolder).noProbeImage.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).noProbeLayout.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).tempLayout.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).modeText.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).timeText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
                ((SmokerViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_smoker_stove_chart_enable);
                ((SmokerViewHolder) viewHolder).settingImage.setImageResource(R.mipmap.icon_smoker_stove_set_enable);

                ((SmokerViewHolder) viewHolder).statusImage.setEnabled(true);
                ((SmokerViewHolder) viewHolder).chartImage.setEnabled(true);
                ((SmokerViewHolder) viewHolder).settingImage.setEnabled(true);


                // Work mode 0 shows the manual-fan panel (preset temperature and fan speed). Any
                // other mode shows the BBQ panel (high temperature, target temperature and fan
                // speed) with the grill-size icon.
                if (probeBean.getWorkMode() == 0) {
                    ((SmokerViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
                    ((SmokerViewHolder) viewHolder).rightLayout2.setVisibility(View.GONE);
                    ((SmokerViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.smoker_chart_manual_fan);
                    ((SmokerViewHolder) viewHolder).nameText.setText("");
                    ((SmokerViewHolder) viewHolder).modeText.setText(context.getText(R.string.smoker_manual_fan));
                    ((SmokerViewHolder) viewHolder).presetText.setText(String.valueOf(probeBean.getHighTemp()));
                    ((SmokerViewHolder) viewHolder).presetUnitText.setText(probeBean.getUnit());
                    ((SmokerViewHolder) viewHolder).speedText.setText(String.valueOf(probeBean.getFanSpeed()));
                } else {
                    ((SmokerViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
                    ((SmokerViewHolder) viewHolder).rightLayout2.setVisibility(View.VISIBLE);
                    // The grill size indexes both SmokerHelper arrays only when it is below their
                    // length. A larger value leaves whatever icon or name the recycled holder
                    // already had.
                    if (probeBean.getGrillSize() < SmokerHelper.SMOKER_STOVE_IMAGES.length) {
                        ((SmokerViewHolder) viewHolder).iconImage.setImageResource(SmokerHelper.SMOKER_STOVE_IMAGES[probeBean.getGrillSize()]);
                    }
                    if (probeBean.getGrillSize() < SmokerHelper.TEXTS.length) {
                        ((SmokerViewHolder) viewHolder).nameText.setText(SmokerHelper.TEXTS[probeBean.getGrillSize()]);
                    }

                    ((SmokerViewHolder) viewHolder).modeText.setText(context.getText(R.string.smoker_bbq));
                    ((SmokerViewHolder) viewHolder).highText.setText(String.valueOf(probeBean.getHighTemp()));
                    ((SmokerViewHolder) viewHolder).highUnitText.setText(probeBean.getUnit());
                    ((SmokerViewHolder) viewHolder).targetText.setText(String.valueOf(probeBean.getTargetTemp()));
                    ((SmokerViewHolder) viewHolder).targetUnitText.setText(probeBean.getUnit());
                    ((SmokerViewHolder) viewHolder).speedText2.setText(String.valueOf(probeBean.getFanSpeed()));

                }
                // The raw reading is divided by 10 twice before display. Both steps happen before
                // any unit conversion.
                double tempValue = probeBean.getCurrentTemp() / 10;
                double tempD = tempValue / 10;

                String temp;
                // When the bean's unit is the degree-Celsius sign, the value goes through
                // SmokerHelper.getFToC and is truncated to an int. Any other unit string takes the
                // rounding branch.
                if (probeBean.getUnit().equals("\u2103")) {
                    tempD = SmokerHelper.getFToC(tempD);
                    temp = String.valueOf((int) (tempD));

                } else {
                    // Adding 0.5 before the int cast rounds to the nearest whole degree for
                    // non-negative values. For example, 225.6 becomes 226.1 and shows as "226",
                    // while 225.4 becomes 225.9 and shows as "225".
                    tempD += 0.5;
                    temp = String.valueOf((int) (tempD));
                }

                ((SmokerViewHolder) viewHolder).tempText.setText(temp);
                ((SmokerViewHolder) viewHolder).tempUnitText.setText(probeBean.getUnit());
                int hour = probeBean.getCurWorkHour();
                int minute = probeBean.getCurWorkMin();
                // Zero-pads both parts to at least two digits, so hour 5 and minute 7 show as
                // "05:07".
                String time = String.format("%1$02d:%2$02d", hour, minute);
                ((SmokerViewHolder) viewHolder).timeText.setText(time);
                // The status icon only reflects the bean. Tapping it asks the callback to switch
                // the stove, and the new icon appears when the row is bound again.
                if (probeBean.isWorkStatus()) {
                    ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_on);
                } else {
                    ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_off);
                }

                ((SmokerViewHolder) viewHolder).iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the icon's screen position so the colour popup can be anchored to
                        // it.
                        int[] location = new int[2];
                        ((SmokerViewHolder) viewHolder).iconImage.getLocationOnScreen(location);
                        popWindow = new SmokerColorPopWindow(context, probeBean.getColor(), itemsOnClick);
                        popWindow.setBackgroundDrawable(new BitmapDrawable());
                        // The popup opens at the icon's left edge, 30 dp below the icon's top.
                        popWindow.showAtLocation(((SmokerViewHolder) viewHolder).iconImage, Gravity.NO_GRAVITY, location[0], (location[1] + dpToPx(30)));
                        popWindow.setBackgroud(true);
                        // Stores this probe number for itemsOnClick, which has no other way to
                        // know which probe the chosen colour belongs to.
                        number = probeBean.getProbeNum();

                    }
                });

            } else {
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
            }

            ((SmokerViewHolder) viewHolder).statusImage.setOnClickListener(new View.OnClickListener() {
                // These three listeners are attached in both states. The offline branch disables
                // the views, so taps only reach the callback while the row is enabled.
                @Override
                public void onClick(View v) {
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
                    // Passes the row's own probe number, which for this row type is 1.
                    callback.trendChart(probeBean.getProbeNum());
                }
            });
        } else {
            // The bottom layout is shown only on the last row and hidden on every other row, so a
            // recycled holder loses it again.
            if (position == (list.size() - 1)) {
                ((BBQViewHolder) viewHolder).bottomLayout.setVisibility(View.VISIBLE);
            } else {
                ((BBQViewHolder) viewHolder).bottomLayout.setVisibility(View.GONE);
            }
            ((BBQViewHolder) viewHolder).numberText.setText(String.valueOf(probeBean.getProbeNum() - 1));

            // The same online-and-not-faulted test as the stove row decides between the live look
            // and the greyed placeholders.
            if (isOnline && !probeBean.isFault()) {
                ((BBQViewHolder) viewHolder).nameText.setTextColor(Color.parseColor("#3C3C3C"));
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

                ((BBQViewHolder) viewHolder).numberText.setTextColor(Color.parseColor(probeBean.getColor()));

                ((BBQViewHolder) viewHolder).numberText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Measures the number badge's screen position to decide where the popup
                        // goes.
                        int[] location = new int[2];
                        ((BBQViewHolder) viewHolder).numberText.getLocationOnScreen(location);

                        popWindow = new SmokerColorPopWindow(context, probeBean.getColor(), itemsOnClick);
                        popWindow.setBackgroundDrawable(new BitmapDrawable());

                        // The threshold is 300 dp (twice 150). A badge within 300 dp of the top of
                        // the screen gets the popup drawn at its own position. A badge lower down
                        // gets it shifted 150 dp up, and the boolean passed to setBackgroud
                        // differs between the two cases. For example, at density 2 the threshold
                        // is 600 px, so a badge at y = 800 puts the popup at y = 500.
                        if (location[1] < (dpToPx(150) * 2)) {
                            popWindow.showAtLocation(((BBQViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, (location[0]), (location[1]));
                            popWindow.setBackgroud(true);
                        } else {
                            popWindow.showAtLocation(((BBQViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, (location[0]), (location[1] - dpToPx(150)));
                            popWindow.setBackgroud(false);
                        }

                        // Records which probe the popup is for, as in the stove row.
                        number = probeBean.getProbeNum();

                    }
                });

                // An icon index of 0 means no preset is chosen. The row shows "no settings", a
                // placeholder icon, and "no preset" in place of the doneness label.
                if (probeBean.getIconIndex() == 0) {
                    ((BBQViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                    ((BBQViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                    ((BBQViewHolder) viewHolder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
                } else {
                    // Indices above 11 are custom presets: the name comes from the bean's preset
                    // name and the custom icon at images[11] is used.
                    if (probeBean.getIconIndex() > 11) {
                        // The decoded preset name is split on the literal "#^#" (the caret is
                        // escaped for the regex). Only the first piece is shown, so "Brisket#^#x"
                        // shows "Brisket".
                        String str = StringUtils.decode(probeBean.getPresetName());
                        String[] strings = str.split("#\\^#");
                        ((BBQViewHolder) viewHolder).nameText.setText(strings[0]);
                        ((BBQViewHolder) viewHolder).iconImage.setImageResource(images[11]);
                    } else {
                        ((BBQViewHolder) viewHolder).nameText.setText(names[probeBean.getIconIndex() - 1]);
                        ((BBQViewHolder) viewHolder).iconImage.setImageResource(images[probeBean.getIconIndex() - 1]);
                    }
                    // Clamps the doneness index to the last label, so degreeIndex 7 shows "Done".
                    if (probeBean.getDegreeIndex() > degrees.length - 1) {
                        ((BBQViewHolder) viewHolder).titleText.setText(degrees[degrees.length - 1]);
                    } else {
                        ((BBQViewHolder) viewHolder).titleText.setText(degrees[probeBean.getDegreeIndex()]);
                    }
                }

                // The same scaling and unit handling as the stove row: divide by 10 twice, then
                // convert and truncate for the Celsius sign, or round to the nearest degree for
                // any other unit.
                double tempValue = probeBean.getCurrentTemp() / 10;
                double temp = tempValue / 10;
                String tempString;

                if (probeBean.getUnit().equals("\u2103")) {
                    temp = SmokerHelper.getFToC(temp);
                    tempString = String.valueOf((int) (temp));

                } else {
                    temp += 0.5;
                    tempString = String.valueOf((int) (temp));
                }

                ((BBQViewHolder) viewHolder).tempText.setText(tempString);
                // The Tuya Home SDK user id, the device id, the probe number and the suffix
                // "clock" are joined into the preference key. This keeps each user, device and
                // probe's saved alarm separate.
                String uid = TuyaHomeSdk.getUserInstance().getUser().getUid();
                SharedPreferences spf = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
                // The stored value is a JSON object whose first key is a six-digit HHmmss string
                // and whose value is the alarm message. With nothing stored, the default object
                // gives key "000000" and an empty message, which never starts a timer.
                JSONObject object = JSONObject.parseObject(spf.getString(uid + devId + probeBean.getProbeNum() + "clock", "{\"000000\":\"\"}"));
                // Only the first key is used. Its value becomes the message passed to showAlarm
                // when the countdown ends.
                List<String> keys = new ArrayList<>(object.keySet());
                String content = object.getString(keys.get(0));
                // Records this holder for this position on every bind, so a running timer writes
                // to the row's current holder rather than to the one it was created with.
                clockHolders.put(position, (BBQViewHolder) viewHolder);

                // With no timer yet for this row, the progress bar is reset to its full 90 dp by 7
                // dp size and the text shows the saved duration. For example, key "013000" shows
                // "01:30:00". When a timer is already running, both are left for its onTick to
                // update.
                if (countDownTimers.get(position) == null) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                    lp.leftMargin = dpToPx(3);
                    lp.rightMargin = dpToPx(3);
                    lp.topMargin = dpToPx(3);
                    lp.bottomMargin = dpToPx(3);
                    ((BBQViewHolder) viewHolder).clockWhite.setLayoutParams(lp);

                    ((BBQViewHolder) viewHolder).clockText.setText(keys.get(0).substring(0, 2) + ":" + keys.get(0).substring(2, 4) + ":" + keys.get(0).substring(4, 6));

                }

                // A text of "00:00:00" means no alarm, so no timer is created. This is the case
                // for the default key and for an offline row.
                if (!((BBQViewHolder) viewHolder).clockText.getText().toString().equals("00:00:00")) {
                    if (countDownTimers.get(position) == null) {
                        // Converts HHmmss to milliseconds using long arithmetic. For example,
                        // "013000" gives 1 × 3,600,000 + 30 × 60,000 + 0 × 1,000 = 5,400,000 ms.
                        long time = (long) Integer.valueOf(keys.get(0).substring(0, 2)).intValue() * 1000 * 3600 + (long) Integer.valueOf(keys.get(0).substring(2, 4)).intValue() * 1000 * 60 + (long) Integer.valueOf(keys.get(0).substring(4, 6)).intValue() * 1000;
                        // The formatter and start calendar are captured by the timer. Formatting
                        // midnight plus the remaining milliseconds as HH:mm:ss shows the remaining
                        // time as a clock reading, which wraps for durations of 24 hours or more.
                        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        // Today's date with hour, minute and second set to zero gives the midnight
                        // base. The milliseconds field keeps its current value.
                        final Calendar start = Calendar.getInstance();
                        start.set(Calendar.HOUR_OF_DAY, 0);    //时
                        start.set(Calendar.MINUTE, 0);    //分
                        start.set(Calendar.SECOND, 0);    //秒

                        final Calendar alartCalendar = Calendar.getInstance();
                        alartCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(keys.get(0).substring(0, 2)));    //时
                        alartCalendar.set(Calendar.MINUTE, Integer.valueOf(keys.get(0).substring(2, 4)));    //分
                        alartCalendar.set(Calendar.SECOND, Integer.valueOf(keys.get(0).substring(4, 6)));    //秒

                        // Ticks once per second. The timer is stored in this position's slot
                        // before it starts, so concurrent rebinds see it and skip creating
                        // another.
                        countDownTimers.set(position, new CountDownTimer(time, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // If the row has been recycled to another position or was never
                                // recorded, the tick skips the UI update, but the countdown
                                // continues.
                                BBQViewHolder holder = clockHolder(position);
                                if (holder == null) {
                                    return;
                                }
                                // For example, with 2,700,000 ms remaining the label reads
                                // "00:45:00".
                                holder.clockText.setText(sdf.format(new Date(start.getTimeInMillis() + millisUntilFinished)));
                                // The white bar shrinks from 90 dp in proportion to elapsed time,
                                // using whole-dp long division. With 5,400,000 ms total and
                                // 2,700,000 ms elapsed, the bar loses 2,700,000 × 90 / 5,400,000 =
                                // 45 dp, leaving 45 dp.
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx((time - millisUntilFinished) * 90 / time), dpToPx(7));
                                lp.leftMargin = dpToPx(3);
                                lp.rightMargin = dpToPx(3);
                                lp.topMargin = dpToPx(3);
                                lp.bottomMargin = dpToPx(3);
                                holder.clockWhite.setLayoutParams(lp);
                            }

                            @Override
                            public void onFinish() {

                                // Resets the label and the full-width bar only when the row is
                                // still on screen at this position.
                                BBQViewHolder holder = clockHolder(position);
                                if (holder != null) {
                                    holder.clockText.setText("00:00:00");
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                                    lp.leftMargin = dpToPx(3);
                                    lp.rightMargin = dpToPx(3);
                                    lp.topMargin = dpToPx(3);
                                    lp.bottomMargin = dpToPx(3);
                                    holder.clockWhite.setLayoutParams(lp);
                                }
                                // Called even when the row is not visible, so the alarm reaches
                                // the owner regardless of scrolling. It passes the probe number
                                // and the saved message.
                                callback.showAlarm(probeBean.getProbeNum(), content);
                            }
                        });

                        // Writing null for the key removes it. commit saves it synchronously
                        // before the timer starts, so anything that reads this key later gets the
                        // default and does not start the same alarm a second time.
                        SharedPreferences.Editor editor = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE).edit();
                        editor.putString(uid + devId + probeBean.getProbeNum() + "clock", null);
                        editor.commit();

                        // The timer is started only after the saved alarm has been deleted.
                        countDownTimers.get(position).start();
                    }
                }
                ((BBQViewHolder) viewHolder).tempUnitText.setText(probeBean.getUnit());
                ((BBQViewHolder) viewHolder).highText.setText(String.valueOf(probeBean.getHighTemp()));
                ((BBQViewHolder) viewHolder).highUnitText.setText(probeBean.getUnit());

                ((BBQViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the chart action and the alarm action pass only the probe number,
                        // not the bean.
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
                        // The preset action receives the whole bean, so the owner can read its
                        // current preset fields.
                        callback.preset(probeBean);
                    }
                });

            } else {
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
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implemented by the owner of the list to carry out every action the rows and the colour popup
     * request. None of the methods return a value to the adapter.
     */
    public interface ProbeCallback {
        /**
         * `number` is the probe number stored when the popup opened. The colour string is
         * StringUtils.toHexColor's result for the chosen swatch with its first character removed.
         */
        void setColor(int number, String colorString);

        /**
         * Called from a finished countdown with the probe number and the message stored alongside
         * the alarm time.
         */
        void showAlarm(int number, String message);

        void stoveSwitch();

        void stoveSet();

        void trendChart(int number);

        void alarmClock(int number);

        /**
         * Receives the row's SmokerBean as bound, with its preset, icon and doneness fields.
         */
        void preset(SmokerBean probeModel);
    }

    /**
     * Caches the BBQ row's views once per inflation, so each bind only sets properties and does
     * not call findViewById.
     */
    class BBQViewHolder extends RecyclerView.ViewHolder {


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

        /**
         * The footer area, made visible only on the list's last row.
         */
        RelativeLayout bottomLayout;


        public BBQViewHolder(@NonNull View view) {
            super(view);
            iconImage = (ImageView)view.findViewById(R.id.iv_bbq_food_icon);
            nameText = (TextView) view.findViewById(R.id.tv_bbq_food_name);
            numberText = (TextView) view.findViewById(R.id.tv_bbq_number);
            tempText = (TextView) view.findViewById(R.id.tv_bbq_food_temp);
            tempUnitText = (TextView) view.findViewById(R.id.tv_bbq_food_temp_unit);
            highText = (TextView) view.findViewById(R.id.iv_bbq_food_highest_temp);
            highUnitText = (TextView) view.findViewById(R.id.iv_bbq_food_highest_unit);
            lowText = (TextView) view.findViewById(R.id.iv_bbq_food_lowest_temp);
            lowUnitText = (TextView) view.findViewById(R.id.iv_bbq_food_lowest_unit);
            titleText = (TextView) view.findViewById(R.id.tv_bbq_temp_title);
            chartImage = (ImageView) view.findViewById(R.id.iv_bbq_trend_chart);
            clockImage = (ImageView) view.findViewById(R.id.iv_bbq_alarm_clock);
            tempImage = (ImageView) view.findViewById(R.id.iv_bbq_temperature);
            rightLayout = (LinearLayout) view.findViewById(R.id.ll_bbq_probe_right_info);
            norightLayout = (LinearLayout) view.findViewById(R.id.ll_bbq_probe_right_nosetting);
            lowLayout = (LinearLayout) view.findViewById(R.id.ll_bbq_food_lowest);
            noLowLayout = (LinearLayout) view.findViewById(R.id.ll_low_temp_nosetting);
            tempLayout = (LinearLayout) view.findViewById(R.id.ll_bbq_food_temp);
            noProbeLayout = (LinearLayout) view.findViewById(R.id.ll_bbq_noprobe);
            clockText = (TextView) view.findViewById(R.id.tv_bbq_alarm_clock);
            clockProgress = (RelativeLayout) view.findViewById(R.id.iv_bbq_alarm_clock_progress);
            clockWhite = (LinearLayout) view.findViewById(R.id.ll_clock_white);
            noProbeImage = (ImageView)view.findViewById(R.id.iv_bbq_noprobe_icon);

            bottomLayout = view.findViewById(R.id.bbq_item_bottom_layout);

        }
    }

    /**
     * Caches the stove row's views. This layout has two right-hand panels that take turns
     * depending on the work mode.
     */
    class SmokerViewHolder extends RecyclerView.ViewHolder {


            ImageView iconImage;
            TextView nameText;
            TextView tempText;
            TextView tempUnitText;
            TextView modeText;
            TextView timeText;
            TextView presetText;
            TextView presetUnitText;
            /**
             * The fan speed inside the manual-fan panel (rightLayout). speedText2 shows the same
             * value in the BBQ-mode panel (rightLayout2).
             */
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
            /**
             * rightLayout is the manual-fan panel for work mode 0. rightLayout2 is the BBQ panel
             * for every other mode. The offline branch hides both.
             */
            LinearLayout rightLayout;
        LinearLayout rightLayout2;
            ImageView noProbeImage;
            LinearLayout noProbeLayout;

            LinearLayout norightLayout;


        public SmokerViewHolder(@NonNull View view) {
            super(view);
            iconImage = (ImageView)view.findViewById(R.id.iv_smoker_icon);
            nameText = (TextView)view.findViewById(R.id.tv_smoker_name);
            tempText = (TextView)view.findViewById(R.id.tv_smoker_temp);
            tempUnitText = (TextView)view.findViewById(R.id.tv_smoker_temp_unit);
            modeText = (TextView)view.findViewById(R.id.tv_smoker_mode_title);
            timeText = (TextView)view.findViewById(R.id.tv_smoker_alarm_clock);
            presetText = (TextView)view.findViewById(R.id.tv_smoker_preset);
            presetUnitText = (TextView)view.findViewById(R.id.tv_smoker_preset_unit);
            speedText = (TextView)view.findViewById(R.id.tv_smoker_fan_speed);
            highText = (TextView)view.findViewById(R.id.tv_smoker_highest);
            highUnitText = (TextView)view.findViewById(R.id.tv_smoker_highest_unit);
            targetText = (TextView)view.findViewById(R.id.tv_smoker_target);
            targetUnitText = (TextView)view.findViewById(R.id.tv_smoker_target_unit);
            speedText2 = (TextView)view.findViewById(R.id.tv_smoker_bbq_speed);
            statusImage = (ImageView)view.findViewById(R.id.iv_smoker_status);
            chartImage = (ImageView)view.findViewById(R.id.iv_smoker_chart);
            settingImage = (ImageView)view.findViewById(R.id.iv_smoker_setting);
            tempLayout = (LinearLayout)view.findViewById(R.id.ll_smoker_temp);
            rightLayout = (LinearLayout)view.findViewById(R.id.ll_smoker_right_info);
            rightLayout2 = (LinearLayout)view.findViewById(R.id.ll_smoker_right_info2);
            noProbeImage = (ImageView)view.findViewById(R.id.iv_smoker_noprobe_icon);
            noProbeLayout = (LinearLayout)view.findViewById(R.id.ll_smoker_noprobe);

            norightLayout = (LinearLayout)view.findViewById(R.id.ll_smoker_right_nosetting);

        }
    }

    /**
     * Shared by every popup the adapter opens. It maps the eight swatch layout ids to colors[0..7]
     * and reports the choice for the probe stored in `number`. Ids not in the list are ignored
     * after the popup closes.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismisses the popup before dispatching, so it closes on any click, including ids
            // that match no swatch.
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.bbq_color1_layout:
                    // Drops the first character of the converted colour before handing it to the
                    // callback.
                    callback.setColor(number, StringUtils.toHexColor(colors[0]).substring(1));
                    break;
                case R.id.bbq_color2_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[1]).substring(1));
                    break;
                case R.id.bbq_color3_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[2]).substring(1));
                    break;
                case R.id.bbq_color4_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[3]).substring(1));
                    break;
                case R.id.bbq_color5_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[4]).substring(1));
                    break;
                case R.id.bbq_color6_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[5]).substring(1));
                    break;
                case R.id.bbq_color7_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[6]).substring(1));
                    break;
                case R.id.bbq_color8_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[7]).substring(1));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the holder recorded for this position only while that holder is still bound to the
     * same adapter position. Otherwise it returns null, so one row's timer never draws into a
     * holder that now shows another row.
     */
    private BBQViewHolder clockHolder(int position) {
        BBQViewHolder holder = clockHolders.get(position);
        return holder != null && holder.getAdapterPosition() == position ? holder : null;
    }

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest pixel. For example,
     * 30 dp at density 2.75 is 82.5, which becomes 83.0 after adding 0.5, giving 83.
     */
    private int dpToPx(double dp) {
        double density = context.getResources().getDisplayMetrics().density;
        // The ±0.5 offset follows the sign of dp, because the int cast truncates toward zero. This
        // makes negative values round to the nearest pixel as well; for example, -2.6 becomes -3.1
        // and then -3.
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }
}
