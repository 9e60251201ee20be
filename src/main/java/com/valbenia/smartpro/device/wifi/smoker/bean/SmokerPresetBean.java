/*
 * Describes a food preset, made of a name, an icon id, a checked flag and an ordered list of
 * doneness levels, and builds a default one through the static create factory. It also holds fixed
 * numbers and a separator pair for a text form of presets, with EN_CODE as the literal marker and
 * DE_CODE as its regex-escaped twin. Unlike PresetBean, it has no equals or hashCode override, so
 * presets compare by identity. Its nested DegreeBean is a separate type that has no default pair.
 */
package com.valbenia.smartpro.device.wifi.smoker.bean;

import java.util.ArrayList;
import java.util.List;

public class SmokerPresetBean {
    public static final int NAME_START_INDEX = 48;
    public static final int NAME_SIZE = 64;
    public static final int DEF_SIZE = 11;
    public static final String EN_CODE = "#^#";
    /**
     * Holds the same three characters as EN_CODE with the caret escaped, so String.split or
     * replaceAll given this pattern matches the literal marker instead of reading ^ as an anchor.
     */
    public static final String DE_CODE = "#\\^#";
    private List<DegreeBean> degreeBeans;
    private String foodName;
    private boolean foodCheck;
    private int iconId;

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public List<DegreeBean> getDegreeBeans() {
        return degreeBeans;
    }

    public void setDegreeBeans(List<DegreeBean> degreeBeans) {
        this.degreeBeans = degreeBeans;
    }

    public boolean isFoodCheck() {
        return foodCheck;
    }

    public void setFoodCheck(boolean foodCheck) {
        this.foodCheck = foodCheck;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    /**
     * Returns a new unchecked preset with five levels in the fixed order Rare, M.Rare, Medium,
     * M.Well, Done; each is a range from 38.0 to 258.0, unchecked and not custom. The list is a
     * fresh mutable ArrayList owned by the new preset, so callers may edit it in place.
     */
    public static SmokerPresetBean create(String foodName, int iconId) {
        List<DegreeBean> beans = new ArrayList<>();
        SmokerPresetBean bean = new SmokerPresetBean();
        DegreeBean degreeBean = new DegreeBean();
        bean.setIconId(iconId);
        bean.setFoodCheck(false);
        bean.setFoodName(foodName);
        //第一个 rare
        degreeBean.setDegreeName("Rare");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        beans.add(degreeBean);
        // A fresh DegreeBean is needed before each level; reusing the one just added would put the
        // same object in the list five times and leave every entry named Done.
        degreeBean = new DegreeBean();

        //第2个 m.rare
        degreeBean.setDegreeName("M.Rare");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        beans.add(degreeBean);
        degreeBean = new DegreeBean();

        //第3个 medium
        degreeBean.setDegreeName("Medium");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        beans.add(degreeBean);
        degreeBean = new DegreeBean();

        //第4个 m.well
        degreeBean.setDegreeName("M.Well");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        beans.add(degreeBean);
        degreeBean = new DegreeBean();

        //第5个 Done
        degreeBean.setDegreeName("Done");
        degreeBean.setTempL(38.0);
        degreeBean.setTempH(258.0);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        beans.add(degreeBean);
        bean.setDegreeBeans(beans);
        return bean;
    }

    /**
     * Doneness level used by SmokerPresetBean; it keeps no defaultL/defaultH, so it is not
     * interchangeable with PresetBean.DegreeBean.
     */
    public static class DegreeBean {
        private String degreeName;
        private double tempL;
        private double tempH;
        private boolean degreeCheck;
        private boolean isCustom;
        private boolean isRange;

        public String getDegreeName() {
            return degreeName;
        }

        public void setDegreeName(String degreeName) {
            this.degreeName = degreeName;
        }

        public double getTempL() {
            return tempL;
        }

        public void setTempL(double tempL) {
            this.tempL = tempL;
        }

        public double getTempH() {
            return tempH;
        }

        public void setTempH(double tempH) {
            this.tempH = tempH;
        }

        public boolean isDegreeCheck() {
            return degreeCheck;
        }

        public void setDegreeCheck(boolean degreeCheck) {
            this.degreeCheck = degreeCheck;
        }

        public boolean isCustom() {
            return isCustom;
        }

        public void setCustom(boolean custom) {
            isCustom = custom;
        }

        public boolean isRange() {
            return isRange;
        }

        public void setRange(boolean range) {
            isRange = range;
        }

    }

}
