/*
 * Converts between a hex-encoded preset string and a list of SmokerPresetBean food presets.
 * setDefaultPreset builds eleven built-in foods from embedded JSON and appends user-defined slots
 * read from the string. setPresetData and getSmokerPreset take 1-based food and degree indices
 * from the first hex bytes of a slot to select or fetch entries in that list, and getDegreeName
 * reads back the checked degree. Both icon tables hold 12 entries, and FOOD_IMAGES.length-1 (11)
 * is the iconId given to user-defined foods.
 */
package com.valbenia.smartpro.wifi.smoker.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.smoker.bean.SmokerPresetBean;

import java.util.ArrayList;
import java.util.List;

public class PresetHelper {
    /**
     * A slot equal to this 64-character value counts as unset in setDefaultPreset.
     */
    public static final String DEFAULT_MANUAL_NAME="0000000000000000000000000000000000000000000000000000000000000000";
    public static final int[] FOOD_IMAGES = {
            R.drawable.draw_food_beef,
            R.drawable.draw_food_veal,
            R.drawable.draw_food_lambl,
            R.drawable.draw_food_pork,
            R.drawable.draw_food_chicken,
            R.drawable.draw_food_turkey,
            R.drawable.draw_food_fish,
            R.drawable.draw_food_hamburger,
            R.drawable.draw_food_bbq_smoke,
            R.drawable.draw_food_hot_smoke,
            R.drawable.draw_food_cold_smoke,
            R.drawable.draw_food_other
    };

    /**
     * Also 12 entries, matching FOOD_IMAGES in length.
     */
    public static final int[] CHART_IMAGES={
            R.mipmap.icon_bbq_bull,
            R.mipmap.icon_bbq_calf,
            R.mipmap.icon_bbq_mutton,
            R.mipmap.icon_bbq_pig,
            R.mipmap.icon_bbq_chicken,
            R.mipmap.icon_bbq_turkey,
            R.mipmap.icon_bbq_fish,
            R.mipmap.icon_bbq_hamburger,
            R.mipmap.icon_bbq_fume,
            R.mipmap.icon_bbq_fire,
            R.mipmap.icon_bbq_pot,
            R.mipmap.icon_bbq_custom
    };

    /**
     * Yields 255 bytes as hex, a 510-character string, long enough for setDefaultPreset, which
     * reads up to character 432.
     */
    public static String getDefaultPresetValue(){
        StringBuilder valueBuilder = new StringBuilder();
        for(int i=0;i<255;i++){
            valueBuilder.append("00");
        }
        return valueBuilder.toString();
    }
    public static ArrayList<SmokerPresetBean> setDefaultPreset(String valueStr) {
        // Eleven built-in foods with iconId 0 to 10; only the first has foodCheck true, and each
        // food's first degree has degreeCheck true.
        String defaultDataStr = "[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";
        Gson gson = new Gson();
        ArrayList<SmokerPresetBean> arrayList = (ArrayList<SmokerPresetBean>) gson.fromJson(defaultDataStr, new TypeToken<List<SmokerPresetBean>>() {
        }.getType());
        //每个自定义标签占用64个十六进制字符。
        //从后往前添加定义过的标签，都插在同一位置，所以最后添加的会排在第一个
        int addIndex=arrayList.size();
        // Starts false and is never reset: scanning from slot 6 down, trailing unset slots are
        // skipped, but once a set slot is found every lower slot is added too, even an unset one.
        boolean isNameValid=false;
        for(int i=6;i>0;i--){
            // Slot i spans characters 48+64*(i-1) to 48+64*i, so slot 1 is 48..112 and slot 6 is
            // 368..432; a valueStr shorter than 432 makes substring throw
            // StringIndexOutOfBoundsException.
            String manualBBQ = valueStr.substring(48+64*(i-1),48+64*i);
            if(!manualBBQ.equals(DEFAULT_MANUAL_NAME)){
                isNameValid=true;
            }
            if(isNameValid){
                // User-defined foods get iconId 11, the value getSmokerPreset checks before
                // decoding the name.
                SmokerPresetBean smokerPresetBean = SmokerPresetBean.create(manualBBQ, PresetHelper.FOOD_IMAGES.length-1);
                // Example: slot 5 set and slot 6 unset inserts slots 5, 4, 3, 2, 1 at index 11 in
                // turn, leaving them in order 1 to 5 after the built-ins.
                arrayList.add(addIndex,smokerPresetBean);
            }

        }
        return arrayList;
    }

    public static void setPresetData(ArrayList<SmokerPresetBean> presetBeans, String childBBQStr, int iconValue) {
        // The string starts with three hex bytes: 1-based food index, 1-based degree index, and a
        // custom flag; e.g. "030201" gives food 2 (Lamb in the defaults), degree 1, custom true.
        int meat = Integer.valueOf(childBBQStr.substring(0,2), 16);
        int degree = Integer.valueOf(childBBQStr.substring(2,4), 16);
        int ownFood = Integer.valueOf(childBBQStr.substring(4,6), 16);


        boolean isCustom=false;
        if(ownFood!=0){
            isCustom=true;
        }

        meat--;
        degree--;
        System.out.println("foodPos ==> " + meat);
        System.out.println("degreePos ==> " + degree);
        System.out.println("isCustom ==> " + isCustom);
        // An out-of-range food index, including 00 in the string, returns with the list untouched.
        if (meat < 0 || meat >= presetBeans.size()) {
            return;
        }
        // Exactly one food and one of its degrees end up checked, replacing any earlier selection.
        for (SmokerPresetBean presetBean : presetBeans) {
            presetBean.setFoodCheck(false);
        }
        presetBeans.get(meat).setFoodCheck(true);
        List<SmokerPresetBean.DegreeBean> degreeBeans = presetBeans.get(meat).getDegreeBeans();
        for (SmokerPresetBean.DegreeBean degreeBean : degreeBeans) {
            degreeBean.setDegreeCheck(false);
        }
        if (degree >= 0 && degree < degreeBeans.size()) {
            degreeBeans.get(degree).setDegreeCheck(true);
            degreeBeans.get(degree).setCustom(isCustom);
        } else {
            // An out-of-range degree falls back to the first degree for the check and custom flag,
            // but the check below then returns before any temperature is written.
            degreeBeans.get(0).setDegreeCheck(true);
            degreeBeans.get(0).setCustom(isCustom);
        }
        if (presetBeans.size() > meat && presetBeans.get(meat).getDegreeBeans().size() > degree) {
            if (degree < 0) {
                return;
            }
            //666 表示不修改温度
            if(666!=iconValue) {
                // Only tempH is written; tempL keeps its value.
                presetBeans.get(meat).getDegreeBeans().get(degree).setTempH(iconValue);
            }
        } else {
            return;
        }
    }

    public static SmokerPresetBean getSmokerPreset(ArrayList<SmokerPresetBean> presetBeans, String manualBBQ) {
        // Reads the same 1-based food and degree bytes as setPresetData, and returns null when the
        // food index is out of range.
        int meatIndex = Integer.valueOf(manualBBQ.substring(0,2), 16);
        int degreeIndex = Integer.valueOf(manualBBQ.substring(2,4), 16);
        meatIndex--;
        degreeIndex--;
        if (meatIndex < 0 || meatIndex >= presetBeans.size()) {
            return null;
        }
        SmokerPresetBean smokerPresetBean = presetBeans.get(meatIndex);
        // For a user-defined food the stored name is decoded and cut at the first "#^#", and the
        // shortened name is written back into the bean held by presetBeans.
        if(smokerPresetBean.getIconId()==PresetHelper.FOOD_IMAGES.length-1){
            String foodName = smokerPresetBean.getFoodName();
            String[] s = StringUtils.decode(foodName).split("#\\^#");
            foodName = s[0];
            smokerPresetBean.setFoodName(foodName);
        }
        // Marks the degree checked without unchecking the others; an out-of-range degree leaves
        // all checks as they were.
        if (degreeIndex >= 0 && smokerPresetBean.getDegreeBeans().size() > degreeIndex) {
            smokerPresetBean.getDegreeBeans().get(degreeIndex).setDegreeCheck(true);
        }
        return smokerPresetBean;
    }

    /**
     * Returns the name of the first checked degree in list order, or null when none is checked.
     */
    public static String getDegreeName(SmokerPresetBean smokerPresetBean) {
        List<SmokerPresetBean.DegreeBean> degreeBeans = smokerPresetBean.getDegreeBeans();
        for (SmokerPresetBean.DegreeBean degreeBean : degreeBeans) {
            if (degreeBean.isDegreeCheck()) {
                return degreeBean.getDegreeName();
            }
        }
        return null;
    }
}
