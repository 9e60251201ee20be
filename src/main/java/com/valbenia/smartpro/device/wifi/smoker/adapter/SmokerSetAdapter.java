/*
 * Builds a two-row settings list for a smoker from one shared SmokerBean. Row 0 picks the work
 * mode and then shows either a fan speed or a grill-type list plus a target temperature. Row 1
 * holds the high temperature limit and an optional hh:mm timer. User edits go straight into the
 * bean through text watchers, click and toggle listeners, and binding reads the bean back. Changes
 * made outside a row's own fields, such as a mode click or a timer typed in the dialog, are
 * written to the bean first and then shown by asking RecyclerView to rebind.
 */
package com.valbenia.smartpro.device.wifi.smoker.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.device.wifi.smoker.listener.OnItemClickListener;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.device.wifi.smoker.view.InputTimerDialog;

import java.util.Locale;

public class SmokerSetAdapter extends RecyclerView.Adapter<SmokerSetAdapter.ViewHolder> {
    /**
     * View type of position 0, the mode row; getItemViewType gives every other position
     * TYPE_BOTTOM.
     */
    private static final int TYPE_TOP = 0x1;
    private static final int TYPE_BOTTOM = 0x2;

    private Context context;
    /**
     * Shared settings object; the adapter, both row holders and the stove list all change this
     * same instance, so it holds every edit made in the list.
     */
    private SmokerBean bean;

    public SmokerSetAdapter(Context context, SmokerBean bean) {
        this.context = context;
        this.bean = bean;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One ViewHolder class serves both layouts. The three-argument constructor fills the
        // mode-row fields and the two-argument one fills the temperature/timer fields, leaving the
        // other group null, so onBindViewHolder must only touch the fields matching the view type.
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_TOP) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_smoker_set_mode_setting, parent, false);
            holder = new ViewHolder(view, bean, new OnModeCheckedListener() {
                @Override
                public void onModeChecked(int position) {
                    // Stores the picked mode (0 or 1 from ViewHolder.onClick) and rebinds row 0 so
                    // the fan/BBQ visibility switch takes effect.
                    bean.setWorkMode(position);
                    notifyItemChanged(0);
                }
            });
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_smoker_set_temp_and_timer, parent, false);
            holder = new ViewHolder(view, bean);
        }
        return (ViewHolder) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_TOP) {
            // work mode MODE_MANUAL_FAN is fan mode
            boolean isFanMode = bean.getWorkMode() == SmokerHelper.MODE_MANUAL_FAN;
            // In fan mode only the speed field shows; otherwise the grill list, target label and
            // target temperature show, and the status label switches between the speed and stove
            // strings.
            holder.modeFanView.setSelected(isFanMode);
            holder.modeBBQView.setSelected(!isFanMode);
            holder.speedLayout.setVisibility(isFanMode ? View.VISIBLE : View.GONE);
            holder.speedValueView.setText(String.valueOf(bean.getSetFanSpeed()));
            holder.recyclerView.setVisibility(isFanMode ? View.GONE : View.VISIBLE);
            holder.objectiveLabelView.setVisibility(isFanMode ? View.GONE : View.VISIBLE);
            holder.objectiveTempValueLayout.setVisibility(isFanMode ? View.GONE : View.VISIBLE);
            holder.statusLabelView.setText(holder.itemView.getContext().getString(isFanMode ? R.string.smoker_speed : R.string.smoker_stove));
            holder.objectiveTempValueView.setText(bean.getTargetTemp() + "");
            holder.tempValueUnitView.setText(bean.getUnit());


        } else {

            holder.limitTempValueView.setText(bean.getHighTemp() + "");
            holder.limitTempUnitView.setText(bean.getUnit());
            // The timer text is shown only while the timer is enabled, zero-padded as
            // hours:minutes, e.g. hour 2 and minute 5 give "02:05"; INVISIBLE rather than GONE
            // keeps its space in the layout.
            if (bean.isTimerTrigger()) {
                holder.timerValueView.setVisibility(View.VISIBLE);
                int workHour = bean.getWorkHour();
                int workMin = bean.getWorkMin();
                holder.timerValueView.setText(String.format(Locale.ENGLISH, "%1$02d:%2$02d", workHour, workMin));
            } else {
                holder.timerValueView.setVisibility(View.INVISIBLE);
            }


            // Tapping the timer text opens the input dialog; the listener is set again on every
            // bind, replacing the previous one.
            holder.timerValueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputTimer(v.getContext());
                }
            });

        }
    }

    //设置计时器
    private void inputTimer(Context context) {
        // The dialog opens only from a BaseActivity context; any other context returns without
        // changing anything.
        if (!(context instanceof BaseActivity)) return;

        // The dialog starts from the bean's current hour and minute.
        InputTimerDialog dialog = new InputTimerDialog(context, bean.getWorkHour(), bean.getWorkMin());
        dialog.setListener(new InputTimerDialog.OnInputListener() {
            @Override
            public void onInput(String hour, String minute) {
                // Each non-empty field is parsed and stored on its own and also switches the timer
                // on, so entering only minutes keeps the stored hour; if both are empty the bean
                // is left unchanged.
                if (!StringUtils.isEmpty(hour)) {
                    bean.setTimerTrigger(true);
                    bean.setWorkHour(Integer.parseInt(hour));
                }

                if (!StringUtils.isEmpty(minute)) {
                    bean.setTimerTrigger(true);
                    bean.setWorkMin(Integer.parseInt(minute));
                }
                // Rebinds both rows so row 1 shows the new hh:mm text.
                notifyDataSetChanged();
            }
        });
        dialog.show();

    }

    @Override
    public int getItemCount() {
        // Always exactly two rows: position 0 is the mode row, position 1 the temperature and
        // timer row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TOP : TYPE_BOTTOM;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //模式设置
        private TextView modeFanView;
        private TextView modeBBQView;
        private OnModeCheckedListener mListener;

        private TextView statusLabelView;
        private RelativeLayout speedLayout;
        private EditText speedValueView;
        private RecyclerView recyclerView;

        private TextView objectiveLabelView;
        private EditText objectiveTempValueView;
        private RelativeLayout objectiveTempValueLayout;
        private TextView tempValueUnitView;

        private StoveAdapter adapter;


        public ViewHolder(@NonNull View itemView, SmokerBean bean, OnModeCheckedListener mListener) {
            super(itemView);

            this.mListener = mListener;
            modeFanView = itemView.findViewById(R.id.workModeFan);
            modeBBQView = itemView.findViewById(R.id.workModeBBQ);
            modeFanView.setOnClickListener(this);
            modeBBQView.setOnClickListener(this);

            statusLabelView = itemView.findViewById(R.id.status_label);
            speedLayout = itemView.findViewById(R.id.speed_value_layout);
            speedValueView = itemView.findViewById(R.id.speed_value);
            recyclerView = itemView.findViewById(R.id.recyclerStove);

            objectiveLabelView = itemView.findViewById(R.id.objectiveLabel);
            objectiveTempValueView = itemView.findViewById(R.id.objectiveTempValue);
            objectiveTempValueLayout = itemView.findViewById(R.id.objectiveTempValue_layout);
            tempValueUnitView = itemView.findViewById(R.id.objectiveTempValue_unit);

            // The grill list is set up only if the layout contains it; it scrolls horizontally and
            // starts with the bean's stored grill size as the checked item.
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
                adapter = new StoveAdapter(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        // Saves the tapped index as the grill size, moves the checked mark and
                        // redraws every stove item so the old selection is cleared.
                        bean.setGrillSize(position);

                        adapter.setPosition(position);
                        adapter.notifyDataSetChanged();
                    }
                }, bean.getGrillSize());
                recyclerView.setAdapter(adapter);
            }


            // Normalizes the fan speed to a whole number from 0 to 100 as the user types, then
            // saves it. Each setText here re-enters this watcher with the new text, so typing
            // "007" becomes "07" and then "7", an emptied field becomes "0", and "150" becomes
            // "100". The cursor is moved to the end after each rewrite. The innermost call stores
            // the final value, and the outer calls re-read the field and store that same value.
            speedValueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s.toString()))
                        speedValueView.setText("0");
                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0"))
                        speedValueView.setText(s.toString().substring(1));
                    int temp = Integer.parseInt(speedValueView.getText().toString());
                    if (temp > 100)
                        speedValueView.setText(String.valueOf(100));
                    speedValueView.setSelection(speedValueView.getText().length());
                    bean.setSetFanSpeed(Integer.valueOf(speedValueView.getText().toString()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            objectiveTempValueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int maxTemp;
                    if ("\u2103".equals(bean.getUnit()))
                        maxTemp = 155 * 2;
                    else
                        maxTemp = 295 * 2;
                    if (TextUtils.isEmpty(s.toString()))
                        objectiveTempValueView.setText("0");
                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0"))
                        objectiveTempValueView.setText(s.toString().substring(1));
                    int temp = Integer.parseInt(objectiveTempValueView.getText().toString());
                    if (temp > maxTemp)
                        objectiveTempValueView.setText(String.valueOf(maxTemp));
                    objectiveTempValueView.setSelection(objectiveTempValueView.getText().length());
                    bean.setTargetTemp(Integer.valueOf(objectiveTempValueView.getText().toString()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


        }


        private ToggleButton timerSwitch;

        private EditText limitTempValueView;
        private TextView limitTempUnitView;
        private TextView timerValueView;

        /**
         * Constructor for row 1; the toggle starts from the bean's timer flag.
         */
        public ViewHolder(@NonNull View itemView, SmokerBean bean) {
            super(itemView);


            limitTempValueView = itemView.findViewById(R.id.limit_temp_value);
            limitTempUnitView = itemView.findViewById(R.id.limit_temp_value_unit);
            timerValueView = itemView.findViewById(R.id.timer_value);
            timerSwitch = itemView.findViewById(R.id.timer_switch);
            if (timerSwitch != null) {
                timerSwitch.setChecked(bean.isTimerTrigger());
                timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning the timer on shows the stored hour and minute right away;
                        // turning it off only hides the text and keeps the stored time.
                        timerValueView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                        if (isChecked)
                            timerValueView.setText(String.format(Locale.ENGLISH, "%1$02d:%2$02d", bean.getWorkHour(), bean.getWorkMin()));
                        bean.setTimerTrigger(isChecked);
                    }
                });
            }


            limitTempValueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int maxTemp;
                    if ("\u2103".equals(bean.getUnit()))
                        maxTemp = 155 * 2;
                    else
                        maxTemp = 295 * 2;
                    if (TextUtils.isEmpty(s.toString()))
                        limitTempValueView.setText("0");
                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0"))
                        limitTempValueView.setText(s.toString().substring(1));
                    int temp = Integer.parseInt(limitTempValueView.getText().toString());
                    if (temp > maxTemp)
                        limitTempValueView.setText(String.valueOf(maxTemp));
                    limitTempValueView.setSelection(limitTempValueView.getText().length());
                    bean.setHighTemp(Integer.valueOf(limitTempValueView.getText().toString()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Both mode buttons share this handler, which passes the mapped mode to the adapter's
            // listener; clicks on any other view are ignored.
            switch (v.getId()) {
                case R.id.workModeFan:
                case R.id.workModeBBQ:
                    // fan mode is 0, BBQ mode is 1
                    boolean isFanMode = v.getId() == R.id.workModeFan;
                    mListener.onModeChecked(isFanMode ? 0 : 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callback from the mode row to the adapter, which owns the bean update and the row refresh.
     */
    public interface OnModeCheckedListener {
        void onModeChecked(int mode);
    }
}
