/*
 * Sets up the lookup data that WifiActivity keeps in static maps: scene display settings and
 * weather icons. initMap builds one settings map for each of four keys, "107" to "110", each with
 * zoom 100, min 0 and max 1000. It files that nested map under a single key in
 * WifiActivity.getSceneMap(), then calls initWeatherIcons. That method links each weather code to
 * a mipmap drawable id, with a "d" code for day and an "n" code for night. Every write is a put,
 * so calling initMap again replaces the same keys instead of adding new ones.
 */
package com.valbenia.smartpro.base.utils;

import android.content.Context;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;

import java.util.HashMap;
import java.util.Map;

public class InitParamsUtils {
    //Initialize some default scene data for scene display
    public static void initMap(Context context){
        // Outer map: each key maps to its own settings map of zoom, min and max.
        Map<String,Map<String, Object>> map = new HashMap<>();
        // Each key gets a separate HashMap, so changing one entry's values later leaves the others
        // alone.
        Map<String,Object> map1 = new HashMap<>();
        map1.put("zoom",100);
        map1.put("min",0);
        map1.put("max",1000);
        map.put("107",map1);
        Map<String,Object> map2 = new HashMap<>();
        map2.put("zoom",100);
        map2.put("min",0);
        map2.put("max",1000);
        map.put("108",map2);
        Map<String,Object> map3 = new HashMap<>();
        map3.put("zoom",100);
        map3.put("min",0);
        map3.put("max",1000);
        map.put("109",map3);
        Map<String,Object> map4 = new HashMap<>();
        map4.put("zoom",100);
        map4.put("min",0);
        map4.put("max",1000);
        map.put("110",map4);
        // The whole four-entry map goes in under one key; a later put with this key replaces it.
        WifiActivity.getSceneMap().put("x6oarivkdgru1upf",map);
        //Weather Icon data
        initWeatherIcons();
    }

    /**
     * Initialization weather icon map root interface data
     */
    private static void initWeatherIcons() {
        //Sunny day
        WifiActivity.getWeatherIcons().put("01d", R.mipmap.icon_weather_sunny);
        //Clear at night
        WifiActivity.getWeatherIcons().put("01n",R.mipmap.icon_weather_clearly_night);
        //Partly cloudy
        WifiActivity.getWeatherIcons().put("02d",R.mipmap.icon_weather_partly_cloudy);
        //Partly cloudy at night
        WifiActivity.getWeatherIcons().put("02n",R.mipmap.icon_weather_partly_cloudy_night);
        //Overcast
        WifiActivity.getWeatherIcons().put("03d",R.mipmap.icon_weather_overcast);
        //Cloudy at Night
        WifiActivity.getWeatherIcons().put("03n",R.mipmap.icon_weather_cloudy_night);
        // Code 04 reuses the code 03 icons: overcast by day, cloudy at night.
        WifiActivity.getWeatherIcons().put("04d",R.mipmap.icon_weather_overcast);
        WifiActivity.getWeatherIcons().put("04n",R.mipmap.icon_weather_cloudy_night);
        // Code 09 has no night icon, so both suffixes point to the same moderate-rain drawable.
        WifiActivity.getWeatherIcons().put("09d",R.mipmap.icon_weather_moderate_rain);
        WifiActivity.getWeatherIcons().put("09n",R.mipmap.icon_weather_moderate_rain);
        //light rain
        WifiActivity.getWeatherIcons().put("10d",R.mipmap.icon_weather_light_rain);
        // As with 09, the night code reuses the day icon; 11 and 13 below do the same.
        WifiActivity.getWeatherIcons().put("10n",R.mipmap.icon_weather_light_rain);
        //thunder
        WifiActivity.getWeatherIcons().put("11d",R.mipmap.icon_weather_thunder);
        WifiActivity.getWeatherIcons().put("11n",R.mipmap.icon_weather_thunder);
        //snow
        WifiActivity.getWeatherIcons().put("13d",R.mipmap.icon_weather_snow);
        WifiActivity.getWeatherIcons().put("13n",R.mipmap.icon_weather_snow);
        //fog
        WifiActivity.getWeatherIcons().put("50d",R.mipmap.icon_weather_foggy);
        // Code 50 is one of the few codes with a separate night drawable.
        WifiActivity.getWeatherIcons().put("50n",R.mipmap.icon_weather_foggy_night);
    }
}
