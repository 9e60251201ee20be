/*
 * Shows the default country list as a scrolling list and returns the tapped row's index to
 * whichever screen started it. onCreate loads the list from CommonUtil.getDefaultCountryData and
 * hands that same list to the inner adapter. It then builds a map from each first letter to the
 * row where that letter's run begins. The adapter draws each country's English name and puts a
 * letter heading above a row whose first letter differs from the row above. A tap puts the row
 * index in the "position" extra of the launching intent, sets RESULT_OK and finishes.
 */
package com.valbenia.smartpro.base.login.activitys;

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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.login.utils.BeanCountry;
import com.valbenia.smartpro.base.login.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountryListActivity extends BaseActivity {

    private ArrayList<BeanCountry> mCountryArrayList;

    private RecyclerView mRecyclerView;
    private CountryListRecyclerViewAdapter adapter;
    /**
     * Maps the first letter of an English name to the index of the first row starting with it;
     * filled in onCreate and added to by the adapter while binding headers.
     */
    private HashMap<String, Integer> alphabetIndexMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);

        mCountryArrayList = CommonUtil.getDefaultCountryData();

        mRecyclerView = findViewById(R.id.recycler_view);
        adapter = new CountryListRecyclerViewAdapter(mCountryArrayList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SmartApplication.getAppContext()));
        mRecyclerView.setAdapter(adapter);

        createAlphabetIndexMap();
    }

    public void goBack(View view) {
        this.finish();
    }

    /**
     * Walks the list once and records an index only where the first letter changes from the
     * previous row, so Afghanistan, Albania, Belgium gives A to 0 and B to 2. The list is taken as
     * grouped by letter: if a letter comes back after another, put overwrites it with the later
     * index. Every English name must be non-empty, since substring(0, 1) throws on an empty
     * string.
     */
    private void createAlphabetIndexMap() {
        alphabetIndexMap = new HashMap<>();
        for(int i = 0; i < mCountryArrayList.size(); i++) {
            String capitalLetter = mCountryArrayList.get(i).getEnglish().substring(0, 1);
            if(i == 0) {
                alphabetIndexMap.put(capitalLetter, i);
            } else {
                if(!capitalLetter.equals(mCountryArrayList.get(i - 1).getEnglish().substring(0, 1))) {
                    alphabetIndexMap.put(capitalLetter, i);
                }
            }
        }
    }

    class CountryListRecyclerViewAdapter extends RecyclerView.Adapter<CountryListRecyclerViewAdapter.ViewHolder> {

        private List<BeanCountry> mCountryArrayList;

        public CountryListRecyclerViewAdapter(List<BeanCountry> mCountryArrayList) {
            this.mCountryArrayList = mCountryArrayList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView sectionTitle;
            public LinearLayout itemLinearlayout;
            public TextView itemTextView;

            public ViewHolder(View view) {
                super(view);
                sectionTitle = view.findViewById(R.id.section_title);
                itemLinearlayout = view.findViewById(R.id.country_list_item_layout);
                itemTextView = view.findViewById(R.id.country_list_item_textview);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_country_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * A row gets a heading when it is row 0 or its first letter differs from the row before.
         * With Albania at 1 and Belgium at 2, row 2 is a header and row 1 is not. On a change the
         * letter is also recorded in alphabetIndexMap, unless it is already there, creating the
         * map if onCreate has not built it yet.
         */
        private boolean isSectionHeader(BeanCountry country, int position) {
            if(position == 0) {
                return true;
            } else {
                String prevCapital = mCountryArrayList.get(position - 1).getEnglish().substring(0, 1);
                String currCapital = country.getEnglish().substring(0, 1);
                if(currCapital.equals(prevCapital)) {
                    return false;
                } else {
                    if(alphabetIndexMap == null) {
                        alphabetIndexMap = new HashMap<>();
                    }
                    if(!alphabetIndexMap.containsKey(currCapital)) {
                        alphabetIndexMap.put(currCapital, position);
                    }
                    return true;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            BeanCountry country = mCountryArrayList.get(position);

            holder.itemTextView.setText(country.getEnglish());

            String capitalLetter = country.getEnglish().substring(0, 1);

            // Visibility is set in both branches because RecyclerView reuses holders, and a
            // recycled header row would otherwise keep showing its letter.
            if(isSectionHeader(country, position)) {
                holder.sectionTitle.setText(capitalLetter);
                holder.sectionTitle.setVisibility(View.VISIBLE);
            } else {
                holder.sectionTitle.setVisibility(View.GONE);
            }

            holder.itemLinearlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The index goes back on the intent that started this screen. Callers read it
                    // with getIntExtra and index their own result of getDefaultCountryData, so
                    // that method must give the same order on each call.
                    Intent intent = getIntent();
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCountryArrayList.size();
        }
    }
}
