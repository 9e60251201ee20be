/*
 * Shows the saved presets of one sous vide device in a two-column grid, filtered by a food-type
 * list, and lets the user add, edit, sort, delete, reset or start them. Presets and food types are
 * read as JSON from the app's private SharedPreferences, under keys prefixed with the device id,
 * into allBeans and typeBeans, with SoviderHelper defaults when nothing is stored. initPresetBeans
 * then copies the subset for the checked type into presetBeans, which the grid adapter shares.
 * Every child screen is started for a result, and an OK result reloads everything through
 * updatePreset. The setting icon enters an edit mode with checkboxes and a bottom action bar, and
 * setDone leaves it.
 */
package com.valbenia.smartpro.device.wifi.sousVide.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.device.wifi.sousVide.adapter.PresetAdapter;
import com.valbenia.smartpro.device.wifi.sousVide.adapter.PresetTypeAdapter;
import com.valbenia.smartpro.device.wifi.sousVide.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.sousVide.bean.TypeBean;
import com.valbenia.smartpro.device.wifi.sousVide.utils.SoviderHelper;
import com.valbenia.smartpro.device.wifi.sousVide.view.SoviderMorePopWindow;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SousVidePresetActivity extends BaseActivity implements PresetAdapter.PresetCallback {
    private String devId;
    private ITuyaDevice mDevice;
    private String unit;
    /**
     * Every preset of this device, held in the reverse of the stored JSON order, so the last
     * stored preset comes first.
     */
    private List<PresetBean> allBeans = new ArrayList<>();
    /**
     * The presets of the checked food type. The same list instance is handed to PresetAdapter, so
     * it is only cleared and refilled, never reassigned.
     */
    private List<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Food types as stored. It backs typeAdapter, whose row 0 sits before them, so list row n maps
     * to typeBeans.get(n - 1).
     */
    private List<TypeBean> typeBeans = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;
    private PresetAdapter adapter;
    private PresetTypeAdapter typeAdapter;

    private ImageView addImage;
    private ImageView settingImage;
    private TextView doneText;


    private RelativeLayout deleteLayout;
    private RelativeLayout sortLayout;
    private RelativeLayout moreLayout;

    private RelativeLayout cateLayout;
    private ListView typeList;


    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sous_vide_preset);
        // devId both picks the Tuya device and prefixes the preference keys, so each device keeps
        // its own cookbook and food types.
        devId = getIntent().getStringExtra("devId");
        unit = getIntent().getStringExtra("unit");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        addImage = findViewById(R.id.iv_add_preset);
        settingImage = findViewById(R.id.iv_setting_preset);
        doneText = findViewById(R.id.tv_delete_done);

        deleteLayout = findViewById(R.id.rl_preset_delete);
        sortLayout = findViewById(R.id.rl_preset_sort);
        moreLayout = findViewById(R.id.rl_preset_more);

        cateLayout = findViewById(R.id.rl_preset_category);
        typeList = findViewById(R.id.lv_food_type);
        recyclerView = findViewById(R.id.rv_sous_vide_preset);
        bottomLayout = findViewById(R.id.ll_preset_bottom_edit);
        typeAdapter = new PresetTypeAdapter(this, typeBeans);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already checked does nothing, so the grid is not rebuilt
                // needlessly.
                if (position != typeAdapter.getCheck()) {
                    typeAdapter.setCheck(position);
                    typeAdapter.notifyDataSetChanged();
                    initPresetBeans();
                }

            }
        });


        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // When the filtered list is empty the single item spans both columns
                // (getSpanCount, 2 here), otherwise each preset takes one column.
                if (presetBeans.size() == 0) {
                    return manager.getSpanCount();

                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(manager);
        adapter = new PresetAdapter(this, presetBeans, this, unit);
        recyclerView.setAdapter(adapter);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SousVidePresetActivity.this, SousVideEditPresetActivity.class);
                intent.putExtra("devId", devId);
                intent.putExtra("unit", unit);
                // A food type is pre-filled only when a real type row is checked: check 0 shows
                // all presets, and check 3 maps to typeBeans.get(2) if that index exists.
                if (typeAdapter.getCheck() != 0 && typeAdapter.getCheck() - 1 < typeBeans.size()) {
                    intent.putExtra("foodType", typeBeans.get(typeAdapter.getCheck() - 1).getFoodType());
                }
                startActivityForResult(intent, RequestCode.SOVIDER_SET_PRESET);
            }
        });
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage.setVisibility(View.GONE);
                settingImage.setVisibility(View.GONE);
                doneText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                // The enter animation runs as the bar becomes visible; setDone later plays the
                // matching exit animation.
                bottomLayout.setAnimation(AnimationUtils.loadAnimation(SousVidePresetActivity.this, R.anim.bottom_dialog_enter));
                // Delete mode makes the adapter show selection state; the checks are kept on the
                // PresetBean objects.
                adapter.setDelete(true);
                adapter.notifyDataSetChanged();

            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the checked presets among the shown ones only, so presets hidden by the
                // type filter never count toward the choice of dialog.
                int count = 0;
                for (int i = 0; i < presetBeans.size(); i++) {
                    if (presetBeans.get(i).isCheck()) {
                        count++;
                    }
                }
                if (count > 0) {
                    showDeleteDialog();
                } else {
                    showNoSelectDialog();
                }

            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is closed before leaving, so the screen is not still in delete mode
                // when the result brings the user back.
                setDone();
                Intent intent = new Intent(SousVidePresetActivity.this, SousVideSortActivity.class);
                intent.putExtra("devId", devId);
                startActivityForResult(intent, RequestCode.SOVIDER_SET_PRESET);
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoviderMorePopWindow soviderMorePopWindow = new SoviderMorePopWindow(SousVidePresetActivity.this, itemsOnClick);
                // Gives the popup a non-null background drawable before it is shown above the
                // tapped view.
                soviderMorePopWindow.setBackgroundDrawable(new BitmapDrawable());
                soviderMorePopWindow.showUp(v);
            }
        });
        cateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDone();
                Intent intent = new Intent(SousVidePresetActivity.this, SousVideFoodTypeActivity.class);
                intent.putExtra("devId", devId);
                startActivityForResult(intent, RequestCode.SOVIDER_SET_PRESET);
            }
        });


        updatePreset();


    }

    private void updatePreset() {
        Gson gson = new Gson();
        // Stored JSON wins; otherwise the defaults are serialized and parsed back, so both paths
        // fill the lists through the same Gson step.
        String presets = sharedPreferences.getString(devId + "cookBook", gson.toJson(SoviderHelper.getDefaultPreset(SousVidePresetActivity.this)));
        String foodTypes = sharedPreferences.getString(devId + "foodType", gson.toJson(SoviderHelper.getTypeBeanList(SousVidePresetActivity.this)));


        allBeans.clear();
        allBeans.addAll(gson.fromJson(presets, new TypeToken<ArrayList<PresetBean>>(){}.getType()));
        // Reversing in memory changes only the display order; every write back to storage reverses
        // again first, to keep the stored order stable.
        Collections.reverse(allBeans);
        typeBeans.clear();
        typeBeans.addAll(gson.fromJson(foodTypes, new TypeToken<ArrayList<TypeBean>>(){}.getType()));
        // The type list is refreshed before filtering, because initPresetBeans reads typeBeans
        // through the current check.
        typeAdapter.notifyDataSetChanged();
        initPresetBeans();
    }

    private void initPresetBeans() {
        presetBeans.clear();
        // Check 0 is the show-all row; any other check filters by the food type of typeBeans at
        // check - 1.
        if (typeAdapter.getCheck() == 0) {
            presetBeans.addAll(allBeans);
        } else {
            int foodType = 0;
            // If the check is past the end of typeBeans, foodType stays 0, and only presets whose
            // type is 0 are shown.
            if (typeAdapter.getCheck() - 1 < typeBeans.size()) {
                foodType = typeBeans.get(typeAdapter.getCheck() - 1).getFoodType();
            }
            for (int i = 0; i < allBeans.size(); i++) {
                if (allBeans.get(i).getFoodType() == foodType) {
                    presetBeans.add(allBeans.get(i));
                }
            }

        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDevice comes from the SDK in onCreate; releasing its listener and resources here ends
        // its use with the screen.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child screen is started with request code SOVIDER_SET_PRESET, so any successful
        // result reloads everything from storage rather than patching the lists.
        if (resultCode == RESULT_OK) {
            updatePreset();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 handles only the first back event. In edit mode back leaves edit
        // mode; otherwise it closes the screen, and the event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (adapter.getDelete()) {
                setDone();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBack(View v) {
        finish();

    }


    public void done(View v) {
        setDone();
    }

    private void setDone() {

        addImage.setVisibility(View.VISIBLE);
        settingImage.setVisibility(View.VISIBLE);
        doneText.setVisibility(View.GONE);
        // The bar is made visible so the exit animation can play, then hidden as INVISIBLE in
        // onAnimationEnd, so it still holds its layout space.
        bottomLayout.setVisibility(View.VISIBLE);
        Animation animationU = AnimationUtils.loadAnimation(SousVidePresetActivity.this, R.anim.bottom_dialog_exit);
        bottomLayout.setAnimation(animationU);
        animationU.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clears checks on the shown presets only, which is the same set the delete button counts.
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setCheck(false);
        }
        adapter.setDelete(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void presetClick(int position) {
        Intent intent = new Intent(SousVidePresetActivity.this, SousVideEditPresetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("unit", unit);
        intent.putExtra("foodType", presetBeans.get(position).getFoodType());
        // Compares by reference, since presetBeans holds the same objects as allBeans. The index
        // passed is into allBeans in its reversed, in-memory order, not the stored order.
        for (int i = 0; i < allBeans.size(); i++) {
            if (allBeans.get(i) == presetBeans.get(position)) {
                intent.putExtra("position", i);
            }
        }
        startActivityForResult(intent, RequestCode.SOVIDER_SET_PRESET);
    }

    @Override
    public void emptyClick() {
        Intent intent = new Intent(SousVidePresetActivity.this, SousVideEditPresetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("unit", unit);
        // Same pre-fill rule as the add icon: with no real type checked, the edit screen gets no
        // foodType extra.
        if (typeAdapter.getCheck() != 0 && typeAdapter.getCheck() - 1 < typeBeans.size()) {
            intent.putExtra("foodType", typeBeans.get(typeAdapter.getCheck() - 1).getFoodType());
        }
        startActivityForResult(intent, RequestCode.SOVIDER_SET_PRESET);
    }

    @Override
    public void startPreset(int position) {
        // dp 103 carries the preset temperature, dp 105 the preset time
        Map<String, Object> map = new HashMap<>();
        // The map is serialized with fastjson into a JSON object of dp id to value, which
        // publishDps takes as a string.
        map.put("103", presetBeans.get(position).getTemp());
        map.put("105", presetBeans.get(position).getTime());
        String json = JSON.toJSONString(map);
        // The screen closes when the publish call reports back, whether it succeeded or failed,
        // and the error code is not shown.
        mDevice.publishDps(json, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                finish();

            }

            @Override
            public void onSuccess() {
                finish();

            }
        });
    }

    /**
     * Confirms deletion of the checked presets; on confirm it updates both lists and writes the
     * cookbook back under devId + "cookBook".
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_sous_vide_preset_notice, null);
        dialog.setContentView(dialogView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is sized to 80% of the screen width, so a 1080 px wide display gives an 864
        // px wide dialog.
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);

        // The notice view is looked up after show(), once the dialog has laid out its content
        // view.
        dialog.show();
        TextView notice = dialog.findViewById(R.id.sovider_preset_notice);
        notice.setText(getString(R.string.sous_vide_preset_sure_delete));

        dialog.findViewById(R.id.sovider_preset_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sovider_preset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each checked preset is removed from allBeans by object and from presetBeans by
                // index. The i-- keeps the loop on the element that moved into slot i after the
                // removal.
                for (int i = 0; i < presetBeans.size(); i++) {
                    if (presetBeans.get(i).isCheck()) {
                        allBeans.remove(presetBeans.get(i));
                        presetBeans.remove(i);
                        i--;
                    }
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                // Reverses back to stored order before serializing, then reverses again after the
                // commit, so the in-memory order the adapter uses is unchanged.
                Collections.reverse(allBeans);
                String json = gson.toJson(allBeans);
                editor.putString(devId + "cookBook", json);
                // commit() writes synchronously, so the stored JSON is current before the grid
                // refreshes.
                editor.commit();
                Collections.reverse(allBeans);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Confirms a reset of this device's presets and food types to the SoviderHelper defaults.
     */
    private void showResetDialog() {
        final Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_sous_vide_preset_notice, null);
        dialog.setContentView(dialogView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);

        dialog.show();
        TextView notice = dialog.findViewById(R.id.sovider_preset_notice);
        notice.setText(getString(R.string.sous_vide_food_type_sure_reset));

        dialog.findViewById(R.id.sovider_preset_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sovider_preset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Putting null removes the key, per the SharedPreferences editor contract, so
                // updatePreset falls back to the defaults for both lists.
                editor.putString(devId + "cookBook", null);
                editor.putString(devId + "foodType", null);
                editor.commit();
                // Reloading keeps typeAdapter's current check; initPresetBeans then filters the
                // default lists by it.
                updatePreset();
                // Leaves edit mode, since the presets that were checked are no longer in the
                // lists.
                setDone();
            }
        });

    }

    /**
     * Tells the user to select a preset first. It reuses the notice layout with the cancel button
     * hidden, so OK is the only way to close it.
     */
    private void showNoSelectDialog() {
        final Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_sous_vide_preset_notice, null);
        dialog.setContentView(dialogView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(params);

        dialog.show();
        dialog.show();
        TextView notice = dialog.findViewById(R.id.sovider_preset_notice);
        notice.setText(getString(R.string.sous_vide_preset_no_select));

        dialog.findViewById(R.id.sovider_preset_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.sovider_preset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Passed to SoviderMorePopWindow, which calls it with the tapped item view.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The reset item is the only one acted on; any other id falls to the default branch
            // and nothing happens.
            switch (v.getId()) {
                case R.id.tv_more_reset:
                    showResetDialog();
                default:
                    break;
            }
        }
    };
}
