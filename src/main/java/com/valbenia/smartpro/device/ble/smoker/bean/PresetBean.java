/*
 * Models a food preset: a name and icon id plus a list of doneness levels, each with low and high
 * temperatures, defaults and selection flags. Presets compare and hash by icon id alone, so the
 * icon id is their identity in lists and sets, while every other field is plain mutable state set
 * through the accessors.
 */
package com.valbenia.smartpro.device.ble.smoker.bean;

import java.util.List;

public class PresetBean {
    private String foodName;
    private List<DegreeBean> degreeBeans;
    private boolean foodCheck;
    /**
     * Sole key for equals and hashCode; changing it while the preset sits in a HashSet or is a
     * HashMap key leaves it filed under its old hash.
     */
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

    @Override
    public boolean equals(Object obj) {
        // Null, or any object that is not a preset, falls back to Object.equals, which compares
        // references and so returns false here.
        if(obj == null || !(obj instanceof PresetBean))
            return super.equals(obj);
        PresetBean o1 = (PresetBean)obj;
        // Only icon ids are compared: two presets with icon id 3 are equal even when their names
        // or degree lists differ.
        return iconId == o1.iconId;
    }

    @Override
    public int hashCode() {
        // Returning the icon id keeps hashCode consistent with equals.
        return iconId;
    }

    public static class DegreeBean {
        private String degreeName;
        /**
         * The current bounds are doubles stored apart from defaultL and defaultH, so writing them
         * leaves the defaults unchanged.
         */
        private double tempL;
        private double tempH;
        private boolean degreeCheck;
        //isRange->range/single  defaultL->default lowTemp defaultH->default highTemp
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
