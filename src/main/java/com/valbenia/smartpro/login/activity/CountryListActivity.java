/*
 * Shows the built-in country list in a RecyclerView, with a letter heading wherever the first
 * letter of the English name changes, and returns the tapped row. onCreate loads the list from
 * CommonUtils, wires the adapter and side bar, then fills alphabetIndexMap, which maps each letter
 * to the first row starting with it; touching a letter on the side bar scrolls that row to the
 * top. Tapping a row ends the activity with RESULT_OK and the row index under "position", which
 * callers use to index their own copy of the same default list.
 */
package com.valbenia.smartpro.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.widget.SideBar;
import com.valbenia.smartpro.login.utils.BeanCountry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountryListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private SideBar sideBar;
    private TextView textView;
    private CountryListRecyclerViewAdapter adapter;
    /**
     * Letter to row index for side-bar jumps; built in onCreate and extended by the adapter while
     * binding.
     */
    private HashMap<String, Integer> alphabetIndexMap;

    private ArrayList<BeanCountry> mCountryArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);

        mCountryArrayList = CommonUtils.getDefaultCountryData();
        initViews();
        createAlphabetIndexMap();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.recycler_view);
        sideBar = findViewById(R.id.siderbar);
        textView = findViewById(R.id.text_view_dialog);
        sideBar.setTextViewDialog(textView);

        adapter = new CountryListRecyclerViewAdapter(mCountryArrayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SmartApplication.getAppContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);

        sideBar.setOnLetterTouchedChangeListener(new SideBar.onLetterTouchedChangeListener() {
            @Override
            public void onTouchedLetterChange(String letter) {
                // Letters that start no country name are absent from the map, so touching them
                // does nothing.
                if (alphabetIndexMap.containsKey(letter)) {
                    int pos = alphabetIndexMap.get(letter);
                    ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pos,0);
                }
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Records a letter at the first row of each run of equal first letters: for A, A, B, C, C the
     * map is A→0, B→2, C→3. If a letter reappears after a different letter, the later run
     * overwrites the earlier entry, so jumps match the headings only for a list grouped by letter.
     * An empty English name makes substring throw.
     */
    private void createAlphabetIndexMap() {
        alphabetIndexMap = new HashMap<>();
        for (int i = 0; i < mCountryArrayList.size(); i++) {
            String alphabet = mCountryArrayList.get(i).getEnglish().substring(0, 1);
            if (i == 0) {
                alphabetIndexMap.put(alphabet, i);
            } else if (!alphabet.equals(mCountryArrayList.get(i - 1).getEnglish().substring(0, 1))) {
                alphabetIndexMap.put(alphabet, i);
            }
        }
    }

    class CountryListRecyclerViewAdapter extends RecyclerView.Adapter<CountryListRecyclerViewAdapter.ViewHolder> {
        private List<BeanCountry> mCountryArrayList;

        public CountryListRecyclerViewAdapter(List<BeanCountry> list) {
            this.mCountryArrayList = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.activity_country_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * A row starts a section when it is row 0 or its first letter differs from the row above.
         * Its letter is then added to alphabetIndexMap only if absent, so entries made by
         * createAlphabetIndexMap are never changed here.
         */
        private boolean isSectionHeader(BeanCountry beanCountry, int position) {
            if (position == 0) {
                return true;
            }
            String firstLetter = mCountryArrayList.get(position - 1).getEnglish().substring(0, 1);
            String letter = beanCountry.getEnglish().substring(0, 1);
            if (letter.equals(firstLetter)) {
                return false;
            } else {
                if (alphabetIndexMap == null) {
                    alphabetIndexMap = new HashMap<>();
                }
                if (!alphabetIndexMap.containsKey(letter)) {
                    alphabetIndexMap.put(letter, position);
                }
                return true;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull CountryListRecyclerViewAdapter.ViewHolder viewHolder, final int position) {
            final BeanCountry beanCountry = mCountryArrayList.get(position);
            viewHolder.itemTextView.setText(beanCountry.getEnglish());
            final String letter = beanCountry.getEnglish().substring(0, 1);

            if (isSectionHeader(beanCountry, position)) {
                viewHolder.sectionTitle.setText(letter);
                viewHolder.sectionTitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sectionTitle.setVisibility(View.GONE);
            }
            // The handler captures the bound position and sends back the activity's own launching
            // intent with that index added, then finishes so control returns to the caller.
            viewHolder.itemLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    intent.putExtra("position", position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCountryArrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView sectionTitle;
            public LinearLayout itemLinearlayout;
            public TextView itemTextView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                sectionTitle = itemView.findViewById(R.id.section_title);
                itemLinearlayout = itemView.findViewById(R.id.country_list_item_layout);
                itemTextView = itemView.findViewById(R.id.country_list_item_textview);
            }
        }
    }
}
