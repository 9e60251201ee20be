/*
 * Lets the user reorder, rename and delete presets that are stored per device in SharedPreferences
 * as Gson JSON under devId + "cookBook", falling back to SoviderHelper.getDefaultPreset when
 * nothing is stored. The stored list is reversed for display, and saveData reverses it back before
 * writing. Rename and delete write immediately. A drag reorder is written by done(), or along with
 * a later rename or delete, because saveData writes the current on-screen order. Every exit path
 * returns RESULT_OK.
 */
package com.valbenia.smartpro.device.wifi.sousVide.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.device.wifi.sousVide.adapter.PresetSequenceAdapter;
import com.valbenia.smartpro.device.wifi.sousVide.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.sousVide.utils.SoviderHelper;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SousVideSortActivity extends BaseActivity {

    private PresetSequenceAdapter adapter;
    /**
     * Backs the drag list. Each Pair's Long is the index assigned at load time; these ids stay
     * unique because items are only removed, never added.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    private DragListView listView;
    private String devId;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sous_vide_sort);
        listView = findViewById(R.id.sort_list);
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The callbacks pass an adapter position, which is used directly as an index into
        // mItemArray.
        adapter = new PresetSequenceAdapter(this, mItemArray, false, new PresetSequenceAdapter.ClickCallback() {
            @Override
            public void deleteItem(int position) {
                showDeleteDialog(position);
            }

            @Override
            public void editName(int position) {
                showRenameDialog(position);
            }
        });
        listView.setAdapter(adapter, true);
        // Dragging is limited to vertical movement for reordering.
        listView.setCanDragHorizontally(false);
        devId = getIntent().getStringExtra("devId");
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        initSortList();
    }

    private void initSortList() {
        List<PresetBean> array;
        Gson gson = new Gson();
        // The default list is serialized to JSON only to serve as the fallback string, then parsed
        // like stored data.
        String localData = sharedPreferences.getString(devId + "cookBook", gson.toJson(SoviderHelper.getDefaultPreset(this)));
        array = gson.fromJson(localData, new TypeToken<ArrayList<PresetBean>>() {
        }.getType());
        // Reversed for display, e.g. stored [A, B, C] shows as C, B, A with ids 0, 1, 2.
        Collections.reverse(array);
        for (int i = 0; i < array.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>((long) i, array.get(i)));
        }
        adapter.notifyDataSetChanged();
        // An empty list hides the view entirely.
        if (mItemArray.size() == 0) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaving this way skips saveData, so an unsaved drag order is discarded; renames and deletes
     * were already written.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    public void goBack(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void done(View view) {
        saveData();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Copies the presets in on-screen order and reverses them, e.g. C, B, A is written as [A, B,
     * C]. commit writes synchronously on the calling thread.
     */
    private void saveData() {
        List<PresetBean> data = new ArrayList<>();
        for (int i = 0; i < mItemArray.size(); i++) {
            data.add(mItemArray.get(i).second);
        }
        Collections.reverse(data);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        Gson gson = new Gson();
        String toJson = gson.toJson(data);
        edit.putString(devId + "cookBook", toJson);
        edit.commit();
    }

    /**
     * 展示重命名弹框
     */
    private void showRenameDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_add_sovider_food_type, null);
        dialog.setContentView(view);
        WindowManager cookWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics cookDM = new DisplayMetrics();
        cookWM.getDefaultDisplay().getMetrics(cookDM);
        int width = cookDM.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_food_type_name);
        // The position is captured when the dialog opens and used again on save.
        editText.setText(mItemArray.get(position).second.getName());
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.tv_food_type_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name keeps the dialog open and shows a toast;
                // otherwise the untrimmed text is stored.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Toast.makeText(SousVideSortActivity.this,
                            getString(R.string.device_bbq_preset_name_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // The bean inside the pair is changed in place, so the adapter only needs a
                    // refresh.
                    mItemArray.get(position).second.setName(editText.getText().toString());
                    adapter.notifyDataSetChanged();
                    saveData();
                }
            }
        });
    }

    /**
     * Uses an unstyled Dialog, sized to 80% of the screen width like the rename dialog.
     */
    private void showDeleteDialog(int position) {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_sous_vide_preset_notice, null);
        dialog.setContentView(view);
        WindowManager cookWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics cookDM = new DisplayMetrics();
        cookWM.getDefaultDisplay().getMetrics(cookDM);
        int width = cookDM.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        TextView noticeText = dialog.findViewById(R.id.sovider_preset_notice);
        noticeText.setText(getString(R.string.sous_vide_preset_sure_delete));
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
                // Removing by position shifts later items up; saveData then writes the shortened
                // list in its current order.
                mItemArray.remove(position);
                adapter.notifyDataSetChanged();
                saveData();
                if (mItemArray.size() == 0) {
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }
}
