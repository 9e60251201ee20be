/*
 * Validates the entered room name and returns it to the launching screen through setResult;
 * nothing is saved here. Leaving by goBack finishes without setting a result, which the caller
 * receives as RESULT_CANCELED.
 */
package com.valbenia.smartpro.personal.home_management.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

/**
 * Asks for a room name and hands it back as "roomName" with RESULT_OK; the caller creates the room.
 */
public class HomeAddOhterRoomActivity extends BaseActivity {
    private EditText nameEdit;
    private TextView saveText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_add_other_room);
        nameEdit = findViewById(R.id.add_room_name);
        saveText = findViewById(R.id.add_room_save);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces counts as empty and is rejected with a
                // toast.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(HomeAddOhterRoomActivity.this, getString(R.string.homemanagement_add_room_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("roomName", name);
                // The result must be set before finish, or the caller's onActivityResult would not
                // receive the name.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }
}
