package com.valbenia.smartpro.device.wifi.sousVide.bean;

/**
 * A sous-vide cooking preset, kept as JSON (Gson) in the device's shared preferences.
 * temp is in tenths of a degree Celsius, time in minutes; foodType is one of the
 * SoviderHelper.FOOD_TYPE_* ids. Built-in presets are flagged default and keep their
 * English defaultName, which picks their picture; image is the file name of a user photo.
 */
public class PresetBean {
    private String name;
    private String defaultName;
    private String image;
    private String cookBook;
    private int temp;
    private int time;
    private int foodType;
    private boolean isDefault;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCookBook() {
        return cookBook;
    }

    public void setCookBook(String cookBook) {
        this.cookBook = cookBook;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getFoodType() {
        return foodType;
    }

    public void setFoodType(int foodType) {
        this.foodType = foodType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
