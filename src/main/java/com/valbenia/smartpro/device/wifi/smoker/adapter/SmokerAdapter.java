/*
 * Binds a list of SmokerBean probe records to a RecyclerView, drawing the record whose probe
 * number is 1 as a stove row and every other record as a food-probe row. Each bind reads the bean
 * and the adapter's online flag, switches the row between a greyed-out state and a live state, and
 * wires taps to the ProbeCallback supplied by the host. Food rows also read a per-device,
 * per-probe alarm end time from SharedPreferences and start one CountDownTimer per position, which
 * ticks the countdown text and a shrinking progress bar. A color popup opened from either row kind
 * reports the chosen color back through the callback, using the shared number and popWindow fields
 * to remember which probe opened it.
 */
package com.valbenia.smartpro.device.wifi.smoker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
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
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.device.wifi.smoker.view.SmokerColorPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holder types are chosen per position by getItemViewType, so onCreateViewHolder and
 * onBindViewHolder must agree on the PROBE_SMOKER and PROBE_BBQ codes; the raw
 * RecyclerView.Adapter type is why every bind casts the holder before use.
 */
public class SmokerAdapter  extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor stores the reference it is given, so later changes the host makes to this
     * list reach the adapter; the host still has to call the notify methods for rows to redraw.
     */
    private ArrayList<SmokerBean> list;
    private LayoutInflater inflater;
    /**
     * Read only while binding, so a change made through setIsOnline shows only after the affected
     * rows are bound again.
     */
    private boolean isOnline;
    private ProbeCallback callback;
    /**
     * Replaced on every color tap; itemsOnClick dismisses whichever instance was stored last.
     */
    private SmokerColorPopWindow popWindow;
    /**
     * Prefix of the SharedPreferences keys that hold each probe's alarm end time, interval and
     * content.
     */
    private String devId;
    /**
     * Eight palette entries resolved once in the constructor; entry i matches the (i+1)th color
     * layout handled by itemsOnClick.
     */
    private int[] colors;
    /**
     * Twelve food icons; a preset index from 1 to 11 picks entry index - 1, and entry 11 is the
     * icon shown for any custom preset above 11.
     */
    private int[] images;

    /**
     * One slot per adapter position, holding that position's alarm timer or null; the constructor
     * fills three null slots, and a bind creates a timer only when its slot is null, so an
     * existing timer survives rebinding.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();
    /**
     * The BBQ holder currently bound at each adapter position. Running timers write into it.
     */
    private Map<Integer, BBQViewHolder> clockHolders = new HashMap<>();

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int PROBE_SMOKER = 0;
    private static final int PROBE_BBQ = 1;

    /**
     * The context is kept for resources, strings, the popup and SharedPreferences for as long as
     * the adapter lives.
     */
    public SmokerAdapter(Context context, ArrayList<SmokerBean> list,String devId, boolean isOnline,ProbeCallback callback) {
        this.context = context;
        this.list = list;
        this.devId = devId;
        this.isOnline = isOnline;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        images = new int[]{
                R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig, R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey,
                R.mipmap.icon_bbq_fish, R.mipmap.icon_bbq_hamburger, R.mipmap.icon_bbq_fume,
                R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom
        };
        // Resolved once here, so these colors are not looked up again until a new adapter is
        // built.
        colors = new int[8];
        colors[0] = context.getResources().getColor(R.color.smokerColor);
        colors[1] = context.getResources().getColor(R.color.bbqNumber1);
        colors[2] = context.getResources().getColor(R.color.bbqNumber2);
        colors[3] = context.getResources().getColor(R.color.bbqNumber3);
        colors[4] = context.getResources().getColor(R.color.bbqNumber4);
        colors[5] = context.getResources().getColor(R.color.bbqNumber5);
        colors[6] = context.getResources().getColor(R.color.bbqNumber6);
        colors[7] = context.getResources().getColor(R.color.bbqNumber7);
        // Pre-sizing the list lets onBindViewHolder call get and set by position without adding
        // elements; positions 0 to 2 have slots.
        for (int i = 0; i < 3; i++) {
            countDownTimers.add(null);
        }
    }

    /**
     * Redraws nothing by itself; the caller has to notify the adapter so rows rebind with the new
     * state.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    @Override
    public int getItemViewType(int position) {
        // Probe number 1 is the stove; any other number, including 0, gives a food-probe row.
        return list.get(position).getProbeNum() == 1 ? PROBE_SMOKER : PROBE_BBQ;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any code other than PROBE_SMOKER falls to the BBQ layout.
        if (viewType == PROBE_SMOKER) {
            return new SmokerViewHolder(inflater.inflate(R.layout.item_smoker_list, parent, false));
        } else {
            return new BBQViewHolder(inflater.inflate(R.layout.item_bbq_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Listeners created below capture this bean, so a tap reports the values it held at bind
        // time rather than later changes to the list entry.
        SmokerBean probeBean = list.get(position);
        if (viewHolder instanceof SmokerViewHolder) {
            // Offline or faulty stove: every indicator is reset to its disabled look and
            // placeholder values, and the icon tap is removed so no color popup can open.
            if (!isOnline || probeBean.isFault()) {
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
            } else {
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

                // Work mode MODE_MANUAL_FAN shows the manual-fan panel; any other value shows the
                // BBQ panel with grill size, high and target values.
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
                    // Grill size indexes both the stove image table and the text table; a value at
                    // or past a table's length leaves that view showing whatever it held before
                    // this bind.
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
                // The raw reading is divided by 10 and then by 10.0; when the getter returns an
                // integer type the first step truncates, so 2257 becomes 225 and then 22.5.
                double currentTemp = probeBean.getCurrentTemp() / 10;
                currentTemp = currentTemp / 10.0;
                int temp;
                // For ℃ the value goes through getFToC and the cast truncates it; for ℉ adding 0.5
                // before the cast rounds half up, so 22.5 shows as 23.
                if (probeBean.getUnit().equals("℃")) {
                    currentTemp = SmokerHelper.getFToC(currentTemp);
                    temp = (int) currentTemp;
                } else {
                    temp = (int) (currentTemp + 0.5);
                }
                ((SmokerViewHolder) viewHolder).tempText.setText(String.valueOf(temp));
                ((SmokerViewHolder) viewHolder).tempUnitText.setText(probeBean.getUnit());
                // Locale.ENGLISH keeps the digits ASCII in the padded format, so hour 1 and minute
                // 5 print as 01:05.
                int hour = probeBean.getCurWorkHour();
                int min = probeBean.getCurWorkMin();
                ((SmokerViewHolder) viewHolder).timeText.setText(String.format(Locale.ENGLISH, "%1$02d:%2$02d", hour, min));
                // Work status picks the on or off switch image; the offline branch always shows
                // the off image.
                if (probeBean.isWorkStatus()) {
                    ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_on);
                } else {
                    ((SmokerViewHolder) viewHolder).statusImage.setImageResource(R.mipmap.icon_smoker_off);
                }
                ((SmokerViewHolder) viewHolder).iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Receives the icon's screen x and y in pixels, which anchor the popup.
                        int[] location = new int[2];
                        ((SmokerViewHolder) viewHolder).iconImage.getLocationOnScreen(location);
                        // A new popup is built on each tap and stored in the field so itemsOnClick
                        // can dismiss it later.
                        popWindow = new SmokerColorPopWindow(context, probeBean.getColor(), itemsOnClick);
                        popWindow.setBackgroundDrawable(new BitmapDrawable());
                        // The popup opens at the icon's left edge, 30 dp below its top.
                        popWindow.showAtLocation(((SmokerViewHolder) viewHolder).iconImage, 0, location[0], location[1] + dpToPx(30));
                        popWindow.setBackgroud(true);
                        // Records which probe opened the popup; itemsOnClick reads it when a color
                        // is chosen, so a second tap before choosing overwrites it.
                        number = probeBean.getProbeNum();
                    }
                });
            }
            // The label switches between remaining time and run time from the bean's timer flag,
            // in both the online and offline states.
            if (probeBean.isTimerTrigger()) {
                ((SmokerViewHolder) viewHolder).timeModeText.setText(context.getString(R.string.smoker_remain_time));
            } else {
                ((SmokerViewHolder) viewHolder).timeModeText.setText(context.getString(R.string.smoker_run_time));
            }
            ((SmokerViewHolder) viewHolder).statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set on every bind, but in the offline branch the status view is disabled and
                    // Android does not deliver clicks to disabled views; the same holds for the
                    // setting and chart buttons.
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
                    // Passes the probe number, which is 1 for every stove row.
                    callback.trendChart(probeBean.getProbeNum());
                }
            });
        } else {
            // Collection.remove on the map's values drops one entry that maps to this holder, so a
            // recycled holder stops receiving timer updates for its old position before it is
            // registered under the new one.
            clockHolders.values().remove(viewHolder);
            clockHolders.put(position, (BBQViewHolder) viewHolder);
            // Only the last row shows the bottom layout; right after, every food row hides the
            // low-temperature placeholder.
            if (position == list.size() - 1) {
                ((BBQViewHolder) viewHolder).bottomLayout.setVisibility(View.VISIBLE);
            } else {
                ((BBQViewHolder) viewHolder).bottomLayout.setVisibility(View.GONE);

            }
            ((BBQViewHolder) viewHolder).numberText.setText(String.valueOf(probeBean.getProbeNum()));
            ((BBQViewHolder) viewHolder).noLowLayout.setVisibility(View.INVISIBLE);
            // Offline or faulty probe: greyed colors, a zeroed countdown and disabled chart, alarm
            // and preset buttons; the timer code below is skipped, but a timer already running for
            // this position still writes into this holder through clockHolders.
            if (!isOnline || probeBean.isFault()) {
                ((BBQViewHolder) viewHolder).numberText.setTextColor(Color.parseColor("#cccccc"));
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
            } else {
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
                // Index 0 means no preset, 1 to 11 select a built-in food (index 3 shows names[2]
                // and images[2]), and anything above 11 is a custom preset. The bean's color
                // string below must be in a form Color.parseColor accepts, such as #RRGGBB, or it
                // throws IllegalArgumentException.
                int index = probeBean.getIconIndex();
                ((BBQViewHolder) viewHolder).numberText.setTextColor(Color.parseColor(probeBean.getColor()));
                ((BBQViewHolder) viewHolder).numberText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] location = new int[2];
                        ((BBQViewHolder) viewHolder).numberText.getLocationOnScreen(location);
                        popWindow = new SmokerColorPopWindow(context, probeBean.getColor(), itemsOnClick);
                        popWindow.setBackgroundDrawable(new BitmapDrawable());
                        // Rows whose top is less than twice 150 dp from the screen top open the
                        // popup at the number with one background style; lower rows open it 150 dp
                        // higher with the other. At density 2, y 500 px is under the 600 px limit
                        // and stays at 500, while y 800 opens at 500.
                        if (location[1] < dpToPx(150) * 2) {
                            popWindow.showAtLocation(((BBQViewHolder) viewHolder).numberText, 0, location[0], location[1]);
                            popWindow.setBackgroud(true);
                        } else {
                            popWindow.showAtLocation(((BBQViewHolder) viewHolder).numberText, 0, location[0], location[1] - dpToPx(150));
                            popWindow.setBackgroud(false);
                        }
                        // Same shared field as the stove row, read by itemsOnClick when a color is
                        // picked.
                        number = probeBean.getProbeNum();
                    }
                });

                if (index == 0) {
                    ((BBQViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                    ((BBQViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                    ((BBQViewHolder) viewHolder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
                } else if (index > 11) {
                    // The custom name is decoded and split on the literal sequence #^#, with the
                    // caret escaped for the regex; only the first piece is shown, so
                    // "Brisket#^#extra" shows Brisket, and the icon is always images[11].
                    String presetName = StringUtils.decode(probeBean.getPresetName());
                    String[] names = presetName.split("#\\^#");
                    ((BBQViewHolder) viewHolder).nameText.setText(names[0]);
                    ((BBQViewHolder) viewHolder).iconImage.setImageResource(images[11]);
                    // A degree index past the end of the table is clamped to its last entry.
                    if (probeBean.getDegreeIndex() > SmokerHelper.degrees.length - 1) {
                        ((BBQViewHolder) viewHolder).titleText.setText(SmokerHelper.degrees[SmokerHelper.degrees.length - 1]);
                    } else {
                        ((BBQViewHolder) viewHolder).titleText.setText(SmokerHelper.degrees[probeBean.getDegreeIndex()]);
                    }
                } else {
                    ((BBQViewHolder) viewHolder).nameText.setText(SmokerHelper.names[index - 1]);
                    ((BBQViewHolder) viewHolder).iconImage.setImageResource(images[index - 1]);
                    if (probeBean.getDegreeIndex() > SmokerHelper.degrees.length - 1) {
                        ((BBQViewHolder) viewHolder).titleText.setText(SmokerHelper.degrees[SmokerHelper.degrees.length - 1]);
                    } else {
                        ((BBQViewHolder) viewHolder).titleText.setText(SmokerHelper.degrees[probeBean.getDegreeIndex()]);
                    }
                }
                double currentTemp = probeBean.getCurrentTemp() / 10;
                currentTemp = currentTemp / 10.0;
                int temp;
                if (probeBean.getUnit().equals("℃")) {
                    currentTemp = SmokerHelper.getFToC(currentTemp);
                    temp = (int) currentTemp;
                } else {
                    temp = (int) (currentTemp + 0.5);
                }

                ((BBQViewHolder) viewHolder).tempText.setText(String.valueOf(temp));
                // Keys join devId, the probe number and a suffix, so device "abc" probe 2 reads
                // "abc2clock_time". A missing end time defaults to now, which makes remainTime
                // zero or negative below and leaves the clock at 00:00:00.
                long time = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .getLong(devId + probeBean.getProbeNum() + "clock_time", System.currentTimeMillis());
                // The interval is the full alarm length in milliseconds and sizes the progress
                // bar; a missing value defaults to the current time.
                long intervalTime = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .getLong(devId + probeBean.getProbeNum() + "clock_interval_time", System.currentTimeMillis());
                // Captured by the timer and handed to showAlarm when it finishes; null when
                // nothing was stored.
                String content = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .getString(devId + probeBean.getProbeNum() + "clock_content", null);

                // Stays 00:00:00 unless the stored end time still lies in the future.
                String timeStr = "00:00:00";
                long remainTime = time - System.currentTimeMillis();
                if (remainTime > 0) {
                    // Milliseconds are truncated to whole seconds and split; 7,384,000 ms is 7384
                    // s, giving 2 hours, 3 minutes and 4 seconds, each passed through intToLen
                    // with length 2.
                    int seconds = (int) ((remainTime) / 1000);
                    int hours = seconds / 3600;
                    int minutes = (seconds / 60) % 60;
                    int secs = seconds % 60;
                    timeStr = StringUtils.intToLen(hours, 2) + ":" + StringUtils.intToLen(minutes, 2) + ":" + StringUtils.intToLen(secs, 2);
                }
                // The bar and text are reset only when no timer owns this position, so a running
                // timer's latest tick is not overwritten on rebind.
                if (countDownTimers.get(position) == null) {
                    RelativeLayout.LayoutParams params;
                    // A finished alarm or a zero interval shows the full 90 dp bar, which also
                    // keeps the division in the other branch away from a zero divisor.
                    if (timeStr.equals("00:00:00") || intervalTime == 0) {
                        params = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                    } else {
                        // The bar shrinks by the elapsed share of the interval, using long
                        // arithmetic that truncates before dpToPx. For example, interval 600,000
                        // and remaining 150,000 give 90 * 450,000 / 600,000 = 67. The bar is then
                        // dpToPx(90) - dpToPx(67) wide.
                        params = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx((90 * (intervalTime - remainTime) / intervalTime)), dpToPx(7));
                    }
                    // A 3 dp margin on every side; the tick and finish handlers repeat these
                    // margins so the bar keeps its place when its width changes.
                    params.leftMargin = dpToPx(3);
                    params.rightMargin = dpToPx(3);
                    params.topMargin = dpToPx(3);
                    params.bottomMargin = dpToPx(3);
                    ((BBQViewHolder) viewHolder).clockWhite.setLayoutParams(params);
                    ((BBQViewHolder) viewHolder).clockText.setText(timeStr);
                }
                // The text was set just above when the slot was empty; anything other than
                // 00:00:00 means an alarm is still pending.
                if (!((BBQViewHolder) viewHolder).clockText.getText().toString().equals("00:00:00")) {
                    // remainTime, intervalTime, content, probeBean and position are fixed as they
                    // were at this bind; the holder is looked up on each tick so the timer follows
                    // whichever holder is bound at that position.
                    if (countDownTimers.get(position) == null) {
                        // The timer writes into the holder bound at this position when it ticks.
                        // Ticks fire about once per 1000 ms; for example, remainTime 3,725,000
                        // shows 01:02:05 and counts down.
                        countDownTimers.set(position, new CountDownTimer(remainTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // With no holder bound at this position the tick is dropped, but
                                // the countdown keeps running.
                                BBQViewHolder holder = clockHolders.get(position);
                                if (holder == null) {
                                    return;
                                }
                                // Same split into hours, minutes and seconds as the bind path,
                                // taken from the time left at this tick.
                                int seconds = (int) ((millisUntilFinished) / 1000);
                                int hours = seconds / 3600;
                                int minutes = (seconds / 60) % 60;
                                int secs = seconds % 60;
                                holder.clockText.setText(StringUtils.intToLen(hours, 2) + ":" + StringUtils.intToLen(minutes, 2) + ":" + StringUtils.intToLen(secs, 2));
                                RelativeLayout.LayoutParams params;
                                // With no stored interval the remaining time at start serves as
                                // the full length; remainTime 600,000 with 300,000 left gives 90 *
                                // 300,000 / 600,000 = 45, so the bar is dpToPx(90) - dpToPx(45)
                                // wide.
                                if (intervalTime == 0) {
                                    params = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (remainTime - millisUntilFinished) / remainTime), dpToPx(7));
                                } else {
                                    params = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (intervalTime - millisUntilFinished) / intervalTime), dpToPx(7));
                                }
                                params.leftMargin = dpToPx(3);
                                params.rightMargin = dpToPx(3);
                                params.topMargin = dpToPx(3);
                                params.bottomMargin = dpToPx(3);
                                holder.clockWhite.setLayoutParams(params);
                            }

                            @Override
                            public void onFinish() {
                                // Text and bar are reset only when a holder is bound, yet the
                                // alarm below is reported either way.
                                BBQViewHolder holder = clockHolders.get(position);
                                if (holder != null) {
                                    holder.clockText.setText("00:00:00");
                                }
                                // The bar returns to its full 90 dp width with the same margins as
                                // the bind path.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                                params.leftMargin = dpToPx(3);
                                params.rightMargin = dpToPx(3);
                                params.topMargin = dpToPx(3);
                                params.bottomMargin = dpToPx(3);
                                if (holder != null) {
                                    holder.clockWhite.setLayoutParams(params);
                                }
                                // Reports the probe number together with the content read from
                                // preferences at bind time.
                                callback.showAlarm(probeBean.getProbeNum(), content);
                            }
                        });
                        // Starting begins the 1000 ms ticks; the slot keeps this timer, so later
                        // binds of the position reuse it instead of creating another.
                        countDownTimers.get(position).cancel();
                        countDownTimers.get(position).start();
                    }
                }
                ((BBQViewHolder) viewHolder).tempUnitText.setText(probeBean.getUnit());
                ((BBQViewHolder) viewHolder).highText.setText(String.valueOf(probeBean.getHighTemp()));
                ((BBQViewHolder) viewHolder).highUnitText.setText(probeBean.getUnit());
                ((BBQViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chart and alarm taps send only the probe number, while the preset tap
                        // sends the whole bean captured at this bind.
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
                        callback.preset(probeBean);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per bean, stove and probes alike.
        return list.size();
    }

    /**
     * Caches the stove row's views from item_smoker_list; rightLayout holds manual-fan values and
     * rightLayout2 holds BBQ-mode values, and the live state shows only one of them.
     */
    class SmokerViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImage;
        TextView nameText;
        TextView tempText;
        TextView tempUnitText;

        TextView modeText;
        TextView timeModeText;
        TextView timeText;
        TextView presetText;
        TextView presetUnitText;
        TextView speedText;

        TextView highText;
        TextView highUnitText;
        TextView targetText;
        TextView targetUnitText;
        TextView speedText2;

        ImageView statusImage, chartImage, settingImage;
        LinearLayout tempLayout;
        LinearLayout rightLayout, rightLayout2;
        ImageView noProbeImage;
        LinearLayout noProbeLayout, norightLayout;

        /**
         * Each lookup expects its id in item_smoker_list; the fields are set once here and reused
         * by every bind of this holder.
         */
        public SmokerViewHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_smoker_icon);
            nameText = itemView.findViewById(R.id.tv_smoker_name);
            tempText = itemView.findViewById(R.id.tv_smoker_temp);
            tempUnitText = itemView.findViewById(R.id.tv_smoker_temp_unit);
            modeText = itemView.findViewById(R.id.tv_smoker_mode_title);
            timeModeText = itemView.findViewById(R.id.tv_smoker_time);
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
     * Caches a food-probe row's views from item_bbq_list; clockWhite is the bar whose layout
     * params the bind, tick and finish code replace, and clockProgress carries its background.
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
        ImageView chartImage, clockImage, tempImage;

        LinearLayout rightLayout, norightLayout, lowLayout,
                noLowLayout, tempLayout, noProbeLayout;
        TextView clockText;
        RelativeLayout clockProgress;
        LinearLayout clockWhite;
        ImageView noProbeImage;
        RelativeLayout bottomLayout;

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

    // Rounds half away from zero, so negative values round symmetrically.
    private int dpToPx(double dp) {
        // At density 2.75, 3 dp is 8.25, plus 0.5 is 8.75, cast to 8; -3 dp gives -8.75 and casts
        // to -8.
        final float scale = this.context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * Probe number of the row that last opened the color popup; set by the row tap and read by
     * itemsOnClick.
     */
    private int number;

    /**
     * Shared by every popup this adapter creates; it dismisses the stored popup first, then maps
     * the tapped color layout to its palette entry.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWindow.dismiss();
            // Each of the eight layout ids picks colors[0] through colors[7]; any other view only
            // closes the popup.
            switch (v.getId()) {
                case R.id.bbq_color1_layout:
                    // substring(1) drops the first character of the hex string before it goes to
                    // setColor with the remembered probe number.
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
     * Implemented by the host; the adapter calls it from row taps, the color popup and a finished
     * alarm timer.
     */
    public interface ProbeCallback {
        /**
         * Called when a probe's countdown ends, with the stored alarm content, which may be null.
         */
        public void showAlarm(int id, String content);

        public void trendChart(int id);

        public void alarmClock(int id);

        /**
         * Receives the bean captured when the row was bound.
         */
        public void preset(SmokerBean smokerBean);

        /**
         * stoveSet and stoveSwitch come from the stove row's setting and status buttons.
         */
        public void stoveSet();

        public void stoveSwitch();

        /**
         * id is the probe number remembered in number; color is the palette hex string without its
         * first character.
         */
        public void setColor(int id, String color);
    }
}
