/*
 * Shows the Bluetooth-mode personal page with three rows and routes all their taps through one
 * onClick. initViews binds the rows and registers the fragment itself as their click listener.
 * onClick picks the action by view id: the about and language rows open their activities, and the
 * shop row hands a web address to whichever app handles a view intent.
 */
package com.valbenia.smartpro.home.ble.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.personal.setting.activity.AboutActivity;
import com.valbenia.smartpro.personal.setting.activity.BleLanguageActivity;

public class BlueToothPersonFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound once in initViews, where each row gets this fragment as its click listener.
     */
    private RelativeLayout shop_layout, about_layout, language_layout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blue_tooth_person, container, false);
        initViews(view);
        return view;
    }

    /**
     * view control
     *
     * @param view view
     */
    private void initViews(View view) {
        shop_layout = view.findViewById(R.id.person_shop);
        about_layout = view.findViewById(R.id.person_about);
        language_layout = view.findViewById(R.id.person_language);
        shop_layout.setOnClickListener(this);
        about_layout.setOnClickListener(this);
        language_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id matching none of the three rows does nothing.
        int id = v.getId();
        if (id == R.id.person_about) {
            //About
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (id == R.id.person_language) {
            //language
            startActivity(new Intent(getActivity(), BleLanguageActivity.class));
        } else if (id == R.id.person_shop) {
            //Shop
            Intent intent = new Intent();
            // Opens the shop page through an implicit view intent.
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://store.example"));
            // startActivity throws ActivityNotFoundException when no installed app accepts the
            // view intent; catching it keeps the tap from crashing the app.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No app can open the link; the tap does nothing.
            }
        }
    }

}
