/*
 * Holds one food preset: a name, an icon id, a checked flag and a list of doneness levels. Each
 * level is a nested DegreeBean with a tempL/tempH pair, a second defaultL/defaultH pair and flags
 * for checked, custom and range. A preset's identity rests on its icon id alone, so hash-based
 * collections and List.contains treat two presets with the same icon as one, whatever their
 * content.
 */
package com.valbenia.smartpro.device.wifi.smoker.bean;

import java.util.List;

public class PresetBean {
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

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up in this
     * preset; it is null until setDegreeBeans is called.
     */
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
     * Two presets are equal when their icon ids match, even if their names, checks or degree lists
     * differ. Any other object, null included, falls through to Object's identity test and so is
     * never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof PresetBean){
            PresetBean bean = (PresetBean) obj;
            return this.iconId == bean.iconId;
        }
        return super.equals(obj);
    }

    /**
     * Returns the icon id so that hashCode agrees with equals; for example, every preset with icon
     * 7 hashes to 7.
     */
    @Override
    public int hashCode() {
        return iconId;
    }

    /**
     * Doneness level inside a preset; it has no equals override, so two levels with equal fields
     * still compare by identity.
     */
    public static class DegreeBean {
        private String degreeName;
        private double tempL;
        private double tempH;
        private boolean degreeCheck;
        private boolean isCustom;
        private boolean isRange;
        private double defaultL;
        private double defaultH;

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
