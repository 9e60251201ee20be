/*
 * Lists eight language codes, marks the one in use, and on confirmation saves a new choice and
 * restarts the app's screens from BlueToothActivity. The code in use is the saved "language"
 * preference or, when none is saved, the language of the device's primary locale. The adapter
 * reads each LanguageBean's check flag both to pick the row icon and to decide whether a tap opens
 * the confirm dialog. For that reason the flags must be set before the adapter is attached.
 */
package com.valbenia.smartpro.personal.setting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.home.ble.activity.BlueToothActivity;
import com.valbenia.smartpro.personal.setting.bean.LanguageBean;
import com.valbenia.smartpro.personal.setting.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BleLanguageActivity extends BaseActivity {

    private ListView listView;
    /**
     * Row order follows insertion order below; adapter positions index straight into this list.
     */
    private List<LanguageBean> languageBeans = new ArrayList<>();
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        listView = (ListView) findViewById(R.id.language_list);
        languageBeans.add(new LanguageBean("en", false));
        languageBeans.add(new LanguageBean("fr", false));
        languageBeans.add(new LanguageBean("it", false));
        languageBeans.add(new LanguageBean("ru", false));
        languageBeans.add(new LanguageBean("ja", false));
        languageBeans.add(new LanguageBean("es", false));
        languageBeans.add(new LanguageBean("de", false));
        languageBeans.add(new LanguageBean("zh", false));
        // This is the same private preferences file, named after the package, that the confirm
        // dialog writes to.
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String language = preferences.getString("language", null);
        // Null means no language has been chosen here yet.
        if(language == null){
            // From API 24 the first entry of LocaleList.getDefault() is the top user-preferred
            // locale; older versions have only Locale.getDefault().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList languageList = LocaleList.getDefault();
                Locale locale = languageList.get(0);
                language = locale.getLanguage();
            } else {
                language = Locale.getDefault().getLanguage();
            }
        }

        // Exact code match: a saved or device language of "pt" matches no entry, so no row is
        // checked and every row responds to taps.
        for (int i = 0; i < languageBeans.size(); i++) {
            if (languageBeans.get(i).getLanguage().equals(language)) {
                languageBeans.get(i).setCheck(true);
            }
        }
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);
    }

    public void goBack(View v) {
        finish();

    }


    /**
     * Asks for confirmation before switching the app language.
     */
    private void changeNoticeDialog(String language, String languageName) {
        // Bottom sheet style: the dialog is anchored to the bottom edge, full width, with a height
        // fitting its content and the BottomDialogStyle animation.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_language_notice, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
        TextView notice = (TextView) dialog.findViewById(R.id.tv_language_notice);
        // The message is the notice resource followed directly by the display name and a question
        // mark, so any space before the name must come from the resource.
        notice.setText(getString(R.string.personal_language_notice) + languageName + "?");
        dialog.findViewById(R.id.change_language_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // commit() writes synchronously, so the choice is stored before the task is
                // cleared and restarted below.
                SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                editor.putString("language", language);
                editor.commit();
                // Runs on API 24 and below, since N itself passes the check; on later versions
                // this handler only saves the preference.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), language);
                }
                        Intent intent = new Intent(BleLanguageActivity.this, BlueToothActivity.class);
                        // CLEAR_TASK with NEW_TASK finishes every activity in the current task,
                        // this one included, and makes BlueToothActivity the new root, so all
                        // visible screens are recreated.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
            }
        });
        dialog.findViewById(R.id.change_language_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is saved.
                dialog.dismiss();
            }
        });
    }

    /**
     * As an inner class it reads languageBeans from the activity directly and adds no state of its
     * own.
     */
    class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return languageBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return languageBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so the click listener and views below belong
            // to this row alone.
            View view = LayoutInflater.from(BleLanguageActivity.this).inflate(R.layout.item_language, null);
            RelativeLayout languageLayout = (RelativeLayout)view.findViewById(R.id.language_layout);
            TextView language = (TextView)view.findViewById(R.id.language_name);
            ImageView languageStatus = (ImageView)view.findViewById(R.id.language_status);
            languageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the checked row does nothing. Otherwise the code is mapped to its
                    // display name and passed to the confirm dialog, and a code not in this chain
                    // is ignored.
                    if (!languageBeans.get(position).isCheck()) {
                        if (languageBeans.get(position).getLanguage().equals("en")) {
                            changeNoticeDialog("en", getString(R.string.app_language_english));
                        } else if (languageBeans.get(position).getLanguage().equals("fr")) {
                            changeNoticeDialog("fr", getString(R.string.app_language_french));
                        } else if (languageBeans.get(position).getLanguage().equals("it")) {
                            changeNoticeDialog("it", getString(R.string.app_language_italian));
                        } else if (languageBeans.get(position).getLanguage().equals("da")) {
                            changeNoticeDialog("da", getString(R.string.app_language_danish));
                        } else if (languageBeans.get(position).getLanguage().equals("ru")) {
                            changeNoticeDialog("ru", getString(R.string.app_language_russian));
                        } else if (languageBeans.get(position).getLanguage().equals("ja")) {
                            changeNoticeDialog("ja", getString(R.string.app_language_japanese));
                        } else if (languageBeans.get(position).getLanguage().equals("es")) {
                            changeNoticeDialog("es", getString(R.string.app_language_spanish));
                        } else if (languageBeans.get(position).getLanguage().equals("de")) {
                            changeNoticeDialog("de", getString(R.string.app_language_german));
                        } else if (languageBeans.get(position).getLanguage().equals("zh")) {
                            changeNoticeDialog("zh", getString(R.string.app_language_chinese));
                        }
                    }
                }
            });

            // This uses the same code-to-name mapping as the click handler; an unmatched code
            // leaves the text as inflated.
            if (languageBeans.get(position).getLanguage().equals("en")) {
                language.setText(getString(R.string.app_language_english));
            } else if (languageBeans.get(position).getLanguage().equals("fr")) {
                language.setText(getString(R.string.app_language_french));
            } else if (languageBeans.get(position).getLanguage().equals("it")) {
                language.setText(getString(R.string.app_language_italian));
            } else if (languageBeans.get(position).getLanguage().equals("da")) {
                language.setText(getString(R.string.app_language_danish));
            } else if (languageBeans.get(position).getLanguage().equals("ru")) {
                language.setText(getString(R.string.app_language_russian));
            } else if (languageBeans.get(position).getLanguage().equals("ja")) {
                language.setText(getString(R.string.app_language_japanese));
            } else if (languageBeans.get(position).getLanguage().equals("es")) {
                language.setText(getString(R.string.app_language_spanish));
            } else if (languageBeans.get(position).getLanguage().equals("de")) {
                language.setText(getString(R.string.app_language_german));
            } else if (languageBeans.get(position).getLanguage().equals("zh")) {
                language.setText(getString(R.string.app_language_chinese));
            }

            // The checked row shows the selected mark; all others show an arrow.
            if (languageBeans.get(position).isCheck()) {
                languageStatus.setImageResource(R.mipmap.list_selected);
            } else {
                languageStatus.setImageResource(R.mipmap.right_arrow);
            }
            return view;
        }
    }
}
