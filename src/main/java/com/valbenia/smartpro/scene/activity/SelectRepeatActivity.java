/*
 * Edits a weekly repeat pattern with seven toggles, Sunday through Saturday. The "repeat" extra is
 * a seven-character binary string whose leftmost digit is Sunday. initData checks the toggle for
 * each set bit, and done() rebuilds the string in the same order and returns it as "repeat". For
 * example, "1000001" selects Sunday and Saturday.
 */
package com.valbenia.smartpro.scene.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class SelectRepeatActivity extends BaseActivity {

    private String repeat;
    /**
     * tb1 to tb7 map to Sunday through Saturday, following the ids bound in initViews.
     */
    private ToggleButton tb1, tb2, tb3, tb4, tb5, tb6, tb7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_repeat);
        initViews();
        initData();
    }

    private void initViews(){
        tb1 = findViewById(R.id.sunday_check);
        tb2 = findViewById(R.id.monday_check);
        tb3 = findViewById(R.id.tuesday_check);
        tb4 = findViewById(R.id.wednesday_check);
        tb5 = findViewById(R.id.thursday_check);
        tb6 = findViewById(R.id.friday_check);
        tb7 = findViewById(R.id.saturday_check);
    }

    private void initData(){
        repeat = getIntent().getStringExtra("repeat");

        // Parses the string in radix 2, so "0100010" becomes 34; the extra must be a binary
        // string, or Integer.valueOf throws NumberFormatException.
        int value = Integer.valueOf(repeat, 2);//2进制字符解析

        // The masks fall from 64 (Sunday) to 1 (Saturday); for 34 = 32 + 2 only the Monday and
        // Friday tests match. Toggles for clear bits keep their layout state.
        if((Integer.valueOf("1000000",2) & value) == Integer.valueOf("1000000",2))
            tb1.setChecked(true);
        if((Integer.valueOf("0100000",2) & value) == Integer.valueOf("0100000",2))
            tb2.setChecked(true);
        if((Integer.valueOf("0010000",2) & value) == Integer.valueOf("0010000",2))
            tb3.setChecked(true);
        if((Integer.valueOf("0001000",2) & value) == Integer.valueOf("0001000",2))
            tb4.setChecked(true);
        if((Integer.valueOf("0000100",2) & value) == Integer.valueOf("0000100",2))
            tb5.setChecked(true);
        if((Integer.valueOf("0000010",2) & value) == Integer.valueOf("0000010",2))
            tb6.setChecked(true);
        if((Integer.valueOf("0000001",2) & value) == Integer.valueOf("0000001",2))
            tb7.setChecked(true);
    }

    /**
     * Leaves without a result, so the caller keeps its previous pattern.
     */
    public void goBack(View view){
        finish();
    }

    public void done(View view){
        // Appending in tb1..tb7 order always gives seven digits with Sunday leftmost, the same
        // layout initData reads; Monday plus Friday gives "0100010".
        StringBuffer buffer = new StringBuffer();
        if(tb1.isChecked())
            buffer.append("1");
        else
            buffer.append("0");
        if(tb2.isChecked())
            buffer.append("1");
        else
            buffer.append("0");
        if(tb3.isChecked())
            buffer.append("1");
        else
            buffer.append("0");
        if(tb4.isChecked())
            buffer.append("1");
        else
            buffer.append("0");
        if(tb5.isChecked())
            buffer.append("1");
        else
            buffer.append("0");
        if(tb6.isChecked())
            buffer.append("1");
        else
            buffer.append("0");
        if(tb7.isChecked())
            buffer.append("1");
        else
            buffer.append("0");
        repeat = buffer.toString();


        Intent intent = new Intent();
        intent.putExtra("repeat", repeat);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
