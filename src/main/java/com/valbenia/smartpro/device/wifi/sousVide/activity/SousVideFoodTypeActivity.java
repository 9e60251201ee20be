/*
 * Lets the user view, drag to reorder, rename, add and delete sous vide food types for one device.
 * When the screen is opened for picking rather than sorting, it also returns the chosen type to
 * the caller. The food type list and the preset list are read from SharedPreferences under keys
 * prefixed with the device id, falling back to defaults from SoviderHelper, but only the food type
 * list is written back. mItemArray is the one list shared by the adapter and every dialog, so each
 * edit changes it, notifies the adapter and then calls saveData. Leaving by goBack or the back
 * button saves the final order before the result is set.
 */
package com.valbenia.smartpro.device.wifi.sousVide.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.device.wifi.sousVide.adapter.FoodTypeAdapter;
import com.valbenia.smartpro.device.wifi.sousVide.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.sousVide.bean.TypeBean;
import com.valbenia.smartpro.device.wifi.sousVide.utils.SoviderHelper;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SousVideFoodTypeActivity extends BaseActivity {

    /**
     * The same list object is passed to FoodTypeAdapter, and every change to it here is followed
     * by notifyDataSetChanged so the rows match.
     */
    private ArrayList<Pair<Long, TypeBean>> mItemArray = new ArrayList<>();
    private DragListView listView;
    private FoodTypeAdapter adapter;
    /**
     * Type marked as checked when the screen opens; it is 0 when the intent carries no value.
     */
    private int foodType;
    private ImageView addImage;
    private String devId;
    /**
     * True by default, in which case the result carries no data; when false, the type checked in
     * the adapter is returned to the caller.
     */
    private boolean isSort;
    private SharedPreferences sharedPreferences;
    /**
     * Presets are only read, to refuse deleting a food type that a preset still uses.
     */
    private List<PresetBean> presetBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sous_vide_food_type);
        isSort = getIntent().getBooleanExtra("isSort", true);
        foodType = getIntent().getIntExtra("foodType", 0);
        devId = getIntent().getStringExtra("devId");
        listView = findViewById(R.id.food_type_list);
        addImage = findViewById(R.id.iv_add_preset);
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The callback is how the adapter's delete and rename actions reach the dialogs below; the
        // positions it passes index mItemArray.
        adapter = new FoodTypeAdapter(this, mItemArray, isSort,
                false, new FoodTypeAdapter.ClickCallback() {
            @Override
            public void deleteItem(int position) {
                // Counts the presets whose food type equals this row's; a single match, for
                // example one preset of type 3 when deleting type 3, blocks the delete so no
                // preset points at a missing type.
                int number = 0;
                for (int i = 0; i < presetBeans.size(); i++) {
                    if (mItemArray.get(position).second.getFoodType() == presetBeans.get(i).getFoodType()) {
                        number += 1;
                    }
                }
                if (number == 0) {
                    showDeleteDialog(position);
                } else {
                    showCanNotDeleteDialog();
                }
            }

            @Override
            public void editName(int position) {
                showRenameDialog(position);
            }
        });
        adapter.setCheckType(foodType);
        listView.setAdapter(adapter, true);
        // Rows can only be dragged vertically, which limits dragging to reordering.
        listView.setCanDragHorizontally(false);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTypeDialog();
            }
        });
        // Private preferences file named after the package, shared by both keys read here and the
        // key written by saveData.
        sharedPreferences = SousVideFoodTypeActivity.this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // The defaults are serialized to JSON so that stored and default data both go through the
        // same Gson parse below.
        String defaultPresetJson = gson.toJson(SoviderHelper.getDefaultPreset(this));
        String presetJson = sharedPreferences.getString(devId + "cookBook", defaultPresetJson);
        presetBeans.addAll((ArrayList<PresetBean>)gson.fromJson(presetJson, new TypeToken<ArrayList<PresetBean>>() {
        }.getType()));
        // Must run after sharedPreferences is assigned above, because initSortList reads from it.
        initSortList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the saved food type list for this device, or the SoviderHelper defaults, into
     * mItemArray in its stored order.
     */
    private void initSortList() {
        Gson gson = new Gson();
        String oldList = gson.toJson(SoviderHelper.getTypeBeanList(this));
        String json = sharedPreferences.getString(devId+"foodType", oldList);
        List<TypeBean>typeBeans = gson.fromJson(json, new TypeToken<ArrayList<TypeBean>>() {
        }.getType());
        mItemArray.clear();
        for (int i = 0; i < typeBeans.size(); i++) {
            // Each pair's id starts as its load position, so three types get ids 0, 1 and 2.
            mItemArray.add(new Pair<>((long) i, typeBeans.get(i)));
        }
        adapter.notifyDataSetChanged();
        // An empty list hides the view; showAddTypeDialog makes it visible again after an add.
        if (mItemArray.size() == 0) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same steps as onBackPressed: save first so the dragged order persists, then set
     * the result, then finish.
     */
    public void goBack(View view) {
        saveData();
        if (isSort) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent();
            // Returns the type currently checked in the adapter, which may differ from the
            // foodType the screen opened with.
            intent.putExtra("foodType", adapter.getCheckType());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        saveData();
        if (isSort) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent();
            intent.putExtra("foodType", adapter.getCheckType());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Rebuilds the list in the current display order, so a drag reorder is stored too. commit
     * writes synchronously, so the data is stored before the activity finishes.
     */
    private void saveData() {
        List<TypeBean> typeBeans = new ArrayList<>();
        for (int i = 0; i < mItemArray.size(); i++) {
            typeBeans.add(mItemArray.get(i).second);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(typeBeans);
        editor.putString(devId+"foodType",json);
        editor.commit();
    }

    /**
     * Reuses the preset notice layout with the cancel button hidden, leaving only a confirm button
     * that closes it.
     */
    private void showCanNotDeleteDialog() {
        Dialog exitDialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_sous_vide_preset_notice, null);
        exitDialog.setContentView(dialogView);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        // The dialog is sized to 80% of the screen width; on a 1080 px wide screen that is 864 px.
        params.width = (int) (mScreenWidth * 0.8);
        exitDialog.getWindow().setAttributes(params);
        exitDialog.show();
        exitDialog.show();
        TextView noticeText = exitDialog.findViewById(R.id.sovider_preset_notice);
        noticeText.setText(getString(R.string.sous_vide_can_not_delete_food_type));
        exitDialog.findViewById(R.id.sovider_preset_cancel).setVisibility(View.GONE);
        exitDialog.findViewById(R.id.sovider_preset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation before removing the row; nothing changes if the user cancels.
     */
    private void showDeleteDialog(int position) {
        Dialog exitDialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_sous_vide_preset_notice, null);
        exitDialog.setContentView(dialogView);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        params.width = (int) (mScreenWidth * 0.8);
        exitDialog.getWindow().setAttributes(params);
        exitDialog.show();
        TextView noticeText = exitDialog.findViewById(R.id.sovider_preset_notice);
        noticeText.setText(getString(R.string.sous_vide_food_type_sure_delete));
        exitDialog.findViewById(R.id.sovider_preset_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.findViewById(R.id.sovider_preset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // Removes the position captured when the dialog was opened, then saves so the
                // deletion persists right away.
                mItemArray.remove(position);
                adapter.notifyDataSetChanged();
                saveData();
                if (mItemArray.size() == 0) {
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Prefills the current name and replaces it on save; the row's food type number is left
     * unchanged, so presets that use it still match.
     */
    private void showRenameDialog(int position) {
        Dialog addDialog = new Dialog(this, R.style.NormalDialog);
        View addDialogView = View.inflate(this, R.layout.dialog_add_sovider_food_type, null);
        addDialog.setContentView(addDialogView);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;
        WindowManager.LayoutParams params = addDialog.getWindow().getAttributes();
        params.width = (int) (mScreenWidth * 0.8);
        addDialog.getWindow().setAttributes(params);
        addDialog.show();
        EditText editText = addDialog.findViewById(R.id.et_food_type_name);
        editText.setText(mItemArray.get(position).second.getTypeName());
        // Puts the cursor after the existing text so the user can edit from the end.
        editText.setSelection(editText.getText().length());
        addDialog.findViewById(R.id.tv_food_type_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check uses the trimmed text, but the untrimmed text is stored. A
                // name of only spaces is rejected with a toast and the dialog stays open, while "
                // Beef " is saved with its spaces.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Toast.makeText(SousVideFoodTypeActivity.this,
                            getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_SHORT).show();
                } else {
                    addDialog.dismiss();
                    mItemArray.get(position).second.setTypeName(editText.getText().toString());
                    adapter.notifyDataSetChanged();
                    saveData();
                }
            }
        });
    }

    /**
     * Adds a new food type at the end of the list, with a food type number and a pair id that both
     * come from the current maximum values.
     */
    private void showAddTypeDialog() {
        Dialog addDialog = new Dialog(this, R.style.NormalDialog);
        View addDialogView = View.inflate(this, R.layout.dialog_add_sovider_food_type, null);
        addDialog.setContentView(addDialogView);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;
        WindowManager.LayoutParams params = addDialog.getWindow().getAttributes();
        params.width = (int) (mScreenWidth * 0.8);
        addDialog.getWindow().setAttributes(params);
        addDialog.show();
        EditText editText = addDialog.findViewById(R.id.et_food_type_name);
        addDialog.findViewById(R.id.tv_food_type_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Toast.makeText(SousVideFoodTypeActivity.this,
                            getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_SHORT).show();
                } else {
                    addDialog.dismiss();
                    // new food type id is the current highest id plus one
                    int type = 0;
                    if (mItemArray.size() > 0) {
                        TypeBean maxTypeBean = Collections.max(mItemArray, new Comparator<Pair<Long, TypeBean>>() {
                            @Override
                            public int compare(Pair<Long, TypeBean> lhs, Pair<Long, TypeBean> rhs) {
                                // Orders pairs by their food type number, so Collections.max picks
                                // the row with the highest type.
                                return lhs.second.getFoodType() - rhs.second.getFoodType();
                            }
                        }).second;
                        type = maxTypeBean.getFoodType();
                    }
                    TypeBean typeBean = new TypeBean();
                    typeBean.setTypeName(editText.getText().toString());
                    // With existing types 1, 4 and 2 the new type is 5; with an empty list it is
                    // 1.
                    typeBean.setFoodType(type + 1);
                    // The pair id is one above the highest id in the list, so ids 0 and 2 give the
                    // new item id 3.
                    long newId = 0;
                    for (Pair<Long, TypeBean> item : mItemArray) {
                        newId = Math.max(newId, item.first + 1);
                    }
                    mItemArray.add(new Pair<Long, TypeBean>(newId, typeBean));
                    adapter.notifyDataSetChanged();
                    saveData();
                }
                // This runs even when the name was rejected. After an add, it shows the list again
                // if initSortList or a delete had hidden it.
                if (mItemArray.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
