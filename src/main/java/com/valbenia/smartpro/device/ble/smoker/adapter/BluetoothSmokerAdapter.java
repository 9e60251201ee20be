/*
 * Builds a RecyclerView list of one Bluetooth smoker's probes: the entry with probe number 1 gets
 * a stove row and every other entry gets a food-probe row. Each bind reads the device at index pos
 * in SmartApplication.bleDeviceBeans to pick an enabled or greyed-out look. Food rows read an
 * alarm end time from SharedPreferences keyed by address and probe number. When time remains, the
 * row starts one CountDownTimer for its position, which repaints whichever holder clockHolders
 * maps to that position. Icon taps go to ProbeCallback. Colour taps open a SmokerColorPopWindow,
 * and itemsOnClick reports the chosen swatch for the probe stored in number.
 */
package com.valbenia.smartpro.device.ble.smoker.adapter;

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
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.device.wifi.smoker.view.SmokerColorPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BluetoothSmokerAdapter extends RecyclerView.Adapter {
    /**
     * View type for the stove row, chosen by getItemViewType when the probe number is 1.
     */
    private static final int PROBE_SMOKER = 0;
    /**
     * View type for every food-probe row.
     */
    private static final int PROBE_BBQ = 1;
    private Context context;
    private List<SmokerProbeBean> list;
    private LayoutInflater inflater;
    /**
     * Holds one slot per adapter position, where null means no timer has been made for that
     * position yet. It is public, so code outside the adapter can reach the timers. The
     * constructor pre-fills it with devId nulls, so get and set by position only work for
     * positions below devId.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();
    /**
     * The food holder currently bound at each adapter position. Running timers write into it.
     */
    private Map<Integer, BBQViewHolder> clockHolders = new HashMap<>();
    /**
     * Device address, used as the prefix of every SharedPreferences key read in onBindViewHolder.
     */
    private String address;
    private ProbeCallback callback;

    /**
     * Food icons indexed by iconIndex minus one; entry 11 is the custom icon shown for any
     * iconIndex above 11.
     */
    private int[] images;
    /**
     * Index of this device in SmartApplication.bleDeviceBeans, where the connection status is read
     * on every bind.
     */
    private int pos;
    /**
     * The colour popup opened most recently; itemsOnClick dismisses it before reporting the
     * choice.
     */
    private SmokerColorPopWindow popWindow;
    /**
     * Probe number of the row whose colour popup was opened last; itemsOnClick passes it to
     * setColor, so it must be written in the same tap that shows the popup.
     */
    private int number;
    /**
     * Eight swatch colours; index k matches the layout id bbq_color(k+1)_layout handled in
     * itemsOnClick.
     */
    private int[] colors;

    /**
     * devId is not stored; it only sets how many timer slots countDownTimers starts with.
     */
    public BluetoothSmokerAdapter(Context context, List<SmokerProbeBean> list, String address, int devId, int pos, ProbeCallback callback) {
        this.context = context;
        this.list = list;
        this.address = address;
        this.pos = pos;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        // The order here must match iconIndex - 1 and SmokerHelper.names, since onBindViewHolder
        // indexes both with the same value.
        images = new int[]{R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf,
                R.mipmap.icon_bbq_mutton, R.mipmap.icon_bbq_pig,
                R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey,
                R.mipmap.icon_bbq_fish, R.mipmap.icon_bbq_hamburger,
                R.mipmap.icon_bbq_fume, R.mipmap.icon_bbq_fire,
                R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom};
        // Resolves the swatch colours once from resources as ARGB ints; entry 0 is the smoker
        // colour, followed by the seven numbered probe colours.
        colors = new int[]{context.getResources().getColor(R.color.smokerColor),
                context.getResources().getColor(R.color.bbqNumber1), context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3), context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5), context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7)};
        // Fills the list with nulls instead of leaving it empty, so countDownTimers.get(position)
        // returns null rather than throwing for positions below devId.
        for (int i = 0; i < devId; i++) {
            countDownTimers.add(null);
        }
    }

    /**
     * Picks the layout from the probe number rather than the position, so the stove row can sit at
     * any index.
     */
    @Override
    public int getItemViewType(int position) {
        // probe 1 is the smoker stove, all others are food probes
        if (list.get(position).getProbeNum() == 1) {
            return PROBE_SMOKER;
        } else {
            return PROBE_BBQ;
        }
    }

    /**
     * Inflates against the parent without attaching, because RecyclerView attaches the row itself;
     * the view type decides which holder class is returned.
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
     * Rebinds every view on each call because holders are recycled: each branch sets the full
     * enabled or disabled look, so nothing from a previous position carries over except views that
     * a bounds check leaves untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final SmokerProbeBean probeBean = list.get(position);
        // If the device list no longer reaches pos, the holder keeps whatever it showed before and
        // no listeners are rebound.
        if (pos >= SmartApplication.bleDeviceBeans.size()) {
            return;
        }
        if (viewHolder instanceof SmokerViewHolder) {
            // A row counts as live when the device status is anything but "Disconnect" and the raw
            // reading is below 6000; any other case falls through to the greyed no-probe look.
            if (!SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Disconnect") && probeBean.getCurrentTemp() < 6000) {
                ((SmokerViewHolder) viewHolder).nameText.setTextColor(Color.parseColor("#3C3C3C"));
                ((SmokerViewHolder) viewHolder).noProbeImage.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).noProbeLayout.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
                ((SmokerViewHolder) viewHolder).tempLayout.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).modeText.setVisibility(View.VISIBLE);
                ((SmokerViewHolder) viewHolder).timeText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
                ((SmokerViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_smoker_stove_chart_enable);
                ((SmokerViewHolder) viewHolder).chartImage.setEnabled(true);
                // Only an exact "Connected" status enables the power and settings icons; the chart
                // icon stays enabled for any status other than "Disconnect".
                if (SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Connected")) {
                    ((SmokerViewHolder) viewHolder).settingImage.setImageResource(R.mipmap.icon_smoker_stove_set_enable);
                    ((SmokerViewHolder) viewHolder).statusImage.setEnabled(true);
                    ((SmokerViewHolder) viewHolder).settingImage.setEnabled(true);
                } else {
                    ((SmokerViewHolder) viewHolder).settingImage.setImageResource(R.mipmap.icon_smoker_stove_set_disable);
                    ((SmokerViewHolder) viewHolder).statusImage.setEnabled(false);
                    ((SmokerViewHolder) viewHolder).settingImage.setEnabled(false);
                }
                // Manual-fan mode fills rightLayout with the preset and fan speed, while every
                // other mode fills rightLayout2 with the grill-size icon and name, highest and
                // target temperatures, and fan speed.
                if (probeBean.getWorkMode() == SmokerHelper.MODE_MANUAL_FAN) {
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
                    // grillSize is only checked against the upper end of each array; when it is
                    // past the end, the icon and name keep their previous values.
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
                // currentTemp is in tenths of a degree. For example, 2254 gives 225.4; when the
                // unit is not ℃, 225.4 + 0.5 = 225.9 is truncated to 225, and 2256 gives 226. For
                // ℃ the value goes through SmokerHelper.getFToC and is truncated by the int cast
                // as returned.
                double temp = (probeBean.getCurrentTemp() / 10.0);
                ((SmokerViewHolder) viewHolder).tempText.setText(String.valueOf((int) ("\u2103".equals(probeBean.getUnit()) ? SmokerHelper.getFToC(temp) : temp + 0.5)));
                ((SmokerViewHolder) viewHolder).tempUnitText.setText(probeBean.getUnit());
                ((SmokerViewHolder) viewHolder).timeText.setText(String.format(Locale.ENGLISH, "%1$02d:%2$02d", probeBean.getWorkHour(), probeBean.getWorkMin()));
                // Only the power icon image follows workStatus; a tap on it is forwarded through
                // stoveSwitch.
                if (probeBean.isWorkStatus()) {
                    ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_on);
                } else {
                    ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_off);
                }
                ((SmokerViewHolder) viewHolder).iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the icon's on-screen position so the popup opens 30dp below the
                        // icon's top edge, in absolute screen pixels because gravity is
                        // NO_GRAVITY.
                        int[] location = new int[2];
                        ((SmokerViewHolder) viewHolder).iconImage.getLocationOnScreen(location);
                        popWindow = new SmokerColorPopWindow(context, probeBean.getColor(), itemsOnClick);
                        // An empty BitmapDrawable is set as the background before the popup is
                        // shown.
                        popWindow.setBackgroundDrawable(new BitmapDrawable());
                        popWindow.showAtLocation(((SmokerViewHolder) viewHolder).iconImage, Gravity.NO_GRAVITY, location[0], location[1] + dpToPx(30));
                        popWindow.setBackgroud(true);
                        // Records which probe the popup belongs to, for itemsOnClick to use when a
                        // swatch is picked.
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
                ((SmokerViewHolder) viewHolder).iconImage.setOnClickListener(null);
            }
            // The time label is set in both the live and no-probe looks and only depends on
            // whether the timer trigger flag is set.
            if (probeBean.isTimerTrigger()) {
                ((SmokerViewHolder) viewHolder).timeModeText.setText(context.getString(R.string.smoker_remain_time));
            } else {
                ((SmokerViewHolder) viewHolder).timeModeText.setText(context.getString(R.string.smoker_run_time));
            }
            ((SmokerViewHolder) viewHolder).statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.stoveSwitch();
                }
            });
            ((SmokerViewHolder) viewHolder).settingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.stoveSet(probeBean);
                }
            });
            ((SmokerViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.trendChart(probeBean.getProbeNum());
                }
            });
        } else {
            // A recycled holder may still be mapped under its old position. Removing it by value
            // first keeps each holder mapped to at most one position, so a running timer for an
            // old position stops writing into a row that now shows another probe.
            clockHolders.values().remove(viewHolder);
            // Registers the holder under its current position, which the timers look up on every
            // tick.
            clockHolders.put(position, (BBQViewHolder) viewHolder);
            // Only the last row in the list shows bottomLayout.
            if (position == list.size() - 1) {
                ((BBQViewHolder) viewHolder).bottomLayout.setVisibility(View.VISIBLE);
            } else {
                ((BBQViewHolder) viewHolder).bottomLayout.setVisibility(View.GONE);
            }
            ((BBQViewHolder) viewHolder).numberText.setText(String.valueOf(probeBean.getProbeNum()));
            ((BBQViewHolder) viewHolder).noLowLayout.setVisibility(View.INVISIBLE);
            // Same liveness rule as the stove row: the status is not "Disconnect" and the raw
            // reading is below 6000.
            if (!SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Disconnect") && probeBean.getCurrentTemp() < 6000) {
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
                // When the status is non-Disconnect but not "Connected", the alarm, preset and
                // colour controls are disabled while the trend chart stays usable.
                if (SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Connected")) {
                    ((BBQViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart);
                    ((BBQViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock);
                    ((BBQViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature);
                    ((BBQViewHolder) viewHolder).chartImage.setEnabled(true);
                    ((BBQViewHolder) viewHolder).clockImage.setEnabled(true);
                    ((BBQViewHolder) viewHolder).tempImage.setEnabled(true);
                    ((BBQViewHolder) viewHolder).numberText.setEnabled(true);
                } else {
                    ((BBQViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
                    ((BBQViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);
                    ((BBQViewHolder) viewHolder).clockImage.setEnabled(false);
                    ((BBQViewHolder) viewHolder).tempImage.setEnabled(false);
                    ((BBQViewHolder) viewHolder).numberText.setEnabled(false);
                }
                // A stored colour is parsed as a colour string. Without one, the default comes
                // from CHART_LINE_COLORS[probeNum - 1], so food probe numbers must start at 1 and
                // fit that array.
                if (probeBean.getColor() != null) {
                    ((BBQViewHolder) viewHolder).numberText.setTextColor(Color.parseColor(probeBean.getColor()));
                } else {
                    ((BBQViewHolder) viewHolder).numberText.setTextColor(SmokerHelper.CHART_LINE_COLORS[probeBean.getProbeNum() - 1]);
                }
                ((BBQViewHolder) viewHolder).numberText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Measures where the number badge sits on screen to decide whether the
                        // popup fits below or must open above it.
                        int[] location = new int[2];
                        ((BBQViewHolder) viewHolder).numberText.getLocationOnScreen(location);
                        popWindow = new SmokerColorPopWindow(context, probeBean.getColor(), itemsOnClick);
                        popWindow.setBackgroundDrawable(new BitmapDrawable());
                        // With the badge's top less than 300dp from the screen top, the popup
                        // opens at the badge; otherwise it opens 150dp higher. For example, at
                        // density 2 with the badge at 500px, the threshold is 600px, so it opens
                        // at 500px with setBackgroud(true).
                        if (location[1] < dpToPx(150) * 2) {
                            popWindow.showAtLocation(((BBQViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, location[0], location[1]);
                            popWindow.setBackgroud(true);
                        } else {
                            popWindow.showAtLocation(((BBQViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, location[0], location[1] - dpToPx(150));
                            popWindow.setBackgroud(false);
                        }
                        // Stores the probe number read through this holder's captured bean, so the
                        // colour choice goes to the probe bound when the listener was set.
                        number = probeBean.getProbeNum();
                    }
                });
                // iconIndex 0 means no food chosen. Indexes 1 to 11 use the built-in names and
                // icons at index - 1, and anything above 11 is a custom food.
                if (probeBean.getIconIndex() == 0) {
                    ((BBQViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                    ((BBQViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                    ((BBQViewHolder) viewHolder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
                } else {
                    if (probeBean.getIconIndex() > 11) {
                        // The custom name is decoded and split on the literal "#^#" (the caret is
                        // escaped for the regex), and only the first part is shown. Without a
                        // separator, the whole decoded string is shown.
                        String[] name = StringUtils.decode(probeBean.getName()).split("#\\^#");
                        ((BBQViewHolder) viewHolder).nameText.setText(name[0]);
                        ((BBQViewHolder) viewHolder).iconImage.setImageResource(images[11]);
                    } else {
                        ((BBQViewHolder) viewHolder).nameText.setText(SmokerHelper.names[probeBean.getIconIndex() - 1]);
                        ((BBQViewHolder) viewHolder).iconImage.setImageResource(images[probeBean.getIconIndex() - 1]);
                    }
                    // Only the upper end of degreeIndex is clamped, to the last doneness label.
                    if (probeBean.getDegreeIndex() > SmokerHelper.degrees.length - 1) {
                        ((BBQViewHolder) viewHolder).titleText.setText(SmokerHelper.degrees[SmokerHelper.degrees.length - 1]);
                    } else {
                        ((BBQViewHolder) viewHolder).titleText.setText(SmokerHelper.degrees[probeBean.getDegreeIndex()]);
                    }
                }
                // Same conversion as the stove row: tenths of a degree, then getFToC for ℃ or +0.5
                // rounding otherwise, truncated to an int.
                double temp = ((probeBean.getCurrentTemp()) / 10.0);
                ((BBQViewHolder) viewHolder).tempText.setText(String.valueOf((int) (probeBean.getUnit().equals("\u2103") ? SmokerHelper.getFToC(temp) : temp + 0.5)));
                ((BBQViewHolder) viewHolder).tempUnitText.setText(probeBean.getUnit());
                ((BBQViewHolder) viewHolder).highText.setText(String.valueOf(probeBean.getHighTemp()));
                ((BBQViewHolder) viewHolder).highUnitText.setText(probeBean.getUnit());
                // clock_time is read as an absolute end time in milliseconds. Defaulting to the
                // current time makes clockT about 0, so an unset alarm shows "00:00:00".
                long clockTime = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                        getLong(address + probeBean.getProbeNum() + "clock_time", System.currentTimeMillis());
                // clock_interval_time is the total countdown length used to scale the progress
                // bar; when it is stored as 0, the remaining time clockT is used as the total
                // instead.
                long clockRealTime = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                        getLong(address + probeBean.getProbeNum() + "clock_interval_time", System.currentTimeMillis());
                // Alarm text passed to showAlarm when the countdown ends; it is null when nothing
                // is stored.
                String content = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                        getString(address + probeBean.getProbeNum() + "clock_content", null);
                // clockT is the remaining time in milliseconds; zero or negative means the alarm
                // has passed or was never set.
                long clockT = clockTime - System.currentTimeMillis();
                String time;
                if (clockT > 0) {
                    // Splits the milliseconds into h:m:s. For example, 3,725,400 ms gives 3725 s,
                    // which is 1 hour, 2 minutes and 5 seconds, each formatted through
                    // StringUtils.intToLen with width 2.
                    long second = (int) (clockT / 1000);
                    int hour = (int) (second / 3600);
                    int minute = (int) (second / 60 % 60);
                    int sec = (int) (second % 60);
                    time = StringUtils.intToLen(hour, 2) + ":" + StringUtils.intToLen(minute, 2) + ":" + StringUtils.intToLen(sec, 2);
                } else {
                    time = "00:00:00";
                }
                // The bar and text are only drawn here when no timer exists for this position;
                // once a timer runs, its onTick paints them instead.
                if (countDownTimers.get(position) == null) {
                    RelativeLayout.LayoutParams lp1;
                    if (time.equals("00:00:00")) {
                        // An expired or unset alarm gets the full 90dp bar.
                        lp1 = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                    } else {
                        // The bar width is 90dp scaled by the remaining fraction, using long
                        // division. For example, with an interval of 600000 and clockT of 150000,
                        // (450000 * 90) / 600000 = 67, so the width is dpToPx(90) - dpToPx(67).
                        long interval = clockRealTime == 0 ? clockT : clockRealTime;
                        lp1 = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx((interval - clockT)*90/interval), dpToPx(7));
                    }
                    // A 3dp margin on every side is reapplied because the new LayoutParams replace
                    // any earlier margins.
                    lp1.leftMargin = dpToPx(3);
                    lp1.rightMargin = dpToPx(3);
                    lp1.topMargin = dpToPx(3);
                    lp1.bottomMargin = dpToPx(3);
                    ((BBQViewHolder) viewHolder).clockWhite.setLayoutParams(lp1);
                    ((BBQViewHolder) viewHolder).clockText.setText(time);
                }
                // This tests the text currently in the view rather than the freshly computed time,
                // and combined with the null check below, a timer is made only once per position.
                if (!((BBQViewHolder) viewHolder).clockText.getText().toString().equals("00:00:00")) {
                    // A timer is created at most once per position. It writes into the holder
                    // bound at this position when it ticks.
                    if (countDownTimers.get(position) == null) {
                        // The timer runs for clockT with a one-second tick. It captures position,
                        // clockT, clockRealTime, content and probeBean from this bind, so later
                        // binds do not change what it counts down from or which alarm it raises.
                        countDownTimers.set(position, new CountDownTimer(clockT, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Looks the holder up on each tick instead of capturing one, so
                                // the countdown follows the row through recycling and skips
                                // painting while no holder is bound at this position.
                                BBQViewHolder holder = clockHolders.get(position);
                                if (holder == null) {
                                    return;
                                }
                                // Same h:m:s breakdown as the initial bind, from the remaining
                                // milliseconds passed to onTick.
                                long second = (int) (millisUntilFinished / 1000);
                                int hour = (int) (second / 3600);
                                int minute = (int) (second / 60 % 60);
                                int sec = (int) (second % 60);
                                holder.clockText.setText(StringUtils.intToLen(hour, 2) + ":"
                                        + StringUtils.intToLen(minute, 2) + ":"
                                        + StringUtils.intToLen(sec, 2));

                                RelativeLayout.LayoutParams lp;
                                // Uses the same width rule as the initial bind; the elapsed part
                                // is measured against clockT when no total interval was stored,
                                // and against clockRealTime otherwise.
                                if (clockRealTime == 0) {
                                    lp = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx((clockT - millisUntilFinished)*90/clockT), dpToPx(7));
                                } else {
                                    lp = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx((clockRealTime - millisUntilFinished)*90/clockRealTime), dpToPx(7));
                                }
                                lp.leftMargin = dpToPx(3);
                                lp.rightMargin = dpToPx(3);
                                lp.topMargin = dpToPx(3);
                                lp.bottomMargin = dpToPx(3);
                                holder.clockWhite.setLayoutParams(lp);
                            }

                            @Override
                            public void onFinish() {
                                // The text and bar reset only when a holder is still bound to this
                                // position, but the alarm callback below is always raised.
                                BBQViewHolder holder = clockHolders.get(position);
                                if (holder != null) {
                                    holder.clockText.setText("00:00:00");
                                }
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                                lp.leftMargin = dpToPx(3);
                                lp.rightMargin = dpToPx(3);
                                lp.topMargin = dpToPx(3);
                                lp.bottomMargin = dpToPx(3);
                                if (holder != null) {
                                    holder.clockWhite.setLayoutParams(lp);
                                }
                                // Reports the finished alarm with the probe number and text
                                // captured when the timer was created.
                                callback.showAlarm(probeBean.getProbeNum(), content);
                            }
                        });
                        // The freshly built timer is cancelled and then started. Its slot stays
                        // non-null after it finishes, so no later bind creates another timer for
                        // this position.
                        countDownTimers.get(position).cancel();
                        countDownTimers.get(position).start();
                    }
                }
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
            ((BBQViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the trend chart for this probe through the callback.
                    callback.trendChart(probeBean.getProbeNum());
                }
            });
            ((BBQViewHolder) viewHolder).clockImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands alarm-clock setup for this probe to the callback.
                    callback.alarmClock(probeBean.getProbeNum());
                }
            });
            ((BBQViewHolder) viewHolder).tempImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands temperature presets for this probe to the callback.
                    callback.preset(probeBean.getProbeNum());
                }
            });
        }
    }

    /**
     * One row per bean, so the list size also bounds the positions used to index countDownTimers.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Every user action in the list goes out through these methods; showAlarm is called from a
     * timer's onFinish, and setColor from itemsOnClick.
     */
    public interface ProbeCallback {
        /**
         * Called from both row types with the probe number shown on the row.
         */
        void trendChart(int number);

        void alarmClock(int number);

        void preset(int number);

        /**
         * Carries no argument; the receiver acts on the device as a whole.
         */
        void stoveSwitch();

        /**
         * Receives the stove bean captured at bind time.
         */
        void stoveSet(SmokerProbeBean probeBean);

        /**
         * The colour is passed without the first character of StringUtils.toHexColor's result.
         */
        void setColor(int number, String color);

        /**
         * alarm is the stored clock_content text, which may be null.
         */
        void showAlarm(int probeNum, String alarm);
    }

    /**
     * Holds the views of item_smoker_list, looked up once per inflated row so each bind only sets
     * values.
     */
    class SmokerViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImage, statusImage, chartImage, settingImage, noProbeImage;
        TextView nameText, tempText, tempUnitText, modeText, timeText, timeModeText, presetText, presetUnitText,
                speedText, highText, highUnitText, targetText, targetUnitText, speedText2;
        LinearLayout tempLayout, rightLayout, rightLayout2, noProbeLayout, norightLayout;


        public SmokerViewHolder(@NonNull View view) {
            super(view);
            iconImage = view.findViewById(R.id.iv_smoker_icon);
            nameText = view.findViewById(R.id.tv_smoker_name);
            tempText = view.findViewById(R.id.tv_smoker_temp);
            tempUnitText = view.findViewById(R.id.tv_smoker_temp_unit);
            modeText = view.findViewById(R.id.tv_smoker_mode_title);
            timeModeText = view.findViewById(R.id.tv_smoker_time);
            timeText = view.findViewById(R.id.tv_smoker_alarm_clock);
            presetText = view.findViewById(R.id.tv_smoker_preset);
            presetUnitText = view.findViewById(R.id.tv_smoker_preset_unit);
            speedText = view.findViewById(R.id.tv_smoker_fan_speed);
            highText = view.findViewById(R.id.tv_smoker_highest);
            highUnitText = view.findViewById(R.id.tv_smoker_highest_unit);
            targetText = view.findViewById(R.id.tv_smoker_target);
            targetUnitText = view.findViewById(R.id.tv_smoker_target_unit);
            speedText2 = view.findViewById(R.id.tv_smoker_bbq_speed);
            statusImage = view.findViewById(R.id.iv_smoker_status);
            chartImage = view.findViewById(R.id.iv_smoker_chart);
            settingImage = view.findViewById(R.id.iv_smoker_setting);
            tempLayout = view.findViewById(R.id.ll_smoker_temp);
            rightLayout = view.findViewById(R.id.ll_smoker_right_info);
            rightLayout2 = view.findViewById(R.id.ll_smoker_right_info2);
            noProbeImage = view.findViewById(R.id.iv_smoker_noprobe_icon);
            noProbeLayout = view.findViewById(R.id.ll_smoker_noprobe);
            norightLayout = view.findViewById(R.id.ll_smoker_right_nosetting);
        }
    }

    /**
     * Holds the views of item_bbq_list for food rows, including the countdown text, the
     * clockProgress frame and the clockWhite bar whose width shows the remaining time.
     */
    class BBQViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage, chartImage, clockImage, tempImage, noProbeImage;
        TextView nameText, tempText, tempUnitText, highText, highUnitText, lowText, lowUnitText, titleText, clockText, numberText;
        LinearLayout rightLayout, lowLayout, tempLayout, noProbeLayout, clockWhite, noLowLayout, norightLayout;
        RelativeLayout clockProgress, bottomLayout;

        public BBQViewHolder(@NonNull View view) {
            super(view);
            iconImage = view.findViewById(R.id.iv_bbq_food_icon);
            nameText = view.findViewById(R.id.tv_bbq_food_name);
            numberText = view.findViewById(R.id.tv_bbq_number);
            tempText = view.findViewById(R.id.tv_bbq_food_temp);
            tempUnitText = view.findViewById(R.id.tv_bbq_food_temp_unit);
            highText = view.findViewById(R.id.iv_bbq_food_highest_temp);
            highUnitText = view.findViewById(R.id.iv_bbq_food_highest_unit);
            lowText = view.findViewById(R.id.iv_bbq_food_lowest_temp);
            lowUnitText = view.findViewById(R.id.iv_bbq_food_lowest_unit);
            titleText = view.findViewById(R.id.tv_bbq_temp_title);
            chartImage = view.findViewById(R.id.iv_bbq_trend_chart);
            clockImage = view.findViewById(R.id.iv_bbq_alarm_clock);
            tempImage = view.findViewById(R.id.iv_bbq_temperature);
            rightLayout = view.findViewById(R.id.ll_bbq_probe_right_info);
            norightLayout = view.findViewById(R.id.ll_bbq_probe_right_nosetting);
            lowLayout = view.findViewById(R.id.ll_bbq_food_lowest);
            noLowLayout = view.findViewById(R.id.ll_low_temp_nosetting);
            tempLayout = view.findViewById(R.id.ll_bbq_food_temp);
            noProbeLayout = view.findViewById(R.id.ll_bbq_noprobe);
            clockText = view.findViewById(R.id.tv_bbq_alarm_clock);
            clockProgress = view.findViewById(R.id.iv_bbq_alarm_clock_progress);
            clockWhite = view.findViewById(R.id.ll_clock_white);
            noProbeImage = view.findViewById(R.id.iv_bbq_noprobe_icon);
            bottomLayout = view.findViewById(R.id.bbq_item_bottom_layout);
        }
    }

    /**
     * Dismisses the popup first, then maps the tapped swatch id to its entry in colors and reports
     * it for the probe stored in number; ids without a case do nothing beyond the dismiss.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.bbq_color1_layout:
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
            }
        }
    };

    /**
     * Converts dp to pixels, rounding half away from zero before the int cast truncates. For
     * example, at density 2.75, 90dp gives 247.5 + 0.5, which becomes 248, and -3dp gives -8.25 -
     * 0.5, which becomes -8.
     */
    private int dpToPx(double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }
}
