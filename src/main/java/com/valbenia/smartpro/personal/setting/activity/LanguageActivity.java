/*
 * Lets the user pick the app language from a fixed list of eight codes and restarts the app in the
 * chosen language. onCreate builds the list and marks the row matching the stored "language"
 * preference, or the device's primary locale language if none is stored, then hands the list to
 * the inner adapter. Tapping an unmarked row opens a bottom confirmation dialog. Confirming writes
 * the code to the same preferences file under "language" and relaunches WifiActivity as a fresh
 * task. The adapter reads languageBeans directly, so that list and its check flags are the state
 * shared by every part.
 */
package com.valbenia.smartpro.personal.setting.activity;

import android.app.Dialog;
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
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.personal.setting.bean.LanguageBean;
import com.valbenia.smartpro.personal.setting.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends BaseActivity {

    private ListView listView;

    private LanguageAdapter adapter;

    /**
     * Backing list for the adapter, where ListView positions are indexes into it. The codes are
     * distinct, so at most one entry ends up checked.
     */
    private List<LanguageBean> languageBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        listView = findViewById(R.id.language_list);
        // Row order on screen. Each code is compared with Locale.getLanguage() output, so entries
        // must be two-letter lowercase language codes.
        languageBeans.add(new LanguageBean("en",false));
        languageBeans.add(new LanguageBean("fr",false));
        languageBeans.add(new LanguageBean("it",false));
        languageBeans.add(new LanguageBean("ru",false));
        languageBeans.add(new LanguageBean("ja",false));
        languageBeans.add(new LanguageBean("es",false));
        languageBeans.add(new LanguageBean("de",false));
        languageBeans.add(new LanguageBean("zh",false));

        // Same preferences file and key that the confirm handler in changeNoticeDialog writes, so
        // the check mark follows the last confirmed choice.
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String language = sp.getString("language", null);
        // With nothing stored, the device language decides. For example, a primary locale of fr_CA
        // gives getLanguage() "fr", which marks the French row.
        if (language == null) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 7.0以上
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            language = locale.getLanguage();
        }
        // Exact equals match, so a device language outside the list, such as "pt", leaves every
        // row unchecked and every row tappable.
        for (int i = 0 ; i < languageBeans.size() ; i++) {
            if (languageBeans.get(i).getLanguage().equals(language)) {
                languageBeans.get(i).setCheck(true);
            }
        }
        // Created after the flags are set so the first draw already shows the check mark.
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);

    }

    /**
     * Public with a View parameter so a layout can bind it as a click handler; it only closes the
     * screen.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Adapter over languageBeans; getView derives both the label and the status icon from the bean
     * at the given position.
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
            // The position doubles as the id because the list never changes after onCreate.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // fresh views and a listener bound to its own final position.
            convertView = LayoutInflater.from(LanguageActivity.this).inflate(R.layout.item_language,null);

            RelativeLayout relativeLayout = convertView.findViewById(R.id.language_layout);
            TextView nameText = convertView.findViewById(R.id.language_name);
            ImageView imageStatus = convertView.findViewById(R.id.language_status);

            // The whole row is the click target, not just the text or icon.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already checked row does nothing. Any other row passes its code
                    // and localized display name to the confirmation dialog.
                    if (!languageBeans.get(position).isCheck()) {
                        if (languageBeans.get(position).getLanguage().equals("en")) {
                            changeNoticeDialog("en",getString(R.string.app_language_english));
                        } else if (languageBeans.get(position).getLanguage().equals("fr")) {
                            changeNoticeDialog("fr",getString(R.string.app_language_french));
                        } else if (languageBeans.get(position).getLanguage().equals("it")) {
                            changeNoticeDialog("it",getString(R.string.app_language_italian));
                        } else if (languageBeans.get(position).getLanguage().equals("da")) {
                            changeNoticeDialog("da",getString(R.string.app_language_danish));
                        } else if (languageBeans.get(position).getLanguage().equals("ru")) {
                            changeNoticeDialog("ru",getString(R.string.app_language_russian));
                        } else if (languageBeans.get(position).getLanguage().equals("ja")) {
                            changeNoticeDialog("ja",getString(R.string.app_language_japanese));
                        } else if (languageBeans.get(position).getLanguage().equals("es")) {
                            changeNoticeDialog("es",getString(R.string.app_language_spanish));
                        } else if (languageBeans.get(position).getLanguage().equals("de")) {
                            changeNoticeDialog("de",getString(R.string.app_language_german));
                        } else if (languageBeans.get(position).getLanguage().equals("zh")) {
                            changeNoticeDialog("zh",getString(R.string.app_language_chinese));
                        }
                    }
                }
            });

            // Names come from string resources, so they appear in the app's current language
            // rather than in each language's own spelling.
            if (languageBeans.get(position).getLanguage().equals("en")) {
                nameText.setText(getString(R.string.app_language_english));
            } else if (languageBeans.get(position).getLanguage().equals("fr")) {
                nameText.setText(getString(R.string.app_language_french));
            } else if (languageBeans.get(position).getLanguage().equals("it")) {
                nameText.setText(getString(R.string.app_language_italian));
            } else if (languageBeans.get(position).getLanguage().equals("da")) {
                nameText.setText(getString(R.string.app_language_danish));
            } else if (languageBeans.get(position).getLanguage().equals("ru")) {
                nameText.setText(getString(R.string.app_language_russian));
            } else if (languageBeans.get(position).getLanguage().equals("ja")) {
                nameText.setText(getString(R.string.app_language_japanese));
            } else if (languageBeans.get(position).getLanguage().equals("es")) {
                nameText.setText(getString(R.string.app_language_spanish));
            } else if (languageBeans.get(position).getLanguage().equals("de")) {
                nameText.setText(getString(R.string.app_language_german));
            } else if (languageBeans.get(position).getLanguage().equals("zh")) {
                nameText.setText(getString(R.string.app_language_chinese));
            }

            // The checked row shows the selected mark; every other row shows an arrow.
            if (languageBeans.get(position).isCheck()) {
                imageStatus.setImageResource(R.mipmap.list_selected);
            } else {
                imageStatus.setImageResource(R.mipmap.right_arrow);
            }

            return convertView;
        }
    }

    /**
     * Builds and shows a bottom confirmation dialog for one language. Only the confirm button
     * changes anything; cancel just closes the dialog.
     */
    private void changeNoticeDialog(final String language, String languageName) {
        final Dialog dialog = new Dialog(LanguageActivity.this,R.style.NormalDialog);
        dialog.setContentView(View.inflate(LanguageActivity.this,R.layout.dialog_language_notice,null));
        Window window = dialog.getWindow();
        // Anchored to the bottom edge with a custom animation, so it slides up like a sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full screen width and only as tall as its content.
        window.setLayout(params.width, params.height);
        dialog.show();
        TextView noticeText = dialog.findViewById(R.id.tv_language_notice);
        // The text is the notice prefix followed by the name and a question mark. For example,
        // prefix plus "Français" plus "?".
        noticeText.setText(getString(R.string.personal_language_notice) + languageName + "?");
        dialog.findViewById(R.id.change_language_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog is not left attached to this activity when the
                // task is cleared.
                dialog.dismiss();

                SharedPreferences sp = getSharedPreferences(getPackageName(),MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("language",language);
                // commit writes synchronously, so the new value is stored before the restart below
                // begins.
                editor.commit();

                // On Android 7.0 and lower, LanguageUtil.changeAppLanguage is also called with the
                // application context. On later versions only the stored preference changes here.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), language);
                }
                // CLEAR_TASK with NEW_TASK removes every activity in the task, including this one,
                // and starts WifiActivity as the only screen, so the UI is rebuilt after the
                // change.
                startActivity(new Intent(LanguageActivity.this,WifiActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        dialog.findViewById(R.id.change_language_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the preference and the check marks untouched.
                dialog.dismiss();
            }
        });
    }
}
