/*
 * Holds one food preset: its name, icon index, whether it is the chosen food, and a list of
 * doneness levels. Each level has a current low/high target, its default pair, and flags for
 * selection, custom edits and range mode. The field names match the keys in BBQHelper.defaultJson,
 * so that text maps onto these beans field by field.
 */
package com.valbenia.smartpro.device.wifi.bbq.bean;

import java.util.List;

public class PresetBean {
    private String foodName;
    private List<DegreeBean> degreeBeans;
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

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PresetBean){
            PresetBean presetBean = (PresetBean) o;
            return iconId == presetBean.iconId;
        }
        return super.equals(o);
    }

    public static class DegreeBean {
        private String degreeName;
        private double tempL;
        private double tempH;
        private boolean degreeCheck;
        private boolean isCustom;
        private boolean isRange;
        /**
         * In defaultJson each level starts with tempL/tempH equal to defaultL/defaultH. Single
         * targets use one value for both, such as Pork at 145.0 and 145.0, while range levels
         * differ, such as Hot Smoke from 126.0 to 176.0.
         */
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
