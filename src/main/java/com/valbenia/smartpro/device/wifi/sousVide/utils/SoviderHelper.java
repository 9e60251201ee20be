/*
 * Holds the fixed sous-vide catalogue: seven food category codes, a localized category list built
 * from them, fourteen built-in presets, and a lookup from a preset's English default name to its
 * picture. Each preset carries both a localized display name and a fixed English default name.
 * getDefaultImage matches only the English names, so the strings set in getDefaultPreset and the
 * strings compared in getDefaultImage must stay identical. Every method is static and builds new
 * objects on each call.
 */
package com.valbenia.smartpro.device.wifi.sousVide.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.sousVide.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.sousVide.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

public class SoviderHelper {

    /**
     * Category codes 1 to 7 are stored in TypeBean.foodType and in each preset's food type, which
     * ties a preset to the category entry with the same code.
     */
    public static final int FOOD_TYPE_BEEF = 1;
    public static final int FOOD_TYPE_POULTRY = 2;
    public static final int FOOD_TYPE_MUTTON = 3;
    public static final int FOOD_TYPE_PORK = 4;
    public static final int FOOD_TYPE_SEAFOOD = 5;
    public static final int FOOD_TYPE_EGG = 6;
    public static final int FOOD_TYPE_VEGETABLES = 7;


    /**
     * Returns a mipmap resource id for a built-in preset, or 0 when the name is null, empty or not
     * one of the fourteen English default names. Matching uses equals, so case and spacing must
     * agree exactly, and localized display names never match: "Salmon" gives the salmon picture,
     * while a translated salmon label gives 0.
     */
    public static int getDefaultImage(String foodName) {
        if (TextUtils.isEmpty(foodName)) {
            return 0;
        }
        if (foodName.equals("Tender Steaks")) {
            return R.mipmap.sous_vide_tender_steaks;
        } else if (foodName.equals("Tender Roasts")) {
            return R.mipmap.sous_vide_tender_roasts;
        } else if (foodName.equals("Tough")) {
            return R.mipmap.sous_vide_tough;
        } else if (foodName.equals("Chicken breasts")) {
            return R.mipmap.sous_vide_chicken_breasts;
        } else if (foodName.equals("Duck breasts")) {
            return R.mipmap.sous_vide_dunk_breasts;
        } else if (foodName.equals("Turkey leg")) {
            return R.mipmap.sous_vide_turkey_leg;
        } else if (foodName.equals("Tender lamb")) {
            return R.mipmap.sous_vide_tender_lamb;
        } else if (foodName.equals("Leg of lamb")) {
            return R.mipmap.sous_vide_leg_of_lamb;
        } else if (foodName.equals("Pork chop")) {
            return R.mipmap.sous_vide_pork_chop;
        } else if (foodName.equals("Pork belly")) {
            return R.mipmap.sous_vide_pork_belly;
        } else if (foodName.equals("Salmon")) {
            return R.mipmap.sous_vide_salmon;
        } else if (foodName.equals("Tuna")) {
            return R.mipmap.sous_vide_tuna;
        } else if (foodName.equals("Ramen egg")) {
            return R.mipmap.sous_vide_ramen_egg;
        } else if (foodName.equals("Ultimate Carrots")) {
            return R.mipmap.sous_vide_ultimate_carrots;
        }
        // Android never uses 0 as a valid resource id, so a result of 0 can be tested to mean
        // there is no picture.
        return 0;
    }



    /**
     * Builds a new list of the seven categories in ascending code order, beef (1) through
     * vegetables (7), with labels read from the given context's string resources, so context must
     * not be null.
     */
    public static List<TypeBean> getTypeBeanList(Context context){
        List<TypeBean> list = new ArrayList<>();

        TypeBean beefBean = new TypeBean();
        beefBean.setTypeName(context.getString(R.string.sous_vide_preset_food_type_beef));
        beefBean.setFoodType(FOOD_TYPE_BEEF);
        list.add(beefBean);

        TypeBean poultryBean = new TypeBean();
        poultryBean.setTypeName(context.getString(R.string.sous_vide_preset_food_type_poultry));
        poultryBean.setFoodType(FOOD_TYPE_POULTRY);
        list.add(poultryBean);

        TypeBean muttonBean = new TypeBean();
        muttonBean.setTypeName(context.getString(R.string.sous_vide_preset_food_type_mutton));
        muttonBean.setFoodType(FOOD_TYPE_MUTTON);
        list.add(muttonBean);

        TypeBean porkBean = new TypeBean();
        porkBean.setTypeName(context.getString(R.string.sous_vide_preset_food_type_pork));
        porkBean.setFoodType(FOOD_TYPE_PORK);
        list.add(porkBean);

        TypeBean seafoodBean = new TypeBean();
        seafoodBean.setTypeName(context.getString(R.string.sous_vide_preset_food_type_seafood));
        seafoodBean.setFoodType(FOOD_TYPE_SEAFOOD);
        list.add(seafoodBean);

        TypeBean eggBean = new TypeBean();
        eggBean.setTypeName(context.getString(R.string.sous_vide_preset_food_type_egg));
        eggBean.setFoodType(FOOD_TYPE_EGG);
        list.add(eggBean);

        TypeBean vegetablesBean = new TypeBean();
        vegetablesBean.setTypeName(context.getString(R.string.sous_vide_preset_food_type_vegetables));
        vegetablesBean.setFoodType(FOOD_TYPE_VEGETABLES);
        list.add(vegetablesBean);


        return list;
    }

    /**
     * Builds a new list of the fourteen built-in presets, each flagged as default and ordered by
     * category from vegetables (7) down to beef (1). Each preset gets a localized name from
     * resources and a fixed English default name, which getDefaultImage uses as its key.
     */
    public static List<PresetBean> getDefaultPreset(Context context) {
        List<PresetBean> list = new ArrayList<>();

        PresetBean bean17 = new PresetBean();
        bean17.setDefault(true);
        // If this is read the way SetTempCPopWindow reads its value, 850 gives degree index 850 /
        // 10 - 20 = 65, shown as 85, with tenth digit 0.
        bean17.setTemp(850);
        bean17.setTime(120);
        bean17.setName(context.getString(R.string.sous_vide_preset_food_ultimate_carrots));
        // This must equal the string tested in getDefaultImage, or the preset gets no picture.
        bean17.setDefaultName("Ultimate Carrots");
        bean17.setFoodType(FOOD_TYPE_VEGETABLES);
        list.add(bean17);


        PresetBean bean16 = new PresetBean();
        bean16.setDefault(true);
        bean16.setTemp(900);
        bean16.setTime(8);
        bean16.setName(context.getString(R.string.sous_vide_preset_food_ramen_egg));
        bean16.setDefaultName("Ramen egg");
        bean16.setFoodType(FOOD_TYPE_EGG);
        list.add(bean16);

        PresetBean bean14 = new PresetBean();
        bean14.setDefault(true);
        bean14.setTemp(450);
        bean14.setTime(90);
        bean14.setName(context.getString(R.string.sous_vide_preset_food_tuna));
        bean14.setDefaultName("Tuna");
        bean14.setFoodType(FOOD_TYPE_SEAFOOD);
        list.add(bean14);

        PresetBean bean13 = new PresetBean();
        bean13.setDefault(true);
        bean13.setTemp(500);
        bean13.setTime(40);
        bean13.setName(context.getString(R.string.sous_vide_preset_food_salmon));
        bean13.setDefaultName("Salmon");
        bean13.setFoodType(FOOD_TYPE_SEAFOOD);
        list.add(bean13);

        PresetBean bean12 = new PresetBean();
        bean12.setDefault(true);
        bean12.setTemp(600);
        bean12.setTime(60);
        bean12.setName(context.getString(R.string.sous_vide_preset_food_pork_chop));
        bean12.setDefaultName("Pork chop");
        bean12.setFoodType(FOOD_TYPE_PORK);
        list.add(bean12);

        PresetBean bean11 = new PresetBean();
        bean11.setDefault(true);
        bean11.setTemp(680);
        // This is the largest time in the list; splitting it by 60, as SetTimePopWindow does,
        // gives 24 hours and 0 minutes.
        bean11.setTime(1440);
        bean11.setName(context.getString(R.string.sous_vide_preset_food_pork_belly));
        bean11.setDefaultName("Pork belly");
        bean11.setFoodType(FOOD_TYPE_PORK);
        list.add(bean11);

        PresetBean bean10 = new PresetBean();
        bean10.setDefault(true);
        bean10.setTemp(650);
        bean10.setTime(60);
        bean10.setName(context.getString(R.string.sous_vide_preset_food_tender_lamb));
        bean10.setDefaultName("Tender lamb");
        bean10.setFoodType(FOOD_TYPE_MUTTON);
        list.add(bean10);

        PresetBean bean9 = new PresetBean();
        bean9.setDefault(true);
        bean9.setTemp(600);
        bean9.setTime(1440);
        bean9.setName(context.getString(R.string.sous_vide_preset_food_leg_of_lamb));
        bean9.setDefaultName("Leg of lamb");
        bean9.setFoodType(FOOD_TYPE_MUTTON);
        list.add(bean9);

        PresetBean bean8 = new PresetBean();
        bean8.setDefault(true);
        bean8.setTemp(650);
        bean8.setTime(1440);
        bean8.setName(context.getString(R.string.sous_vide_preset_food_turkey_leg));
        bean8.setDefaultName("Turkey leg");
        bean8.setFoodType(FOOD_TYPE_POULTRY);
        list.add(bean8);

        PresetBean bean7 = new PresetBean();
        bean7.setDefault(true);
        bean7.setTemp(650);
        bean7.setTime(90);
        bean7.setName(context.getString(R.string.sous_vide_preset_food_duck_beasts));
        bean7.setDefaultName("Duck breasts");
        bean7.setFoodType(FOOD_TYPE_POULTRY);
        list.add(bean7);

        PresetBean bean6 = new PresetBean();
        bean6.setDefault(true);
        bean6.setTemp(650);
        bean6.setTime(90);
        bean6.setName(context.getString(R.string.sous_vide_preset_food_chicken_breasts));
        bean6.setDefaultName("Chicken breasts");
        bean6.setFoodType(FOOD_TYPE_POULTRY);
        list.add(bean6);

        PresetBean bean = new PresetBean();
        bean.setDefault(true);
        bean.setTemp(620);
        bean.setTime(1440);
        bean.setName(context.getString(R.string.sous_vide_preset_food_tough));
        bean.setDefaultName("Tough");
        bean.setFoodType(FOOD_TYPE_BEEF);
        list.add(bean);


        PresetBean bean2 = new PresetBean();
        bean2.setDefault(true);
        bean2.setTemp(620);
        bean2.setTime(330);
        bean2.setName(context.getString(R.string.sous_vide_preset_food_tender_roasts));
        bean2.setDefaultName("Tender Roasts");
        bean2.setFoodType(FOOD_TYPE_BEEF);
        list.add(bean2);

        PresetBean bean3 = new PresetBean();
        bean3.setDefault(true);
        bean3.setTemp(550);
        bean3.setTime(45);
        bean3.setName(context.getString(R.string.sous_vide_preset_food_tender_steaks));
        bean3.setDefaultName("Tender Steaks");
        bean3.setFoodType(FOOD_TYPE_BEEF);
        list.add(bean3);

        return list;
    }
}
