/*
 * Picks the starting country position for the splash screen by matching the system locale's region
 * code against the default country list.
 */
package com.valbenia.smartpro.base.model;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.SafeHandler;
import com.valbenia.smartpro.login.utils.BeanCountry;

import java.util.ArrayList;

public class SplashModel extends BaseModel implements ISplashModel {

    public SplashModel(Context context, SafeHandler safeHandler) {
        super(context, safeHandler);
    }

    public int getLocaleRegionPos(ArrayList<BeanCountry> arrayList) {
        // Resources.getSystem() reads the system configuration rather than the app's, so an in-app
        // language override does not change the region found here.
        String country = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
        ArrayList<BeanCountry> defaultCountryData = CommonUtils.getDefaultCountryData();
        // The list passed in is not used; the search runs over a fresh default list, so the index
        // fits only a list in that same order.
        for (int i = 0; i < defaultCountryData.size(); i++) {
            if (defaultCountryData.get(i).getAbbr().equals(country)) {
                return i;
            }
        }
        // When no abbreviation matches, the first country, at position 0, is the fallback.
        return 0;
    }
}
