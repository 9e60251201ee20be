/*
 * Lets the user choose a food preset and doneness level for one probe, adjust its alarm
 * temperatures, and then send that alarm to the probe or clear it. Presets are loaded as JSON from
 * SharedPreferences under the key address plus probe number, falling back to
 * BBQHelper.defaultJson. They are edited in place in presetBeans and written back in onDestroy,
 * after their check flags are resynced to the probe's icon and degree index. foodPos and degreePos
 * pick the current food and degree for every handler, and initTempControl must run after either
 * changes so the dials match. Temperatures are stored in Fahrenheit and converted to Celsius only
 * for display when the probe unit is ℃.
 */
package com.valbenia.smartpro.device.ble.bbq.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.adapter.BbqDegreeAdapter;
import com.valbenia.smartpro.device.ble.bbq.adapter.FoodAdapter;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;
import com.valbenia.smartpro.device.ble.bbq.bean.PresetBean;
import com.valbenia.smartpro.device.ble.bbq.utils.BBQHelper;
import com.valbenia.smartpro.device.ble.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.device.ble.bbq.view.TempControlView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for both adapters and as the click listener for its own reset,
 * custom, range, max, remove and setup controls.
 */
public class BleBBQPresetActivity extends BaseActivity implements
        FoodAdapter.FoodCallback,BbqDegreeAdapter.BbqDegreeCallback, View.OnClickListener {
    /**
     * Every food preset in display order, each owning its list of degree beans. This list is what
     * gets serialized back to SharedPreferences.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Holds the same DegreeBean objects as the selected food's list, not copies, so flag changes
     * made through either list show in both. It must be reloaded whenever the selected food
     * changes.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
    /**
     * Probe state passed in by the intent: its unit, mode, current alarm temperatures in tenths,
     * and the icon and degree index of its active preset. setupPreset and removePreset rewrite the
     * icon and degree index, and onDestroy saves check flags from them.
     */
    private BbqProbeBean probeBean;
    /**
     * minTemp and maxTemp bound the dials in the display unit. foodPos and degreePos index
     * presetBeans and the selected food's degrees, and both stay 0 if nothing is marked checked.
     */
    private int minTemp,maxTemp,degreePos,foodPos;
    /**
     * Combined with the probe number to form the SharedPreferences key, so each probe on each
     * device keeps its own preset list.
     */
    private String address;
    private SharedPreferences sp;

    private ScrollView bbqScroll;
    private TextView resetText,customText,rangeText,maxText;
    private LinearLayout tempModeLayout,removeLayout,setupLayout,buttomLayout;
    private DragListView foodRv;
    private FoodAdapter foodAdapter;
    /**
     * Backing list for the draggable food row. Each pair holds a numeric id from 1 upward and the
     * same PresetBean object found in presetBeans, and the list is rebuilt from presetBeans after
     * it is loaded or grows.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    private RecyclerView degreeRv;
    private BbqDegreeAdapter degreeAdapter;
    private TempControlView minTempView,maxTempView;


    /**
     * Views must be bound before initData, because initData scrolls the lists, toggles
     * removeLayout and notifies the adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_preset);
        initViews();
        initData();
    }

    /**
     * Marks as checked only the food whose icon id equals the probe's icon index, and within it
     * only the degree at the probe's degree index. This way the saved list reopens on the probe's
     * active preset rather than on whatever was last browsed. If no icon id matches, every food is
     * saved unchecked, and the next load leaves foodPos and degreePos at 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).getIconId() == probeBean.getIconIndex()) {
                presetBeans.get(i).setFoodCheck(true);
                for (int j = 0; j < presetBeans.get(i).getDegreeBeans().size(); j++) {
                    if (j == probeBean.getDegreeIndex()) {
                        presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                    } else {
                        presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                    }
                }
            }else
            {
                presetBeans.get(i).setFoodCheck(false);
            }
        }


        // commit writes synchronously, so the JSON is on disk before destruction finishes,
        // including the changes made by setupPreset or removePreset just before they call finish.
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        editor.putString(address + probeBean.getProbeNum(), gson.toJson(presetBeans));
        editor.commit();


    }

    /**
     * Leaves without sending anything to the probe, though the edited presets are still persisted
     * by onDestroy.
     */
    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_bbq_food);
        // The food row scrolls horizontally, and dragging is allowed sideways so items can be
        // reordered along that axis.
        foodRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        foodAdapter = new FoodAdapter(this,mItemArray,R.layout.item_bbq_food,R.id.ll_bbq_food,true,this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);



        degreeRv = findViewById(R.id.rv_bbq_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        degreeAdapter = new BbqDegreeAdapter(this,degreeList,this);
        degreeRv.setAdapter(degreeAdapter);


        bbqScroll = findViewById(R.id.bbq_preset_scroll);
        resetText = findViewById(R.id.tv_bbq_temp_reset);
        customText = findViewById(R.id.tv_bbq_temp_custom);
        rangeText = findViewById(R.id.tv_bbq_temp_range);
        maxText = findViewById(R.id.tv_bbq_temp_max);
        tempModeLayout = findViewById(R.id.ll_bbq_preset_temp_mode);
        removeLayout = findViewById(R.id.ll_bbq_preset_remove);
        setupLayout = findViewById(R.id.ll_bbq_preset_setup);
        buttomLayout = findViewById(R.id.ll_bbq_preset_buttom);



        minTempView = findViewById(R.id.tcv_bbq_min);
        maxTempView = findViewById(R.id.tcv_bbq_max);

        resetText.setOnClickListener(this);
        customText.setOnClickListener(this);
        rangeText.setOnClickListener(this);
        maxText.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);


        // Only the end of a drag matters: the new order is copied into presetBeans so that it is
        // the order persisted.
        foodRv.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Rebuilds presetBeans in the order mItemArray now holds. foodPos must then be
                // found again, because the checked food may have moved.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
                }

                // Only foodPos and degreeList are updated here. The degree adapter is not notified
                // because the selected food, and so its degrees, is unchanged.
                for (int i = 0; i < presetBeans.size(); i++) {
                    if (presetBeans.get(i).isFoodCheck()) {
                        degreeList.clear();
                        degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                        foodPos = i;
                        break;
                    }
                }
            }
        });





        // Both dials share this pattern. While a dial is pressed, the ScrollView is stopped from
        // intercepting touches, so dragging the dial does not scroll the page.
        minTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int value) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                if (probeBean.getUnit().equals("℃")) {
                    // Converts a Celsius dial value to the Fahrenheit stored in the beans using
                    // integer math that truncates. For example, 100 gives 32 + 1800/10 = 212, and
                    // 37 gives 32 + 666/10 = 98.
                    value = 32 + (18 * value) / 10;
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(value);
                // Redraws both dials, so each one's bound picks up the value just set on the
                // other.
                initTempControl();

            }

            @Override
            public void onClick(int value) {
                // Typing an exact value is only allowed on a custom degree; on a default degree a
                // tap does nothing.
                if(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeLowTempDialog();
                }
            }
        });

        maxTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int value) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                if (probeBean.getUnit().equals("℃")) {
                    value = 32 + (18 * value) / 10;
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(value);
                initTempControl();

            }

            @Override
            public void onClick(int value) {
                if(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeHighTempDialog();
                }
            }
        });
    }

    /**
     * Builds all state from the intent and the stored JSON. When probeBean is missing it returns
     * early, leaving the lists empty and the dials uninitialized.
     */
    private void initData() {
        sp = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        probeBean = (BbqProbeBean) getIntent().getSerializableExtra("probeBean");
        address = getIntent().getStringExtra("address");
        if (probeBean == null) {
            return;
        }
        // Ranges cover the same span in both units, since 310 ℃ is 310 × 1.8 + 32 = 590 ℉. If the
        // unit is neither symbol, both bounds stay 0.
        if (probeBean.getUnit().equals("℃")) {
            minTemp = 0;
            maxTemp = 310;
        }
        else if(probeBean.getUnit().equals("℉"))
        {
            minTemp = 32;
            maxTemp = 590;
        }
        String json = sp.getString(address + probeBean.getProbeNum(), BBQHelper.defaultJson);
        Gson gson = new Gson();
        presetBeans.clear();
        presetBeans.addAll(gson.fromJson(json, new TypeToken<List<PresetBean>>() {
        }.getType()));
        // Finds the first checked food, then the first checked degree inside it. Without a checked
        // degree, degreePos keeps its current value.
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).isFoodCheck()) {
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                foodPos = i;
                for (int j = 0; j < degreeList.size(); j++) {
                    if (degreeList.get(j).isDegreeCheck()) {
                        degreePos = j;
                        break;
                    }
                }
                break;
            }
        }
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.scrollToPosition(degreePos);

        // Mode "00" means the probe has no alarm set, so there is nothing to remove. Mode "10"
        // means a single high alarm and "11" a low-to-high range, matching the codes setupPreset
        // sends.
        if (probeBean.getMode().equals("00")) {
            removeLayout.setVisibility(View.GONE);
        }else
        {
            removeLayout.setVisibility(View.VISIBLE);
            // For a custom degree, the probe's live alarm temperatures override the stored ones.
            // For a default degree, only the range flag is taken from the probe, since the
            // displayed values come from the defaults.
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                if (probeBean.getMode().equals("10")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                    // The probe reports tenths, so a high temperature of 1650 becomes 165.0 here.
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(probeBean.getHighTemp() / 10.0);
                } else if (probeBean.getMode().equals("11")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(probeBean.getLowTemp() / 10.0);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(probeBean.getHighTemp() / 10.0);
                }
            }else
            {
                if (probeBean.getMode().equals("10")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                } else if (probeBean.getMode().equals("11")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                }
            }
        }
        // Ids are built by parsing the decimal string of i + 1, giving 1, 2, 3 and so on, which
        // keeps them distinct across the row.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>(Long.valueOf(i+1+""), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    /**
     * Each toggle changes only a flag on the selected degree bean and redraws the dials. Reset
     * clears the custom flag without erasing TempL or TempH, so switching back to custom restores
     * the earlier values.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bbq_temp_reset://reset
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_custom://custom
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_range:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_max:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                initTempControl();
                break;
            case R.id.ll_bbq_preset_remove:
                removePreset();
                break;
            case R.id.ll_bbq_preset_setup:
                setupPreset();
                break;
        }
    }

    /**
     * Only the clicked degree is marked checked. Because degreeList shares objects with the food's
     * list, clearing and refilling the food's list keeps the same beans in the same order.
     */
    @Override
    public void degreeClick(int pos) {
        degreePos = pos;
        for(int i=0;i<degreeList.size();i++)
        {
            if (i == pos) {
                degreeList.get(i).setDegreeCheck(true);
            } else {
                degreeList.get(i).setDegreeCheck(false);
            }
        }
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    /**
     * Selecting a food marks only that food checked and loads its degrees into degreeList. The
     * remove button is hidden for icon ids up to 10, unless the probe has an alarm and this food
     * is its active preset, so that case can clear the alarm. Foods with higher ids always show
     * the button.
     */
    @Override
    public void foodClick(int pos) {
        foodPos = pos;
        for(int i=0;i<presetBeans.size();i++)
        {
            if (i == pos) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                if (presetBeans.get(i).getIconId() <= 10 &&
                        (probeBean.getMode().equals("00") || presetBeans.get(i).getIconId() != probeBean.getIconIndex())){
                    removeLayout.setVisibility(View.GONE);
                }else {
                    removeLayout.setVisibility(View.VISIBLE);
                }
            }else
            {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        // There is no break, so the last checked degree wins. If none is checked, degreePos keeps
        // its previous value.
        for(int i=0;i<degreeList.size();i++)
        {
            if(degreeList.get(i).isDegreeCheck())
            {
                degreePos = i;
            }
        }

        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    /**
     * Opens a name prompt for a new custom food. An empty name shows a toast and keeps the dialog
     * open.
     */
    @Override
    public void addCustomClick() {
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_add_custom_preset, null));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog takes 80% of the screen width; on a 1080 px wide screen that is 864 px.
        attributes.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(attributes);
        dialog.show();

        final EditText editText = dialog.findViewById(R.id.et_add_custom_name);
        editText.requestFocus();
        dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contentName = editText.getText().toString();
                if (TextUtils.isEmpty(contentName)) {
                    Toast.makeText(BleBBQPresetActivity.this,getString(R.string.device_bbq_preset_name_empty),Toast.LENGTH_LONG).show();
                }else {
                    dialog.dismiss();
                    addCustom(contentName);
                    // addCustom does not reload degreeList, so selecting the new last item here
                    // brings degreeList, the remove button and the dials in line with it.
                    foodClick(presetBeans.size()-1);
                }
            }
        });
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Pushes the selected degree bean into the dials and toggle buttons. Custom degrees show TempL
     * and TempH and expose the range/max switch; default degrees show DefaultL and DefaultH and
     * hide it. The custom flag is passed as the first argument of each initTempView call.
     */
    private void initTempControl() {
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            // Changing the background can replace the view's padding with the drawable's, so the
            // 20 dp horizontal padding is set again after each change.
            resetText.setPadding(StringUtils.dpToPx(this,20),0,StringUtils.dpToPx(this,20),0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            customText.setPadding(StringUtils.dpToPx(this,20),0,StringUtils.dpToPx(this,20),0);
            tempModeLayout.setVisibility(View.VISIBLE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {//双向模式
                minTempView.setVisibility(View.VISIBLE);
                // In range mode, the low dial runs from minTemp up to the current high, and the
                // high dial runs from the current low up to maxTemp, so neither can pass the
                // other.
                if (probeBean.getUnit().equals("℃")) {
                    // Stored Fahrenheit is shown in Celsius, rounded by adding 0.5 before
                    // truncating. For example, 258 gives 125.56 + 0.5 = 126.06, shown as 126.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),minTemp,(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5)
                            ,(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8) + 0.5),
                            R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8) + 0.5),
                            maxTemp,(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                else {
                    // In Fahrenheit, the stored double is truncated to an int for the dial.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),minTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH())
                            ,(int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL()),
                            R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),(int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(),
                            maxTemp,(int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            }
            else//单向模式
            {
                // With a single high alarm, the low dial is hidden and the high dial spans the
                // full unit range.
                minTempView.setVisibility(View.GONE);
                if (probeBean.getUnit().equals("℃")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),minTemp,maxTemp,(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),minTemp,maxTemp,(int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        }else {
            // Default mode mirrors the custom branches above but reads DefaultL and DefaultH, so
            // edits to TempL and TempH have no effect on the dials until custom is selected again.
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            resetText.setPadding(StringUtils.dpToPx(this,20),0,StringUtils.dpToPx(this,20),0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setPadding(StringUtils.dpToPx(this,20),0,StringUtils.dpToPx(this,20),0);
            tempModeLayout.setVisibility(View.GONE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {//双向模式
                minTempView.setVisibility(View.VISIBLE);
                if (probeBean.getUnit().equals("℃")) {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),minTemp,(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8) + 0.5)
                            ,(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8) + 0.5),
                            R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8) + 0.5),
                            maxTemp,(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8) + 0.5),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                else {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),minTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH())
                            ,(int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL()),
                            R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),(int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(),
                            maxTemp,(int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            }
            else//单向模式
            {
                minTempView.setVisibility(View.GONE);
                if (probeBean.getUnit().equals("℃")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),minTemp,maxTemp,(int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8) + 0.5),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                            probeBean.getUnit(),minTemp,maxTemp,(int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                            R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        }
    }

    /**
     * If the probe's alarm belongs to the selected food, the alarm is cleared on the probe and the
     * probe's preset indices are reset to 0. Only foods with icon ids above 10 are taken out of
     * the list. Either way the screen closes, and onDestroy saves the result.
     */
    private void removePreset() {
        if(!probeBean.getMode().equals("00") && presetBeans.get(foodPos).getIconId() == probeBean.getIconIndex())
        {
            probeBean.setIconIndex(0);
            probeBean.setDegreeIndex(0);
            BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(),"00",0,0);
        }
        // Keeps the ids of the foods above the removed one contiguous by shifting each down by
        // one, and moves the probe's icon index along if it points at a shifted food. For ids 11,
        // 12 and 13 with 11 removed: 12 becomes 11, then 13 becomes 12.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            int prePos = presetBeans.get(foodPos).getIconId();
            for(int i=0;i<presetBeans.size();i++)
            {
                if (presetBeans.get(i).getIconId() - prePos == 1) {
                    int curProbe = presetBeans.get(i).getIconId();
                    if (curProbe == probeBean.getIconIndex()) {
                        probeBean.setIconIndex(prePos);
                    }
                    presetBeans.get(i).setIconId(prePos);
                    prePos = curProbe;
                    // Restarts the scan from index 0 after each shift, because the next id to find
                    // may sit earlier in the list, which can be in any order after dragging.
                    i = -1;
                }
            }
            // Removal goes by foodPos, not id, since after renumbering another food carries the
            // removed food's id.
            presetBeans.remove(foodPos);
        }
        finish();
    }

    /**
     * Sends the selected degree's alarm to the probe in tenths of the stored values, with no unit
     * conversion. Custom degrees send TempL and TempH; default ones send DefaultL and DefaultH.
     */
    private void setupPreset() {
        int low,high;
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            // Scaling truncates: a stored 165.55 is sent as 1655.
            low = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() * 10);
            high = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() * 10);
        }
        else{
            low = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() * 10);
            high = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() * 10);
        }
        if(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(),"11",low,high);
        }
        else {
            // A single high alarm sends 0 as its low value.
            BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(),"10",0,high);
        }
        // These indices decide which food and degree onDestroy marks as checked when it saves.
        probeBean.setIconIndex(presetBeans.get(foodPos).getIconId());
        probeBean.setDegreeIndex(degreePos);
        probeBean.setName(presetBeans.get(foodPos).getFoodName());
        finish();
    }

    /**
     * The new food goes at the end of the list and becomes the only one checked. foodPos and
     * degreePos point at it and its first degree, which getDefaultCustom marks as checked.
     */
    private void addCustom(String customName) {
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        // The icon id passed is the list size before adding, which equals the new food's index.
        presetBeans.add(getDefaultCustom(customName,presetBeans.size()));
        foodPos = presetBeans.size()-1;
        degreePos = 0;
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>(Long.valueOf(i+1+""), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    /**
     * Lets the user type an exact high temperature in the probe's unit. The value is converted to
     * Fahrenheit and applied only if it keeps the range valid.
     */
    private void showChangeHighTempDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this,R.layout.dialog_change_preset_temperature,null));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(charSequence.toString()))
                {
                    // Drops one leading zero, so "05" becomes "5". Calling setText here runs this
                    // watcher again on the shortened text before the outer call continues.
                    if(charSequence.toString().length() > 1) {
                        if ((charSequence.toString().substring(0, 1)).equals("0")) {
                            editText.setText(charSequence.toString().substring(1));
                        }
                    }
                    // Reads the EditText rather than charSequence, because the text may just have
                    // been replaced above.
                    int temp = Integer.parseInt(editText.getText().toString());
                    if (probeBean.getUnit().equals("℃")) {
                        // Input is capped at the top of the dial range, 310 for ℃ and 590 for any
                        // other unit. The cursor is then moved to the end, because setText moves
                        // it to the start.
                        if (temp > 310) {
                            editText.setText(String.valueOf(310));
                        }
                    } else if (temp > 590) {
                        editText.setText(String.valueOf(590));
                    }
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String temp = editText.getText().toString();

                if (!TextUtils.isEmpty(temp)) {
                    int tempData = Integer.valueOf(temp);
                    if (probeBean.getUnit().equals("℃")) {
                        // Uses the same truncating conversion as the dials, so 0 ℃ becomes 32.
                        tempData = 32 + (18 * tempData) / 10;
                    }
                    // Values below 32 ℉ are raised to 32.
                    if(tempData < 32) {
                        tempData = 32;
                    }
                    if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                        // In range mode the new high must exceed the low by more than 1, otherwise
                        // the input is silently dropped. With a low of 100, the smallest accepted
                        // value is 102.
                        if (tempData > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(tempData);
                            initTempControl();
                        }
                    }else {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(tempData);
                        initTempControl();
                    }
                }
            }
        });
    }

    /**
     * Same flow as the high-temperature dialog, with the same input filtering, but it writes
     * TempL.
     */
    private void showChangeLowTempDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this,R.layout.dialog_change_preset_temperature,null));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(charSequence.toString()))
                {

                    if(charSequence.toString().length() > 1) {
                        if ((charSequence.toString().substring(0, 1)).equals("0")) {
                            editText.setText(charSequence.toString().substring(1));
                        }
                    }
                    int temp = Integer.parseInt(editText.getText().toString());
                    if (probeBean.getUnit().equals("℃")) {
                        if (temp > 310) {
                            editText.setText(String.valueOf(310));
                        }
                    } else if (temp > 590) {
                        editText.setText(String.valueOf(590));
                    }
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String temp = editText.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    int tempData = Integer.valueOf(temp);
                    if (probeBean.getUnit().equals("℃")) {
                        tempData = 32 + (18 * tempData) / 10;
                    }
                    if(tempData < 32) {
                        tempData = 32;
                    }
                    // The new low must stay more than 1 below the high, otherwise it is ignored.
                    // With a high of 258, the largest accepted value is 256.
                    if (tempData < presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 1) {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(tempData);
                        initTempControl();
                    }
                }
            }
        });
    }

    /**
     * Builds a custom food with five degree levels. Each has 38 and 258 as both its current and
     * default low and high, range mode on and the custom flag off, and only the first level is
     * checked, matching degreePos 0 in addCustom.
     */
    private PresetBean getDefaultCustom(String customName,int iconIndex) {
        ArrayList<PresetBean.DegreeBean> tempList = new ArrayList<>();
        PresetBean steakBean = new PresetBean();
        PresetBean.DegreeBean rBean = new PresetBean.DegreeBean();
        steakBean.setIconId(iconIndex);
        steakBean.setFoodCheck(true);
        steakBean.setFoodName(customName);
        rBean.setDegreeName("Rare");
        rBean.setTempL(38);rBean.setTempH(258);
        rBean.setDefaultL(38);rBean.setDefaultH(258);
        rBean.setRange(true);
        rBean.setDegreeCheck(true);
        rBean.setCustom(false);
        tempList.add(rBean);

        PresetBean.DegreeBean mrBean = new PresetBean.DegreeBean();
        mrBean.setDegreeName("M.Rare");
        mrBean.setTempL(38);mrBean.setTempH(258);
        mrBean.setDefaultL(38);mrBean.setDefaultH(258);
        mrBean.setRange(true);
        mrBean.setDegreeCheck(false);
        mrBean.setCustom(false);
        tempList.add(mrBean);

        PresetBean.DegreeBean mediumBean = new PresetBean.DegreeBean();
        mediumBean.setDegreeName("Medium");
        mediumBean.setTempL(38);mediumBean.setTempH(258);
        mediumBean.setDefaultL(38);mediumBean.setDefaultH(258);
        mediumBean.setRange(true);
        mediumBean.setDegreeCheck(false);
        mediumBean.setCustom(false);
        tempList.add(mediumBean);

        PresetBean.DegreeBean mwBean = new PresetBean.DegreeBean();
        mwBean.setDegreeName("M.Well");
        mwBean.setTempL(38);mwBean.setTempH(258);
        mwBean.setDefaultL(38);mwBean.setDefaultH(258);
        mwBean.setRange(true);
        mwBean.setDegreeCheck(false);
        mwBean.setCustom(false);
        tempList.add(mwBean);

        PresetBean.DegreeBean doneBean = new PresetBean.DegreeBean();
        doneBean.setDegreeName("Done");
        doneBean.setTempL(38);doneBean.setTempH(258);
        doneBean.setDefaultL(38);doneBean.setDefaultH(258);
        doneBean.setRange(true);
        doneBean.setDegreeCheck(false);
        doneBean.setCustom(false);
        tempList.add(doneBean);

        steakBean.setDegreeBeans(tempList);
        return steakBean;
    }
}
