/*
 * Collects a feedback description and an optional mobile number and submits them through the Tuya
 * feedback manager, along with the hdId and hdType passed in the intent. The intent extras are
 * read in onCreate right after the views are wired, before any tap can use them. An isAdd flag
 * decides whether a successful send also opens the message thread or just returns to the caller.
 */
package com.valbenia.smartpro.personal.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.feedback.FeedbackMsgBean;

/**
 * 发送反馈界面
 */

public class WriteFeedBackActivity extends BaseActivity {

    private EditText descriptionEdit;
    private TextView numText;
    private EditText mobileEdit;
    private TextView sendText;

    /**
     * Selects what happens after a send; FeedBackMsgActivity passes false when replying.
     */
    private boolean isAdd;
    private String hdId;
    private int hdType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_feed_back);

        initViews();
        initData();
    }

    private void initViews() {
        descriptionEdit = findViewById(R.id.edit_issue_description);
        numText = findViewById(R.id.text_description_num);
        mobileEdit = findViewById(R.id.edit_mobile_num);
        sendText = findViewById(R.id.edit_feedback_send);

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current character count over 300, so 42 typed characters give
                // "42/300". The count is only displayed here, not enforced.
                numText.setText(s.length() + "/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank description stops the send with a prompt; the mobile number may be
                // empty.
                if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
                    Toast.makeText(WriteFeedBackActivity.this, getString(R.string.personal_input_feedback_notice), Toast.LENGTH_SHORT).show();
                    return;
                }
                TuyaHomeSdk.getTuyaFeekback().getFeedbackManager().addFeedback(
                        descriptionEdit.getText().toString(), mobileEdit.getText().toString(), hdId, hdType,
                        new ITuyaDataCallback<FeedbackMsgBean>() {
                            @Override
                            public void onSuccess(FeedbackMsgBean feedbackMsgBean) {
                                // When a new thread was started, the same hdId and hdType open its
                                // messages before this screen closes.
                                if (isAdd) {
                                    Intent intent = new Intent(WriteFeedBackActivity.this, FeedBackMsgActivity.class);
                                    intent.putExtra("hdId", hdId);
                                    intent.putExtra("hdType", hdType);
                                    startActivity(intent);
                                }

                                // Finishing on every success returns a reply to
                                // FeedBackMsgActivity, whose onResume reloads the thread.
                                finish();
                            }

                            @Override
                            public void onError(String s, String s1) {
                            }
                        });
            }
        });
    }

    private void initData() {
        // Missing extras give isAdd false, a null hdId and hdType 0.
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        hdId = getIntent().getStringExtra("hdId");
        hdType = getIntent().getIntExtra("hdType", 0);
    }

    public void goBack(View view) {
        finish();
    }
}
