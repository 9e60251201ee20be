/*
 * Shows one RecyclerView row per BbqProbeBean, combining each bean's live readings with settings
 * stored in the app's SharedPreferences. Those settings are keyed by address plus the probe
 * number: preset JSON, alarm end time, alarm interval, alarm text and number colour.
 * onBindViewHolder draws temperatures, the checked preset, the mode layouts and an enabled or
 * greyed state taken from SmartApplication.bleDeviceBeans at index pos. It then starts a
 * per-position CountDownTimer while an alarm still has time left. Timers and the last bound holder
 * for each position live in two lists sized by the constructor. User actions leave through
 * ProbeCallback, and the adapter writes no preferences itself.
 */
package com.valbenia.smartpro.device.ble.bbq.adapter;

import android.annotation.SuppressLint;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;
import com.valbenia.smartpro.device.ble.bbq.bean.PresetBean;
import com.valbenia.smartpro.device.ble.bbq.utils.BBQHelper;
import com.valbenia.smartpro.device.ble.bbq.view.ColorPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows use a single view type and are always cast to ProbeViewHolder, so onCreateViewHolder and
 * onBindViewHolder must stay in step.
 */
public class ProbeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BbqProbeBean> list;
    private LayoutInflater inflater;
    private ProbeCallback callback;
    /**
     * One slot per adapter position, filled lazily by onBindViewHolder; a non-null slot means that
     * position already has a running or finished timer and will not get a new one.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();
    /**
     * The holder most recently bound at each position, read by timer callbacks so a tick never
     * writes into a row that has been recycled for another probe.
     */
    private List<ProbeViewHolder> boundHolders = new ArrayList<>();
    /**
     * Food icons by preset icon id; index 11 is used for every id above 10.
     */
    private int[] images;
    /**
     * Default number colours, where probe number n uses index n - 1; itemsOnClick maps the eight
     * colour choices to the same eight indices.
     */
    private int[] colors;
    private ColorPopWindow popWindow;
    /**
     * Prefix for every preference key this adapter reads, so settings are kept per device.
     */
    private String address;
    /**
     * Probe number whose colour popup was opened last; itemsOnClick reports the chosen colour for
     * this probe.
     */
    private int number;
    /**
     * Index into SmartApplication.bleDeviceBeans used to read the device's connection status while
     * binding.
     */
    private int pos;

    /**
     * num must be at least list.size(), because onBindViewHolder calls set(i) on both lists and
     * set throws for an index that was never added.
     */
    public ProbeAdapter(Context context, List<BbqProbeBean> list, String address, int num,int pos, ProbeCallback callback) {
        this.context = context;
        this.list = list;
        this.address = address;
        this.pos=pos;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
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
        colors = new int[]{context.getResources().getColor(R.color.bbqNumber1), context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3), context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5), context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7), context.getResources().getColor(R.color.bbqNumber8),};
        // Pre-filling with null lets set(i) replace a slot directly and lets null stand for "no
        // timer yet" or "no holder yet".
        for (int i = 0; i < num; i++) {
            countDownTimers.add(null);
            boundHolders.add(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProbeViewHolder(inflater.inflate(R.layout.item_bbq_list, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        // Only the last row shows the bottom layout; every other row hides it, so recycled views
        // never keep it.
        if (i == list.size() - 1) {
            ((ProbeViewHolder) viewHolder).bottomLayout.setVisibility(View.VISIBLE);
        } else {
            ((ProbeViewHolder) viewHolder).bottomLayout.setVisibility(View.GONE);
        }
        final BbqProbeBean bean = list.get(i);
        // Recorded before anything else reads the holder, so a timer created later in this call
        // finds it at this position.
        boundHolders.set(i, (ProbeViewHolder) viewHolder);
        // The stored list of presets for this probe; without a saved entry, BBQHelper.defaultJson
        // is parsed instead.
        String json = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(address + bean.getProbeNum(), BBQHelper.defaultJson);
        final List<PresetBean> presetBeans = new Gson().fromJson(json, new TypeToken<List<PresetBean>>() {
        }.getType());
        // clock_time is read as an absolute end time in epoch milliseconds. Without a saved value
        // it defaults to now, so remainTime comes out at zero or slightly below and the clock
        // shows 00:00:00.
        final long time = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong(address + bean.getProbeNum() + "clock_time", System.currentTimeMillis());
        final long intervalTime = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong(address + bean.getProbeNum() + "clock_interval_time", System.currentTimeMillis());
        // Read once at bind time and captured by the timer, so onFinish reports this text even if
        // the preference changes later.
        final String content = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(address + bean.getProbeNum() + "clock_content", null);
        final long remainTime = time - System.currentTimeMillis();
        String remainTimes = "00:00:00";
        // Example: remainTime 3,725,000 ms gives 3725 s, so hour 1, minute 2 and second 5 are each
        // passed to StringUtils.intToLen with length 2.
        if (remainTime > 0) {
            int remainSecond = (int) (remainTime / 1000);
            int hour = remainSecond / 3600;
            int minute = (remainSecond / 60) % 60;
            int second = remainSecond % 60;
            remainTimes = StringUtils.intToLen(hour, 2) + ":" + StringUtils.intToLen(minute, 2) + ":" + StringUtils.intToLen(second, 2);
        }
        // Only when this position has no timer does the bind set the bar and text; once a timer
        // exists, its ticks own these two views.
        if (countDownTimers.get(i) == null) {
            RelativeLayout.LayoutParams params;
            // A full 90 dp bar is shown when nothing remains or no interval is stored.
            if (remainTimes.equals("00:00:00") || intervalTime == 0) {
                params = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
            } else {
                // The white bar shrinks by the elapsed share of the interval, using long division.
                // Example: interval 600,000 and remaining 150,000 give 90*450,000/600,000 = 67 dp;
                // at density 2 that is 180 - 134 = 46 px.
                params = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (intervalTime - remainTime) / intervalTime), dpToPx(7));
            }

            params.leftMargin = dpToPx(3);
            params.rightMargin = dpToPx(3);
            params.topMargin = dpToPx(3);
            params.bottomMargin = dpToPx(3);
            ((ProbeViewHolder) viewHolder).clockWhite.setLayoutParams(params);
            ((ProbeViewHolder) viewHolder).clockText.setText(remainTimes);
        }

        // With no saved colour, the hex form of colors[probeNum - 1] is used, so probe numbers
        // outside 1..8 throw here. Color.parseColor then throws on any stored string it cannot
        // parse.
        final String color = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("color" + address + bean.getProbeNum(), StringUtils.toHexColor(colors[bean.getProbeNum() - 1]));
        ((ProbeViewHolder) viewHolder).numberText.setText(String.valueOf(bean.getProbeNum()));
        ((ProbeViewHolder) viewHolder).numberText.setTextColor(Color.parseColor(color));
        ((ProbeViewHolder) viewHolder).numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds the x and y screen coordinates of the number text, filled by
                // getLocationOnScreen.
                int[] location = new int[2];
                ((ProbeViewHolder) viewHolder).numberText.getLocationOnScreen(location);
                // A new popup is built on every click and replaces the field, so itemsOnClick
                // always dismisses the most recent one.
                popWindow = new ColorPopWindow(context, color, itemsOnClick);
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                // A number within 300 dp of the screen top opens the popup at the number itself;
                // lower down it opens 150 dp higher.
                if (location[1] < dpToPx(150) * 2) {
                    popWindow.showAtLocation(((ProbeViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, location[0], location[1]);
                    popWindow.setBackgroud(true);
                } else {
                    popWindow.showAtLocation(((ProbeViewHolder) viewHolder).numberText, Gravity.NO_GRAVITY, location[0], location[1] - dpToPx(150));
                    popWindow.setBackgroud(false);
                }
                // Saved after the popup opens; itemsOnClick reads it when a colour is picked.
                number = bean.getProbeNum();
            }
        });
        //温度
        if ("℉".equals(bean.getUnit())) {
            ((ProbeViewHolder) viewHolder).tempText.setText((int) (bean.getCurrentTemp() / 10.0 + 0.5) + "");
            ((ProbeViewHolder) viewHolder).highText.setText((int) (bean.getHighTemp() / 10.0 + 0.5) + "");
            ((ProbeViewHolder) viewHolder).lowText.setText((int) (bean.getLowTemp() / 10.0 + 0.5) + "");
        } else if ("℃".equals(bean.getUnit())) {
            ((ProbeViewHolder) viewHolder).tempText.setText((int) Math.floor((bean.getCurrentTemp() / 10.0 - 32) / 1.8 + 0.5) + "");
            ((ProbeViewHolder) viewHolder).highText.setText((int) ((bean.getHighTemp() / 10.0 - 32) / 1.8 + 0.5) + "");
            ((ProbeViewHolder) viewHolder).lowText.setText((int) ((bean.getLowTemp() / 10.0 - 32) / 1.8 + 0.5) + "");
        }
        // A null unit leaves the three unit labels with whatever text the recycled view already
        // had.
        if (bean.getUnit() != null) {
            ((ProbeViewHolder) viewHolder).tempUnitText.setText(bean.getUnit());
            ((ProbeViewHolder) viewHolder).highUnitText.setText(bean.getUnit());
            ((ProbeViewHolder) viewHolder).lowUnitText.setText(bean.getUnit());
        }
        //选择预设

        for (int j = 0; j < presetBeans.size(); j++) {
            // For every checked preset, the bean's icon index and name are overwritten, so if
            // several are checked the last one decides what the row shows.
            if (presetBeans.get(j).isFoodCheck()) {
                bean.setIconIndex(presetBeans.get(j).getIconId());
                bean.setName(presetBeans.get(j).getFoodName());
                // Ids above 10 show the stored food name with the icon at index 11. Lower ids show
                // BBQHelper.names and images at that same id, so ids must stay within 0..11.
                if (presetBeans.get(j).getIconId() > 10) {
                    ((ProbeViewHolder) viewHolder).nameText.setText(presetBeans.get(j).getFoodName());
                    ((ProbeViewHolder) viewHolder).iconImage.setImageResource(images[11]);
                } else {
                    ((ProbeViewHolder) viewHolder).nameText.setText(BBQHelper.names[bean.getIconIndex()]);
                    ((ProbeViewHolder) viewHolder).iconImage.setImageResource(images[presetBeans.get(j).getIconId()]);
                }
                // The checked degree index is stored in the bean, and the title shows the matching
                // BBQHelper.degrees label.
                for (int k = 0; k < presetBeans.get(j).getDegreeBeans().size(); k++) {
                    if (presetBeans.get(j).getDegreeBeans().get(k).isDegreeCheck()) {
                        bean.setDegreeIndex(k);
                        // A preset with only one degree always shows the last label of
                        // BBQHelper.degrees, whichever index is checked.
                        if (presetBeans.get(j).getDegreeBeans().size() == 1) {
                            ((ProbeViewHolder) viewHolder).titleText.setText(BBQHelper.degrees[BBQHelper.degrees.length - 1]);
                        } else {
                            // Indices beyond the label array show the last label instead of
                            // throwing.
                            if (bean.getDegreeIndex() > BBQHelper.degrees.length - 1) {
                                ((ProbeViewHolder) viewHolder).titleText.setText(BBQHelper.degrees[BBQHelper.degrees.length - 1]);
                            } else {
                                ((ProbeViewHolder) viewHolder).titleText.setText(BBQHelper.degrees[bean.getDegreeIndex()]);
                            }
                        }
                    }
                }
            }
        }
        // Mode 00 replaces any preset name and icon set above with the no-settings texts. Modes 10
        // and 11 differ only in whether the low-temperature row is shown. Any other mode string
        // leaves these layouts as they were.
        if ("00".equals(bean.getMode())) {
            ((ProbeViewHolder) viewHolder).norightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
            ((ProbeViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            ((ProbeViewHolder) viewHolder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
        } else if ("10".equals(bean.getMode())) {
            ((ProbeViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).noLowLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).lowLayout.setVisibility(View.GONE);
        } else if ("11".equals(bean.getMode())) {
            ((ProbeViewHolder) viewHolder).norightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).rightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) viewHolder).noLowLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) viewHolder).lowLayout.setVisibility(View.VISIBLE);
        }

        //温度图
        ((ProbeViewHolder) viewHolder).chartImage.setOnClickListener(new View.OnClickListener() {
            // The listeners capture this bind's bean, so a recycled view reports the probe it was
            // last bound to.
            @Override
            public void onClick(View v) {
                callback.trendChart(bean.getProbeNum());
            }
        });
        //闹钟
        ((ProbeViewHolder) viewHolder).clockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.alarmClock(bean.getProbeNum());
            }
        });
        //预设
        ((ProbeViewHolder) viewHolder).tempImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.preset(bean);
            }
        });
        // When pos is outside the device list, this whole enabled/disabled block is skipped and
        // the row keeps its previous state.
        if(pos<SmartApplication.bleDeviceBeans.size()) {
            // A disconnected device or a faulty probe disables all four controls and shows the
            // no-settings content. Only a fault also greys the number and swaps the temperature
            // area for the no-probe view.
            if (SmartApplication.bleDeviceBeans.get(pos).getStatus().equals("Disconnect")||bean.isFault()) {
                // Both branches set the clock text to 00:00:00, which keeps the countdown below
                // from starting for this bind.
                if (bean.isFault()) {
                    ((ProbeViewHolder) viewHolder).numberText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((ProbeViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number_disenable);
                    ((ProbeViewHolder) viewHolder).titleText.setVisibility(View.INVISIBLE);
                    ((ProbeViewHolder) viewHolder).noProbeImage.setVisibility(View.VISIBLE);
                    ((ProbeViewHolder) viewHolder).tempLayout.setVisibility(View.GONE);
                    ((ProbeViewHolder) viewHolder).noProbeLayout.setVisibility(View.VISIBLE);
                    ((ProbeViewHolder) viewHolder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_enable);
                    ((ProbeViewHolder) viewHolder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_enable);
                    ((ProbeViewHolder) viewHolder).clockText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                    ((ProbeViewHolder) viewHolder).clockText.setText("00:00:00");
                } else {
                    ((ProbeViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number);
                    ((ProbeViewHolder) viewHolder).titleText.setVisibility(View.VISIBLE);
                    ((ProbeViewHolder) viewHolder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
                    ((ProbeViewHolder) viewHolder).noProbeImage.setVisibility(View.GONE);
                    ((ProbeViewHolder) viewHolder).tempLayout.setVisibility(View.VISIBLE);
                    ((ProbeViewHolder) viewHolder).noProbeLayout.setVisibility(View.GONE);
                    ((ProbeViewHolder) viewHolder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
                    ((ProbeViewHolder) viewHolder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
                    ((ProbeViewHolder) viewHolder).clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
                    ((ProbeViewHolder) viewHolder).clockText.setText("00:00:00");
                }
                ((ProbeViewHolder) viewHolder).norightLayout.setVisibility(View.VISIBLE);
                ((ProbeViewHolder) viewHolder).rightLayout.setVisibility(View.GONE);
                ((ProbeViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                ((ProbeViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                ((ProbeViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                ((ProbeViewHolder) viewHolder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
                ((ProbeViewHolder) viewHolder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
                ((ProbeViewHolder) viewHolder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);
                ((ProbeViewHolder) viewHolder).chartImage.setEnabled(false);
                ((ProbeViewHolder) viewHolder).clockImage.setEnabled(false);
                ((ProbeViewHolder) viewHolder).tempImage.setEnabled(false);
                ((ProbeViewHolder) viewHolder).numberText.setEnabled(false);
            } else {
                // Connected and not faulty, so the controls are re-enabled and the normal styling
                // restored, since a recycled view may carry the disabled look. Mode 00 still gets
                // the no-settings name and icon.
                if(!"00".equals(bean.getMode())) {
                    ((ProbeViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
                }else{
                    ((ProbeViewHolder) viewHolder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                    ((ProbeViewHolder) viewHolder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                    ((ProbeViewHolder) viewHolder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                }
                ((ProbeViewHolder) viewHolder).titleText.setVisibility(View.VISIBLE);
                ((ProbeViewHolder) viewHolder).numberText.setBackgroundResource(R.drawable.bg_bbq_number);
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
        }
        //倒计时
        if (!((ProbeViewHolder) viewHolder).clockText.getText().toString().equals("00:00:00"))
            if (countDownTimers.get(i) == null) {
                // A timer is created only when the clock text is not "00:00:00" and this position
                // has no timer yet. Ticks update the holder last bound at this position, and only
                // while it still shows this position. This class never clears a slot;
                // countDownTimers is public, so only an owner can cancel an entry and set it back
                // to null.
                final int position = i;
                // The timer runs for the remainTime computed at this bind, ticking every second.
                countDownTimers.set(i, new CountDownTimer(remainTime, 1000) {
                    // The countdown text and bar are rebuilt from millisUntilFinished, as in the
                    // bind code above.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The holder comes from boundHolders, not the captured viewHolder, so a
                        // view rebound elsewhere is left alone.
                        final ProbeViewHolder holder = boundHolders.get(position);
                        // getAdapterPosition returns a different index, or -1 once detached, when
                        // the holder no longer shows this position; the tick is then skipped.
                        if (holder == null || holder.getAdapterPosition() != position) {
                            return;
                        }
                        int remainSecond = (int) (millisUntilFinished / 1000);
                        int hour = remainSecond / 3600;
                        int minute = (remainSecond / 60) % 60;
                        int second = remainSecond % 60;
                        // This local content shadows the captured alarm text; onFinish still uses
                        // the captured one.
                        String content = StringUtils.intToLen(hour, 2) + ":" + StringUtils.intToLen(minute, 2) + ":" + StringUtils.intToLen(second, 2);
                        holder.clockText.setText(content);
                        RelativeLayout.LayoutParams params;
                        // Without a stored interval, the remaining time at bind is the full span,
                        // so the bar starts at full width and shrinks to zero.
                        if (intervalTime == 0) {
                            // Example: remainTime 60,000 and millisUntilFinished 30,000 give
                            // 90*30,000/60,000 = 45 dp removed, leaving half the bar.
                            params = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (remainTime - millisUntilFinished) / remainTime), dpToPx(7));
                        } else {
                            // With an interval, the bar keeps the same share that the bind
                            // computed, so it continues smoothly from there.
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
                        // The finished display is a full bar and 00:00:00, written only to a
                        // holder that still shows this position.
                        final ProbeViewHolder holder = boundHolders.get(position);
                        if (holder != null && holder.getAdapterPosition() == position) {
                            holder.clockText.setText("00:00:00");
                            RelativeLayout.LayoutParams params;
                            params = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                            params.leftMargin = dpToPx(3);
                            params.rightMargin = dpToPx(3);
                            params.topMargin = dpToPx(3);
                            params.bottomMargin = dpToPx(3);
                            holder.clockWhite.setLayoutParams(params);
                        }
                        // The alarm is reported whether or not the row is on screen, using the
                        // probe number and the alarm text captured at bind time.
                        callback.showAlarm(bean.getProbeNum(), content);
                    }
                });
                countDownTimers.get(i).cancel();
                // The slot is already filled, so later binds of this position skip creating
                // another timer while this one runs.
                countDownTimers.get(i).start();
            }

    }

    /**
     * Shared listener for every colour popup this adapter creates; each of the eight layout ids
     * maps to colors[0] through colors[7].
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The popup is dismissed first, so it also closes when the click comes from a view
            // with none of the eight ids.
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.bbq_color1_layout:
                    // The callback receives the probe number saved at popup time and the colour as
                    // a hex string. Storing it under the key read at bind, and rebinding, are left
                    // to the callback.
                    callback.setColor(number, StringUtils.toHexColor(colors[0]));
                    break;
                case R.id.bbq_color2_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[1]));
                    break;
                case R.id.bbq_color3_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[2]));
                    break;
                case R.id.bbq_color4_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[3]));
                    break;
                case R.id.bbq_color5_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[4]));
                    break;
                case R.id.bbq_color6_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[5]));
                    break;
                case R.id.bbq_color7_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[6]));
                    break;
                case R.id.bbq_color8_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[7]));
                    break;
            }
        }

    };

    /**
     * The row count follows the list alone; the timer and holder lists only need to be at least
     * this long.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    //dp转像素，四舍五入时负值向远离零的方向取整
    private int dpToPx(double dpValue) {
        // The display density comes from the adapter's context, so results match that context's
        // screen.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }

    //预设回调
    public interface ProbeCallback {
        /**
         * Receives the bound bean itself, including the icon, name and degree index written into
         * it during binding.
         */
        void preset(BbqProbeBean bean);

        /**
         * Called with the probe number when the chart icon is tapped, which happens only while the
         * controls are enabled.
         */
        void trendChart(int number);

        /**
         * Called with the probe number when the alarm icon is tapped.
         */
        void alarmClock(int number);

        /**
         * Called from itemsOnClick with the probe from the last opened popup and the chosen colour
         * as a hex string.
         */
        void setColor(int number, String color);

        /**
         * Called from a timer's onFinish with the alarm text read at bind time, which is null when
         * none was saved.
         */
        void showAlarm(int number, String content);

    }

    /**
     * Caches every view that onBindViewHolder touches, so each bind sets state on all of them
     * instead of looking views up again.
     */
    class ProbeViewHolder extends RecyclerView.ViewHolder {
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
         * Each id is looked up once in the item_bbq_list row. A missing id leaves its field null
         * and makes binding throw when that view is used.
         */
        public ProbeViewHolder(@NonNull View view) {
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

}
