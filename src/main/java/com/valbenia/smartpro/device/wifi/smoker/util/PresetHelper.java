/*
 * Supplies the smoker's food presets and maps the device's hex response strings onto them.
 * setDefaultPreset builds the list from built-in JSON and then appends custom entries read from a
 * hex preset string. setPresetData and getSmokerPreset decode food and degree indexes from a
 * response and change check flags, names or temperatures directly on the beans in that list.
 * getDegreeName then reads back the degree that is checked. Because the list is shared and edited
 * in place, it should come from setDefaultPreset before responses are applied to it.
 */
package com.valbenia.smartpro.device.wifi.smoker.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerPresetBean;

import java.util.ArrayList;
import java.util.List;

public class PresetHelper {

    /**
     * Indexed by a preset's iconId. The built-in presets use ids 0 to 10, and the last index,
     * FOOD_IMAGES.length - 1 (11), marks a custom preset throughout this class.
     */
    public final static int[] FOOD_IMAGES = new int[]{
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
     * Has the same length and order as FOOD_IMAGES, so one iconId selects both the food image and
     * the matching chart icon.
     */
    public final static int[] CHART_IMAGES = {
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
     * The loop walks the six name slots from last to first. Once it finds a slot that differs from
     * DEFAULT_MANUAL_NAME, it adds that slot and every earlier slot as a custom preset. Each entry
     * is inserted at the same index, so earlier slots push in front and the added entries end up
     * in slot order. For example, if only slot 3 is set, slots 3, 2 and 1 are added, leaving 1, 2,
     * 3 after the built-ins. Unused trailing slots are dropped, but unused slots between set ones
     * are kept. value must reach index NAME_SIZE * 6 + NAME_START_INDEX, or substring throws.
     */
    public static ArrayList<SmokerPresetBean> setDefaultPreset(String value) {
        String presetJson = "[{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"defaultH\":167.0,\"defaultL\":167.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167.0,\"tempL\":167.0}],\"foodCheck\":false,\"foodName\":\"Hamberger\",\"iconId\":7},{\"degreeBeans\":[{\"defaultH\":216.0,\"defaultL\":230.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230.0,\"tempL\":216.0}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"defaultH\":126.0,\"defaultL\":176.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176.0,\"tempL\":126.0}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"defaultH\":68.0,\"defaultL\":86.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86.0,\"tempL\":68.0}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";
        Gson gson = new Gson();
        ArrayList<SmokerPresetBean> mList = gson.fromJson(presetJson, new TypeToken<List<SmokerPresetBean>>() {
        }.getType());


        int beginSub;
        int endSub;
        // Fixed at 11, the number of built-in presets, so custom entries always follow them.
        int beginPos = mList.size();
        boolean beginTemp = false;
        for (int i = 6; i > 0; i--) {
            // Slot i covers the half-open range from NAME_SIZE * (i - 1) to NAME_SIZE * i, both
            // offset by NAME_START_INDEX, so slot 1 starts at NAME_START_INDEX.
            beginSub = SmokerPresetBean.NAME_SIZE * (i - 1) + SmokerPresetBean.NAME_START_INDEX;
            endSub = SmokerPresetBean.NAME_SIZE * i + SmokerPresetBean.NAME_START_INDEX;
            String customPreset = value.substring(beginSub, endSub);
            if (!customPreset.equals(PresetHelper.DEFAULT_MANUAL_NAME)) {
                //只有存在自定义设备，那么默认参数后面的自定义都添加
                beginTemp = true;
            }


            if (beginTemp) {
                // Custom presets get the last image index as their iconId; getSmokerPreset later
                // relies on this to recognise them.
                SmokerPresetBean customPresetBean = SmokerPresetBean.create(customPreset, FOOD_IMAGES.length - 1);
                mList.add(beginPos, customPresetBean);
            }
        }

        return mList;
    }

    /**
     * The first three bytes of response are hex: a 1-based food index, a 1-based degree index and
     * a custom flag. For example, "030201" gives foodPos 2 (Lamb), degreePos 1 (M.Rare) and
     * isCustom true. response must have at least six characters.
     */
    public static void setPresetData(ArrayList<SmokerPresetBean> mList, String response, int cacheTemperature) {
        int foodPos = Integer.valueOf(response.substring(0, 2), 16);
        int degreePos = Integer.valueOf(response.substring(2, 4), 16);
        boolean isCustom = Integer.valueOf(response.substring(4, 6), 16) != 0;
        foodPos--;
        degreePos--;
        System.out.println("foodPos ==> " + foodPos);
        System.out.println("degreePos ==> " + degreePos);
        System.out.println("isCustom ==> " + isCustom);
        // A food byte of 00 means nothing is selected, and the list is left unchanged.
        if (foodPos < 0) {
            return;
        }
        // A food index past the end of the list is ignored without any change.
        if (foodPos < mList.size()) {
            // All food flags are cleared first, so that exactly one food ends up checked.
            for (SmokerPresetBean presetBean : mList) {
                presetBean.setFoodCheck(false);
            }
            mList.get(foodPos).setFoodCheck(true);
            List<SmokerPresetBean.DegreeBean> degreeBeans = mList.get(foodPos).getDegreeBeans();
            for (SmokerPresetBean.DegreeBean degreeBean : degreeBeans) {
                degreeBean.setDegreeCheck(false);
            }
            //更新预设数据，食物和熟度都通过设备已有的数据进行选中，但是温度需要记忆数据
            if (degreePos >= 0 && degreePos < degreeBeans.size()) {
                degreeBeans.get(degreePos).setDegreeCheck(true);
                degreeBeans.get(degreePos).setCustom(isCustom);
            } else {
                degreeBeans.get(0).setDegreeCheck(true);
                degreeBeans.get(0).setCustom(isCustom);
            }
            //可能会导致数组越界，注意
            if (mList.size() > foodPos && mList.get(foodPos).getDegreeBeans().size() > degreePos) {
                // The cached temperature is only stored for a valid degree index, and
                // SMOKER_INVALID_VALUE leaves tempH unchanged.
                if (degreePos < 0) return;
                // When the cache holds SMOKER_INVALID_VALUE, the stored temperature is kept.
                if (SmokerHelper.SMOKER_INVALID_VALUE == cacheTemperature) {
                    return;
                }
                // Only tempH is replaced; tempL and the default values are left as they are.
                mList.get(foodPos).getDegreeBeans().get(degreePos).setTempH(cacheTemperature);
            }
        }
    }

    /**
     * Decodes the food and degree bytes the same way as setPresetData but does not read the custom
     * flag. Returns null when the food byte is 00 or beyond the list. Otherwise it returns the
     * list's own bean, modified in place.
     */
    public static SmokerPresetBean getSmokerPreset(ArrayList<SmokerPresetBean> mList, String response) {
        int foodPos = Integer.valueOf(response.substring(0, 2), 16) - 1;
        int degreePos = Integer.valueOf(response.substring(2, 4), 16) - 1;
        if (foodPos < 0 || foodPos >= mList.size()) {
            return null;
        }
        SmokerPresetBean bean = mList.get(foodPos);
        List<SmokerPresetBean.DegreeBean> degreeBeans = bean.getDegreeBeans();
        // For a custom preset, the name is decoded with StringUtils.decode. Only the part before
        // the first "#^#" is stored back onto the bean.
        if (bean.getIconId() == PresetHelper.FOOD_IMAGES.length - 1) {
            bean.setFoodName(StringUtils.decode(bean.getFoodName()).split("#\\^#")[0]);
        }
        // Unlike setPresetData, an out-of-range degree here leaves the existing check flags
        // untouched.
        if (degreePos >= 0 && degreeBeans.size() > degreePos) {
            for (SmokerPresetBean.DegreeBean degreeBean : degreeBeans) {
                degreeBean.setDegreeCheck(false);
            }
            degreeBeans.get(degreePos).setDegreeCheck(true);
        }
        return bean;
    }


    /**
     * Value of an unused custom-name slot; setDefaultPreset compares each slot with it to decide
     * whether custom entries begin.
     */
    public final static String DEFAULT_MANUAL_NAME = "0000000000000000000000000000000000000000000000000000000000000000";

    /**
     * Returns a 510-character string made of 255 repetitions of "00".
     */
    public static String getDefaultPresetValue() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 255; i++) {
            stringBuilder.append("00");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the name of the first checked degree, or null when no degree is checked.
     */
    public static String getDegreeName(SmokerPresetBean bean) {
        for (SmokerPresetBean.DegreeBean presetDegreeBean : bean.getDegreeBeans()) {
            if (presetDegreeBean.isDegreeCheck()) {
                return presetDegreeBean.getDegreeName();
            }
        }
        return null;
    }

}
