/*
 * Contract for finding the index of the device's region within a country list.
 */
package com.valbenia.smartpro.base.model;

import com.valbenia.smartpro.login.utils.BeanCountry;

import java.util.ArrayList;

public interface ISplashModel {
    int getLocaleRegionPos(ArrayList<BeanCountry> arrayList);
}
