/*
 * Models a food preset: a name, an icon id, a checked flag and a list of DegreeBean entries. Each
 * entry is a named temperature pair with working low and high values, separate default values, and
 * selected, custom and range flags. Neither class has logic. Fields hold whatever the setters are
 * given, and the list stays null until setDegreeBeans is called.
 */
package com.valbenia.smartpro.device.ble.bbq.bean;

import java.util.List;

public class PresetBean {
    /**
     * Null until set. The setter stores the caller's list reference, so later changes to that list
     * show up here.
     */
    private List<DegreeBean> degreeBeans;
    private String foodName;
    /**
     * A plain per-preset flag. No code here keeps only one preset checked.
     */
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
     * Static nested class, so entries can be created without a PresetBean instance.
     */
    public static class DegreeBean{
        private String degreeName;
        /**
         * tempL and tempH are doubles, which allows fractional temperatures.
         */
        private double tempL;           //L
        private double tempH;           //H
        /**
         * Set per entry. Nothing here stops several entries in one preset from being checked at
         * once.
         */
        private boolean degreeCheck;     //是否选中
        private boolean isCustom;        //是否自定义
        /**
         * Only stored. Nothing here requires tempL to be at or below tempH, and nothing ignores
         * tempL when the flag is false.
         */
        private boolean isRange;         //是否范围
        /**
         * Kept apart from tempL and tempH so the working values can change without losing the
         * defaults. No code here copies one pair into the other.
         */
        private double defaultL;         // 默认值 L
        private double defaultH;         // 默认值 H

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

        public double getDefaultL() {
            return defaultL;
        }

        public void setDefaultL(double defaultL) {
            this.defaultL = defaultL;
        }

        public double getDefaultH() {
            return defaultH;
        }

        public void setDefaultH(double defaultH) {
            this.defaultH = defaultH;
        }
    }
}
