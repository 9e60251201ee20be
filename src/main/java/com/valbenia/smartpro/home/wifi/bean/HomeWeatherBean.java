package com.valbenia.smartpro.home.wifi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Current weather at a point, as the weather service answers it (Gson names follow its JSON).
 * Temperatures are in Kelvin, sunrise and sunset in epoch seconds. Serializable, so it can be
 * passed to WeatherActivity in an intent.
 */
public class HomeWeatherBean implements Serializable {

    private MainBean main;
    private WindBean wind;
    private SysBean sys;
    private List<WeatherBean> weather;

    public MainBean getMain() {
        return main;
    }

    public WindBean getWind() {
        return wind;
    }

    public SysBean getSys() {
        return sys;
    }

    public List<WeatherBean> getWeather() {
        return weather;
    }

    public static class MainBean implements Serializable {
        private double temp;
        private int humidity;

        public double getTemp() {
            return temp;
        }

        public int getHumidity() {
            return humidity;
        }
    }

    public static class WindBean implements Serializable {
        private double speed;

        public double getSpeed() {
            return speed;
        }
    }

    public static class SysBean implements Serializable {
        private long sunrise;
        private long sunset;

        public long getSunrise() {
            return sunrise;
        }

        public long getSunset() {
            return sunset;
        }
    }

    public static class WeatherBean implements Serializable {
        private String description;
        private String icon;

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }
    }
}
