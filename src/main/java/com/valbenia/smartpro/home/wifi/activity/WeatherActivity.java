/*
 * Shows the weather details carried by a HomeWeatherBean in the "weatherBean" extra. onCreate
 * binds the views, fills the icon map, then fills in the data; the map must be filled before
 * initData looks up the icon for the current condition code. Temperature is converted into the
 * unit set in the Tuya user profile, sunrise and sunset are formatted as hours and minutes, and
 * wind speed and humidity are shown as plain numbers.
 */
package com.valbenia.smartpro.home.wifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.home.wifi.bean.HomeWeatherBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class WeatherActivity extends BaseActivity {

    private ImageView weatherImage;
    private TextView weatherText;
    private TextView tempText;
    private TextView windText;
    private TextView humidityText;
    private TextView sunriseText;
    private TextView sunsetText;

    private HomeWeatherBean bean;

    /**
     * Maps a weather icon code from the bean to a drawable resource id; codes come in day and
     * night pairs, and some pairs share a single image.
     */
    private HashMap<String, Integer> weatherIcons = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        initViews();
        initWeaherIcons();
        initData();
    }

    private void initViews() {
        weatherImage=(ImageView)findViewById(R.id.iv_weather_icon);
        weatherText=(TextView)findViewById(R.id.tv_weather_content);
        tempText=(TextView)findViewById(R.id.tv_outdoor_temp);
        windText=(TextView)findViewById(R.id.tv_outdoor_wind);
        humidityText=(TextView)findViewById(R.id.tv_outdoor_humidity);
        sunriseText=(TextView)findViewById(R.id.tv_weather_sunrise);
        sunsetText=(TextView)findViewById(R.id.tv_weather_sunset);
    }

    private void initData(){
        bean= (HomeWeatherBean) getIntent().getSerializableExtra("weatherBean");

        // Temperature arrives in Kelvin; shown with one decimal in the user's unit
        if(TuyaHomeSdk.getUserInstance().getUser().getTempUnit()==1) {
            String temp = (bean.getMain().getTemp() - 273.15) + "";
            // The value is truncated, not rounded, by splitting its string form on the dot and
            // keeping only the first fractional digit; a result whose string form is 26.87 is
            // shown as 26.8.
            String[] tmps = temp.split("\\.");
            String decimal = tmps[1].substring(0, 1);
            tempText.setText(tmps[0] + "." + decimal + getString(R.string.personal_temperature_celsius));
        }else {
            // This branch converts with F = (K - 273.15) * 9 / 5 + 32 and then cuts to one decimal
            // in the same way.
            String temp = ((bean.getMain().getTemp() - 273.15) * 9 / 5 + 32) + "";
            String[] tmps = temp.split("\\.");
            String decimal = tmps[1].substring(0, 1);
            tempText.setText(tmps[0] + "." + decimal + getString(R.string.personal_temperature_fahrenheit));
        }

        // Sunrise and sunset are in seconds, so they are multiplied by 1000 to get Date's
        // milliseconds; the long literal keeps the product from overflowing int, since about
        // 1,600,000,000 seconds times 1000 is far past int range. The times use the device's
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        sunriseText.setText(format.format(new Date(bean.getSys().getSunrise() * 1000L)));
        sunsetText.setText(format.format(new Date(bean.getSys().getSunset() * 1000L)));

        // Only the first entry of the weather list is used, both for the description and for the
        // icon code.
        weatherText.setText(bean.getWeather().get(0).getDescription());

        weatherImage.setImageResource(weatherIcons.get(bean.getWeather().get(0).getIcon()));

        // Concatenating with an empty string turns the numbers into text for setText; no unit is
        // appended here.
        windText.setText(bean.getWind().getSpeed() + "");
        humidityText.setText(bean.getMain().getHumidity() + "");
    }

    public void goBack(View view){
        finish();
    }

    private void initWeaherIcons(){
        weatherIcons.put("01d", R.mipmap.icon_weather_sunny);
        weatherIcons.put("01n", R.mipmap.icon_weather_clearly_night);
        weatherIcons.put("02d", R.mipmap.icon_weather_partly_cloudy);
        weatherIcons.put("02n", R.mipmap.icon_weather_partly_cloudy_night);
        weatherIcons.put("03d", R.mipmap.icon_weather_overcast);
        weatherIcons.put("03n", R.mipmap.icon_weather_cloudy_night);
        weatherIcons.put("04d", R.mipmap.icon_weather_overcast);
        weatherIcons.put("04n", R.mipmap.icon_weather_cloudy_night);
        weatherIcons.put("09d", R.mipmap.icon_weather_moderate_rain);
        weatherIcons.put("09n", R.mipmap.icon_weather_moderate_rain);
        weatherIcons.put("10d", R.mipmap.icon_weather_light_rain);
        weatherIcons.put("10n", R.mipmap.icon_weather_light_rain);
        weatherIcons.put("11d", R.mipmap.icon_weather_thunder);
        weatherIcons.put("11n", R.mipmap.icon_weather_thunder);
        weatherIcons.put("13d", R.mipmap.icon_weather_snow);
        weatherIcons.put("13n", R.mipmap.icon_weather_snow);
        weatherIcons.put("50d", R.mipmap.icon_weather_foggy);
        weatherIcons.put("50n", R.mipmap.icon_weather_foggy_night);
    }
}
