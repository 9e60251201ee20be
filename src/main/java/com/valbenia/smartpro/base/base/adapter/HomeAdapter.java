/*
 * Feeds the home screen's RecyclerView from one mixed list, choosing a row layout by each
 * element's class: a weather bean, a scene bean, a home bean for the room tabs, device wrappers,
 * and the string marker "device_empty". The full bind builds scene pages with their dots, room
 * tabs, device rows and the empty row. The weather row is filled only by the payload bind with
 * "Weather_Refresh", and "Device_Refresh" redraws a device row's name, status and temperature in
 * place. Row taps go to the HomeClickListener given at construction. Two bit-mask helpers pick
 * which sensor channel a device row shows, and the chosen channel is written back into the device
 * wrapper so later binds start from it.
 */
package com.valbenia.smartpro.base.base.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.bean.HomeSceneBean;
import com.valbenia.smartpro.base.base.bean.HomeWeatherBean;
import com.valbenia.smartpro.base.base.bean.ScenePagerBean;
import com.valbenia.smartpro.base.base.bean.WifiDeviceBean;
import com.valbenia.smartpro.base.home.activity.WeatherActivity;
import com.valbenia.smartpro.base.home.view.TabView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 主页adapter
 */
public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Host fragment. It supplies the activity for inflating views and starting activities, string
     * resources, and the Glide lifecycle, and isAdded is checked before some resource lookups.
     */
    private Fragment context;
    /**
     * The caller's list, held by reference, so getItemCount and every bind read whatever the
     * caller has put in it; adapter positions index straight into it.
     */
    private List<Object> list;
    private LayoutInflater inflater;
    private HomeClickListener listener;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from one another.
     */
    private static final int TYPE_WEATHER = 0;
    private static final int TYPE_SCENE = 1;
    private static final int TYPE_TAB = 2;
    private static final int TYPE_DEVICE = 3;
    private static final int TYPE_EMPTY = 4;

    /**
     * Maps the weather bean's icon code to a drawable id. It is filled with eighteen codes in the
     * constructor, and the weather payload bind looks up the code it receives here.
     */
    private HashMap<String, Integer> weatherIcons = new HashMap<>();

    /**
     * Index of the scene page whose dot is drawn as selected, shared by all scene binds. Each
     * scene bind resets it to the pager's current item, and the page listener moves it so the
     * previous dot can be cleared.
     */
    private int oldPosition = 0;


    /**
     * Keeps the list and listener and builds the inflater from the fragment's activity, so the
     * fragment should be attached when the adapter is made. It then fills the icon table, where
     * each base code has a d and an n variant and several codes share one drawable.
     */
    public HomeAdapter(Fragment context, List<Object> list, HomeClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(context.getActivity());
        weatherIcons.put("01d",R.mipmap.icon_weather_sunny);
        weatherIcons.put("01n",R.mipmap.icon_weather_clearly_night);
        weatherIcons.put("02d",R.mipmap.icon_weather_partly_cloudy);
        weatherIcons.put("02n",R.mipmap.icon_weather_partly_cloudy_night);
        weatherIcons.put("03d",R.mipmap.icon_weather_overcast);
        weatherIcons.put("03n",R.mipmap.icon_weather_cloudy_night);
        weatherIcons.put("04d",R.mipmap.icon_weather_overcast);
        weatherIcons.put("04n",R.mipmap.icon_weather_cloudy_night);
        weatherIcons.put("09d",R.mipmap.icon_weather_moderate_rain);
        weatherIcons.put("09n",R.mipmap.icon_weather_moderate_rain);
        weatherIcons.put("10d",R.mipmap.icon_weather_light_rain);
        weatherIcons.put("10n",R.mipmap.icon_weather_light_rain);
        weatherIcons.put("11d",R.mipmap.icon_weather_thunder);
        weatherIcons.put("11n",R.mipmap.icon_weather_thunder);
        weatherIcons.put("13d",R.mipmap.icon_weather_snow);
        weatherIcons.put("13n",R.mipmap.icon_weather_snow);
        weatherIcons.put("50d",R.mipmap.icon_weather_foggy);
        weatherIcons.put("50n",R.mipmap.icon_weather_foggy_night);
    }


    /**
     * Picks the row type from the element's class, with the plain string "device_empty" marking
     * the empty-devices row. Anything else, including null, falls back to the weather type and so
     * gets a weather row.
     */
    @Override
    public int getItemViewType(int position) {
        if(list.get(position) instanceof HomeWeatherBean){
            return TYPE_WEATHER;
        }else if(list.get(position) instanceof HomeSceneBean){
            return TYPE_SCENE;
        }else if(list.get(position) instanceof HomeBean){
            return TYPE_TAB;
        }else if(list.get(position) instanceof WifiDeviceBean){
            return TYPE_DEVICE;
        }else if("device_empty".equals(list.get(position))){
           return TYPE_EMPTY;
        }
        return TYPE_WEATHER;
    }

    /**
     * Inflates one layout per view type without attaching it to the parent, as RecyclerView
     * requires. The final null is not reached, because getItemViewType returns only the five
     * constants handled here.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==TYPE_WEATHER){
            return new HomeAdapter.WeatherHolder(inflater.inflate(R.layout.item_home_weather,parent,false));
        }else if(viewType==TYPE_SCENE){
            return new HomeAdapter.SceneHolder(inflater.inflate(R.layout.item_home_scene,parent,false));
        }else if(viewType==TYPE_TAB){
            return new HomeAdapter.TabHolder(inflater.inflate(R.layout.item_home_device,parent,false));
        }else if(viewType==TYPE_DEVICE){
            return new HomeAdapter.DeviceHolder(inflater.inflate(R.layout.item_device_list,parent,false));
        }else if(viewType==TYPE_EMPTY){
            return new HomeAdapter.EmptyHolder(inflater.inflate(R.layout.item_device_empty_list,parent,false));
        }
        return null;
    }

    /**
     * Full bind, used on first display and whenever no payload is given. Weather rows match none
     * of the branches, so their content is set only by the payload bind. Scene, tab, device and
     * empty rows are rebuilt here from their list element.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof SceneHolder){
            HomeSceneBean sceneBean= (HomeSceneBean) list.get(position);
            // The pager is removed and the dot area hidden, but its space kept, when there are no
            // scenes or, below, when none is marked sticky on top.
            if(sceneBean.getSceneBeans()==null||sceneBean.getSceneBeans().size()==0){
                    ((SceneHolder) holder).scenePager.setVisibility(View.GONE);
                    ((SceneHolder) holder).dotsParent.setVisibility(View.INVISIBLE);
            }else{
                List<SceneBean> stickyTopList=new ArrayList<>();
                final List<ScenePagerBean> scenePagerBeans= new ArrayList<>();
               for(int i=0;i<sceneBean.getSceneBeans().size();i++){//筛选置顶的情景bean
                   if(sceneBean.getSceneBeans().get(i).isStickyOnTop()){
                        stickyTopList.add(sceneBean.getSceneBeans().get(i));
                   }
               }
               if(stickyTopList.size()==0){
                   ((SceneHolder) holder).scenePager.setVisibility(View.GONE);
                   ((SceneHolder) holder).dotsParent.setVisibility(View.INVISIBLE);
               }else{
                   scenePagerBeans.clear();
                   // Splits the sticky scenes into pages of three: size counts the full pages and
                   // remnant the leftover. Index i*2+i is 3i, so page i takes scenes 3i to 3i+2.
                   // With 7 sticky scenes, size is 2 and remnant 1, giving pages of scenes 0-2,
                   // 3-5 and 6 alone.
                   int size= stickyTopList.size()/3;
                   int remnant=stickyTopList.size()%3;
                   for(int i=0;i<size;i++){
                       scenePagerBeans.add(new ScenePagerBean(stickyTopList.get(i * 2 + i), stickyTopList.get(i * 2 + i + 1), stickyTopList.get(i * 2 + i + 2)));
                   }
                   // A leftover page fills its empty slots with null. With two leftovers the last
                   // scene comes first, so for 8 scenes the third page holds scenes 7 and 6 in
                   // that order.
                   if(remnant==1){
                       scenePagerBeans.add(new ScenePagerBean(stickyTopList.get(stickyTopList.size()-1), null, null));
                   }else if(remnant==2){
                       scenePagerBeans.add(new ScenePagerBean(stickyTopList.get(stickyTopList.size()-1), stickyTopList.get(stickyTopList.size()-2), null));
                   }
                   // A new pager adapter is built on every bind, so the pages match the current
                   // scene list.
                   ScenePagerAdapter adapter=new ScenePagerAdapter(context.getActivity(),scenePagerBeans);
                   ((SceneHolder) holder).scenePager.setAdapter(adapter);
                   // Records the page the pager is showing, so the first page change clears the
                   // right dot.
                   oldPosition = ((SceneHolder) holder).scenePager.getCurrentItem();
                   ((SceneHolder) holder).scenePager.setVisibility(View.VISIBLE);
                   // A tap on a scene inside a page reports only its scene id, which is forwarded
                   // to the home listener.
                   adapter.setOnItemClickListener(new ScenePagerAdapter.OnItemClickListener() {
                       @Override
                       public void onItemClick(String sceneId) {
                           listener.onItemClickScene(sceneId);
                       }
                   });
                   ((SceneHolder) holder).dotsLayout.removeAllViews();
                   // The dots are cleared first so a reused holder does not collect extra dots,
                   // and they are drawn only when there are at least two pages. The dot for the
                   // current page gets the selected drawable, and each dot's view id is its page
                   // index. Drawables are set only while the fragment is attached; otherwise the
                   // dot has no image.
                   if(scenePagerBeans.size()>1){
                       for (int i = 0; i < scenePagerBeans.size(); i++) {
                           if(scenePagerBeans.size()>1){
                               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                       LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                               // setMargins takes pixels, so dots are spaced 5 px apart regardless
                               // of screen density.
                               params.setMargins(5, 0, 0, 0);
                               ImageView view = new ImageView(context.getActivity());
                               view.setLayoutParams(params);
                               if(i==((SceneHolder) holder).scenePager.getCurrentItem()){
                                   if(context.isAdded())
                                   view.setImageResource(R.drawable.dot_selected);
                               }else{
                                   if(context.isAdded())
                                   view.setImageResource(R.drawable.dot_normal);
                               }
                               view.setId(i);
                               ((SceneHolder) holder).dotsLayout.addView(view);
                           }
                       }
                       ((SceneHolder) holder).dotsParent.setVisibility(View.VISIBLE);
                   }
               }

                ((SceneHolder) holder).scenePager.clearOnPageChangeListeners();
                ((SceneHolder) holder).scenePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    // Listeners were cleared just before this one is added, so a reused holder
                    // does not also run the listener from an earlier bind. The selected dot moves
                    // from oldPosition to the new page, with both indices taken modulo the page
                    // count. The size check skips pagers with zero or one page, where no dots were
                    // drawn.
                    @Override
                    public void onPageSelected(int i) {
                        //更新指示器状态
                        if(scenePagerBeans.size()>1){
                            ((ImageView) (((SceneHolder) holder).dotsLayout.getChildAt(oldPosition % (scenePagerBeans.size())))).setImageResource(R.drawable.dot_normal);
                            ((ImageView) (((SceneHolder) holder).dotsLayout.getChildAt(i % (scenePagerBeans.size())))).setImageResource(R.drawable.dot_selected);
                            oldPosition = i;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

            }

        }else if(holder instanceof TabHolder){
            // Tab labels are an all-devices entry followed by each room's name in the home bean's
            // order, so tab index 0 means all devices and index n means room n-1.
            HomeBean bean= (HomeBean) list.get(position);
            ((TabHolder) holder).tabView.requestLayout();
            ((TabHolder) holder).tabView.invalidate();
            List<String> list=new ArrayList<>();
            for(int i=0;i<bean.getRooms().size()+1;i++){
                if(i==0){
                    // The string resource is read only while the fragment is attached; otherwise a
                    // fixed English label is used.
                    if (context.isAdded()){
                        list.add(context.getString(R.string.normal_all_device));
                    }else {
                        list.add("All Devices");
                    }
                }else{
                    list.add(bean.getRooms().get(i-1).getName());
                }
            }
            ((TabHolder) holder).tabView.initTab(list, R.color.transport);
            ((TabHolder) holder).tabView.setOnItemClickListener(new TabView.OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    listener.onItemClickTab(i);
                }
            });

            ((TabHolder) holder).setImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClickTabSet();
                }
            });

        }
        else if(holder instanceof DeviceHolder){
            // The bottom layout is shown only when this row is the last element of the whole list.
            WifiDeviceBean deviceBean= (WifiDeviceBean) list.get(position);
            if(position==list.size()-1){
                ((DeviceHolder) holder).bottomLayout.setVisibility(View.VISIBLE);
            }else{
                ((DeviceHolder) holder).bottomLayout.setVisibility(View.GONE);
            }
            // Glide follows the fragment's lifecycle. Appending "" turns a null icon URL or name
            // into the text "null".
            Glide.with(context).load(deviceBean.getDeviceBean().getIconUrl()+"").into(((DeviceHolder) holder).iconImage);
            ((DeviceHolder) holder).nameText.setText(deviceBean.getDeviceBean().getName()+"");
            // Online rows use dark text and hide the cover. Offline rows grey the text, show the
            // cover and hide the temperature views. The product branches below may change these
            // views again.
            if(deviceBean.getDeviceBean().getIsOnline()){
                ((DeviceHolder) holder).statusText.setText(context.getString(R.string.normal_online));
                ((DeviceHolder) holder).statusText.setTextColor(Color.parseColor("#3E3A39"));
                ((DeviceHolder) holder).nameText.setTextColor(Color.parseColor("#3E3A39"));
                ((DeviceHolder) holder).coverLayout.setVisibility(View.GONE);
                ((DeviceHolder) holder).tempText.setVisibility(View.VISIBLE);
                ((DeviceHolder) holder).unitText.setVisibility(View.VISIBLE);
                ((DeviceHolder) holder).numberText.setVisibility(View.VISIBLE);
            }else{
                ((DeviceHolder) holder).statusText.setText(context.getString(R.string.normal_offline));
                ((DeviceHolder) holder).statusText.setTextColor(Color.parseColor("#CCCCCC"));
                ((DeviceHolder) holder).nameText.setTextColor(Color.parseColor("#CCCCCC"));
                ((DeviceHolder) holder).coverLayout.setVisibility(View.VISIBLE);
                ((DeviceHolder) holder).tempText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) holder).unitText.setVisibility(View.INVISIBLE);
                ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
            }
            // First product: the fault code is the int at data point "111", and checkProbeFault
            // picks a channel starting from the one stored in the wrapper.
            if(deviceBean.getDeviceBean().getProductId().equals("x6oarivkdgru1upf")){
                int num= (int) deviceBean.getDeviceBean().getDps().get("111");
                int probePos=deviceBean.getProbePos();
                int pos=checkProbeFault(num,probePos);//0表示没有可用通道
                if(deviceBean.getDeviceBean().getIsOnline()&&pos!=0){//可用通道
                    ((DeviceHolder) holder).numberText.setVisibility(View.VISIBLE);
                    ((DeviceHolder) holder).numberText.setText(pos+"");
                    // The channel's reading is at data point 106 plus the channel, so channels 1
                    // to 4 read "107" to "110". With unit "f" the reading is divided by 10 in
                    // integer arithmetic, then by 10.0, then rounded half up: 7250 gives 725,
                    // 72.5, then 73. With "c" the same 72.5 goes through (x - 32) / 1.8 and is
                    // rounded: 22.5 + 0.5 gives 23. Any other unit leaves both texts as they were.
                    if((deviceBean.getDeviceBean().getDps().get("19")+"").equals("f")){
                        ((DeviceHolder) holder).unitText.setText("\u2109");
                        ((DeviceHolder) holder).tempText.setText((int)((double)((int)deviceBean.getDeviceBean().getDps().get(""+(106+(pos)))/10)/10+0.5)+"");
                    }else if((deviceBean.getDeviceBean().getDps().get("19")+"").equals("c")){
                        ((DeviceHolder) holder).unitText.setText("\u2103");
                        ((DeviceHolder) holder).tempText.setText((int)(((double)((int)deviceBean.getDeviceBean().getDps().get(""+(106+(pos)))/10)/10-32)/1.8+0.5)+"");
                    }
                    // Stores the chosen channel so the next bind starts its search there and keeps
                    // showing it while it stays free of faults.
                    deviceBean.setProbePos(pos);
                }else {
                    ((DeviceHolder) holder).tempText.setVisibility(View.INVISIBLE);
                    ((DeviceHolder) holder).unitText.setVisibility(View.INVISIBLE);
                    ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
                }
            }else if(deviceBean.getDeviceBean().getProductId().equals("s6xz314im2e1glep")){
                // Second product: the fault code is data point "108", checked with
                // checkSmokeFault. The reading for channels 1 to 3 is data point 100 plus the
                // channel, "101" to "103".
                int num= (int) deviceBean.getDeviceBean().getDps().get("108");
                int probePos=deviceBean.getProbePos();
                int pos = checkSmokeFault(num,probePos);
                if(deviceBean.getDeviceBean().getIsOnline()&&pos!=0){//可用通道
                        ((DeviceHolder) holder).numberText.setVisibility(View.VISIBLE);
                        ((DeviceHolder) holder).numberText.setText(pos+"");
                        // Boolean.valueOf is true only for the text "true", ignoring case, so a
                        // missing value, which becomes "null", counts as false. When true, the
                        // reading goes through the (x - 32) / 1.8 conversion with the ℃ sign.
                        // Otherwise it is shown as in the first product's "f" case.
                        boolean Fahrenheit= Boolean.valueOf(deviceBean.getDeviceBean().getDps().get("110")+"");
                        if(Fahrenheit){
                            ((DeviceHolder) holder).unitText.setText("\u2103");
                            ((DeviceHolder) holder).tempText.setText((int)(((double)((int)deviceBean.getDeviceBean().getDps().get(""+(100+(pos)))/10)/10-32)/1.8+0.5)+"");
                        }else{
                            ((DeviceHolder) holder).unitText.setText("\u2109");
                            ((DeviceHolder) holder).tempText.setText((int)((double)((int)deviceBean.getDeviceBean().getDps().get(""+(100+(pos)))/10)/10+0.5)+"");
                        }
                        // Remembers the channel for the next bind, as in the first product.
                        deviceBean.setProbePos(pos);
                }else{//不可用
                    ((DeviceHolder) holder).tempText.setVisibility(View.INVISIBLE);
                    ((DeviceHolder) holder).unitText.setVisibility(View.INVISIBLE);
                    ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
                }
            }else if(deviceBean.getDeviceBean().getProductId().equals("4z76Qk33lP8y83Cc")
            ||deviceBean.getDeviceBean().getProductId().equals("B0eP8qYAdpUo4yR9")
            ||deviceBean.getDeviceBean().getProductId().equals("8nywkxzmyzs68k4t")
            ||deviceBean.getDeviceBean().getProductId().equals("fsx7n1iydrbb0awa")){
                ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
                // Four further products: data point "101" holds the unit. "F" shows data point
                // "116" and "C" shows "104", each read as tenths, so 725 becomes 72.5. Any other
                // unit leaves the temperature texts unchanged. The probe number is hidden here and
                // for every product not matched above.
                String unit=deviceBean.getDeviceBean().getDps().get("101")+"";
                if(unit.equals("F")){
                    ((DeviceHolder) holder).unitText.setText("\u2109");
                   String temp=deviceBean.getDeviceBean().getDps().get("116")+"";
                    ((DeviceHolder) holder).tempText.setText(((double)Integer.valueOf(temp)/10)+"");
                }else if(unit.equals("C")){
                    ((DeviceHolder) holder).unitText.setText("\u2103");
                    String temp=deviceBean.getDeviceBean().getDps().get("104")+"";
                    ((DeviceHolder) holder).tempText.setText(((double)Integer.valueOf(temp)/10)+"");
                }
            }else{
                ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
            }

            ((DeviceHolder) holder).deviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured at bind time, so the listener looks the device
                    // up in the list itself.
                    listener.onItemClickDevice(position);
                }
            });
        }else if(holder instanceof EmptyHolder){

                ((EmptyHolder) holder).emptyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The empty row only forwards its tap.
                            listener.onItemClickEmpty();
                        }
                });

        }
    }


    /**
     * Partial bind. With no payload it runs the full bind; otherwise only the first payload is
     * read, as a string. Each flag casts the element and holder to its own row type, so a flag
     * must be sent only for a row of that type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String flag = (String) payloads.get(0);
            if("Weather_Refresh".equals(flag)){
                final HomeWeatherBean bean= (HomeWeatherBean) list.get(position);
                if(bean!=null){
                    String temp;
                        // A user temperature unit of 1 shows Celsius, and any other value shows
                        // Fahrenheit. The bean's temperature has 273.1 subtracted and, for
                        // Fahrenheit, is then multiplied by 9/5 and raised by 32: 295.65 gives
                        // 22.55 °C or about 72.59 °F.
                        if(TuyaHomeSdk.getUserInstance().getUser().getTempUnit() ==1){
                            temp=""+(bean.getMain().getTemp()-273.1);
                            ((WeatherHolder) holder).unitText.setText("\u2103");
                        }else{
                            temp=""+((bean.getMain().getTemp()-273.1)*9.0/5.0+32.0);
                            ((WeatherHolder) holder).unitText.setText("\u2109");
                        }
                    // Sunrise and sunset are given in seconds and multiplied by 1000L into
                    // milliseconds. They are formatted as HH:mm in the device's default time zone.
                    SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
                    // Cuts the number's text to one fractional digit without rounding, so 22.55
                    // shows as 22.5 and 72.59 as 72.5. split takes a regex, hence the escaped dot,
                    // and Double's text form always holds a dot, so values[1] exists.
                    String [] values=temp.split("\\.");
                    String value1=values[1].substring(0,1);
                    ((WeatherHolder) holder).tempText.setText(values[0]+"."+value1);
                    ((WeatherHolder) holder).weatherText.setText(bean.getWeather().get(0).getDescription());
                    ((WeatherHolder) holder).sunriseText.setText(sdf.format(new Date(bean.getSys().getSunrise()*1000L)));
                    ((WeatherHolder) holder).sunsetText.setText(sdf.format(new Date(bean.getSys().getSunset()*1000L)));

                    // Only the first weather entry sets the description and the icon, and its icon
                    // code is looked up in the table built in the constructor.
                    Integer icon=weatherIcons.get(bean.getWeather().get(0).getIcon());
                    ((WeatherHolder) holder).iconImage.setImageResource(icon);
                    ((WeatherHolder) holder).weatherLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (BaseActivity.isFastDoubleClick()) {
                                return;
                            }
                            if(bean!=null){
                                // Opens WeatherActivity with the whole bean as the "weatherBean"
                                // extra, unless BaseActivity.isFastDoubleClick returned true.
                                Intent intent=new Intent(context.getActivity(), WeatherActivity.class);
                                intent.putExtra("weatherBean",bean);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }else if("Device_Refresh".equals(flag)){
                // Device refresh repeats the status and temperature part of the full bind. It
                // leaves the icon, the bottom layout and the click listener as the last full bind
                // set them.
                WifiDeviceBean deviceBean= (WifiDeviceBean) list.get(position);
                ((DeviceHolder) holder).nameText.setText(deviceBean.getDeviceBean().getName()+"");
                if(deviceBean.getDeviceBean().getIsOnline()){
                    ((DeviceHolder) holder).statusText.setText(context.getString(R.string.normal_online));
                    ((DeviceHolder) holder).statusText.setTextColor(Color.parseColor("#3E3A39"));
                    ((DeviceHolder) holder).nameText.setTextColor(Color.parseColor("#3E3A39"));
                    ((DeviceHolder) holder).coverLayout.setVisibility(View.GONE);
                    ((DeviceHolder) holder).tempText.setVisibility(View.VISIBLE);
                    ((DeviceHolder) holder).unitText.setVisibility(View.VISIBLE);
                    ((DeviceHolder) holder).numberText.setVisibility(View.VISIBLE);
                }else{
                    ((DeviceHolder) holder).statusText.setText(context.getString(R.string.normal_offline));
                    ((DeviceHolder) holder).statusText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((DeviceHolder) holder).nameText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((DeviceHolder) holder).coverLayout.setVisibility(View.VISIBLE);
                    ((DeviceHolder) holder).tempText.setVisibility(View.INVISIBLE);
                    ((DeviceHolder) holder).unitText.setVisibility(View.INVISIBLE);
                    ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
                }
                // Same channel choice, data points and conversions as in the full bind, so both
                // copies must change together.
                if(deviceBean.getDeviceBean().getProductId().equals("x6oarivkdgru1upf")){
                    int num= (int) deviceBean.getDeviceBean().getDps().get("111");
                    int probePos=deviceBean.getProbePos();
                    int pos=checkProbeFault(num,probePos);//0表示没有可用通道
                    if(deviceBean.getDeviceBean().getIsOnline()&&pos!=0){//可用通道
                        ((DeviceHolder) holder).numberText.setVisibility(View.VISIBLE);
                        ((DeviceHolder) holder).numberText.setText(pos+"");
                        if((deviceBean.getDeviceBean().getDps().get("19")+"").equals("f")){
                            ((DeviceHolder) holder).unitText.setText("\u2109");
                                ((DeviceHolder) holder).tempText.setText((int)((double)((int)deviceBean.getDeviceBean().getDps().get(""+(106+(pos)))/10)/10+0.5)+"");
                        }else if((deviceBean.getDeviceBean().getDps().get("19")+"").equals("c")){
                            ((DeviceHolder) holder).unitText.setText("\u2103");
                                ((DeviceHolder) holder).tempText.setText((int)(((double)((int)deviceBean.getDeviceBean().getDps().get(""+(106+(pos)))/10)/10-32)/1.8+0.5)+"");
                        }
                        deviceBean.setProbePos(pos);
                    }else{
                        ((DeviceHolder) holder).tempText.setVisibility(View.INVISIBLE);
                        ((DeviceHolder) holder).unitText.setVisibility(View.INVISIBLE);
                        ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
                    }
                }else if(deviceBean.getDeviceBean().getProductId().equals("s6xz314im2e1glep")){
                    int num= (int) deviceBean.getDeviceBean().getDps().get("108");
                    int probePos=deviceBean.getProbePos();
                    int pos = checkSmokeFault(num,probePos);
                    if(deviceBean.getDeviceBean().getIsOnline()&&pos!=0){//可用通道
                        ((DeviceHolder) holder).numberText.setVisibility(View.VISIBLE);
                        ((DeviceHolder) holder).numberText.setText(pos+"");
                        boolean Fahrenheit= Boolean.valueOf(deviceBean.getDeviceBean().getDps().get("110")+"");
                        if(Fahrenheit){
                            ((DeviceHolder) holder).unitText.setText("\u2103");
                            ((DeviceHolder) holder).tempText.setText((int)(((double)((int)deviceBean.getDeviceBean().getDps().get(""+(100+(pos)))/10)/10-32)/1.8+0.5)+"");
                        }else{
                            ((DeviceHolder) holder).unitText.setText("\u2109");
                            ((DeviceHolder) holder).tempText.setText((int)((double)((int)deviceBean.getDeviceBean().getDps().get(""+(100+(pos)))/10)/10+0.5)+"");
                        }
                            deviceBean.setProbePos(pos);
                    }else{//不可用
                        ((DeviceHolder) holder).tempText.setVisibility(View.INVISIBLE);
                        ((DeviceHolder) holder).unitText.setVisibility(View.INVISIBLE);
                        ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
                    }
                }else if(deviceBean.getDeviceBean().getProductId().equals("4z76Qk33lP8y83Cc")
                        ||deviceBean.getDeviceBean().getProductId().equals("B0eP8qYAdpUo4yR9")
                        ||deviceBean.getDeviceBean().getProductId().equals("8nywkxzmyzs68k4t")
                        ||deviceBean.getDeviceBean().getProductId().equals("fsx7n1iydrbb0awa")){
                    ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
                    String unit=deviceBean.getDeviceBean().getDps().get("101")+"";
                    if(unit.equals("F")){
                        ((DeviceHolder) holder).unitText.setText("\u2109");
                        String temp=deviceBean.getDeviceBean().getDps().get("116")+"";
                        ((DeviceHolder) holder).tempText.setText(((double)Integer.valueOf(temp)/10)+"");
                    }else if(unit.equals("C")){
                        ((DeviceHolder) holder).unitText.setText("\u2103");
                        String temp=deviceBean.getDeviceBean().getDps().get("104")+"";
                        ((DeviceHolder) holder).tempText.setText(((double)Integer.valueOf(temp)/10)+"");
                    }
                }else {
                    ((DeviceHolder) holder).numberText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Counts every element, including the weather, scene, tab and empty rows.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * 天气holder
     */
    class WeatherHolder extends RecyclerView.ViewHolder{
        private LinearLayout weatherLayout;
        private ImageView iconImage;
        private TextView weatherText;
        private TextView tempText;
        private TextView unitText;
        private TextView sunriseText;
        private TextView sunsetText;
        /**
         * Finds the weather row's views once so each payload bind reuses them.
         */
        public WeatherHolder(@NonNull View itemView) {
            super(itemView);
            weatherLayout=itemView.findViewById(R.id.ll_weather);
            iconImage=itemView.findViewById(R.id.homepage_weather_icon);
            weatherText=itemView.findViewById(R.id.homepage_weather);
            tempText=itemView.findViewById(R.id.homepage_temp);
            unitText=itemView.findViewById(R.id.homepage_temp_unit);
            sunriseText=itemView.findViewById(R.id.tv_sunrise_time);
            sunsetText=itemView.findViewById(R.id.tv_sunset_time);
        }
    }

    /**
     * 情景holder
     */
    class SceneHolder extends RecyclerView.ViewHolder {
        private ViewPager scenePager;
        private RelativeLayout dotsParent;
        private LinearLayout dotsLayout;
        /**
         * The pager shows pages of up to three scenes; dotsLayout, inside dotsParent, holds one
         * dot per page.
         */
        public SceneHolder(@NonNull View itemView) {
            super(itemView);
            scenePager=itemView.findViewById(R.id.homepage_scene_pager);
            dotsParent=itemView.findViewById(R.id.homepage_dot_parent);
            dotsLayout=itemView.findViewById(R.id.homepage_scene_dots);
        }
    }

    /**
     * 房间holder
     */
    class TabHolder extends RecyclerView.ViewHolder {
        private TabView tabView;
        private ImageView setImage;
        /**
         * setImage is the image whose tap is reported through onItemClickTabSet; tabView shows the
         * room tabs.
         */
        public TabHolder(@NonNull View itemView) {
            super(itemView);
            setImage=itemView.findViewById(R.id.homepage_room_set);
            tabView=itemView.findViewById(R.id.homepage_slide_tab);
        }
    }


    /**
     * 设备holder
     */
   class DeviceHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText;
        private TextView statusText;
        private RelativeLayout coverLayout;
        private TextView tempText;
        private TextView unitText;
        private TextView numberText;
        private LinearLayout bottomLayout;
        private LinearLayout deviceLayout;
       /**
        * coverLayout is the overlay shown for offline devices, numberText shows the chosen channel
        * number, and deviceLayout takes the row's tap.
        */
       public DeviceHolder(@NonNull View itemView) {
           super(itemView);
           iconImage=itemView.findViewById(R.id.device_icon);
           nameText=itemView.findViewById(R.id.device_name);
           statusText=itemView.findViewById(R.id.device_status);
           tempText=itemView.findViewById(R.id.homepage_device_temp);
           unitText=itemView.findViewById(R.id.homepage_device_temp_unit);
           numberText=itemView.findViewById(R.id.tv_probe_number);
           coverLayout=itemView.findViewById(R.id.ll_device_offline_cover);
           bottomLayout=itemView.findViewById(R.id.device_item_bottom_layout);
           deviceLayout=itemView.findViewById(R.id.device_item_layout);
       }
   }

    /**
     * 空数据holder
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        LinearLayout emptyLayout;
        /**
         * A tap anywhere in emptyLayout is reported through onItemClickEmpty.
         */
        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
            emptyLayout=itemView.findViewById(R.id.empty_device_add);
        }
    }

    /**
     * Callbacks the host implements: a device row's adapter position, a tab index where 0 is all
     * devices, taps on the empty row and on the tab settings image, and the id of a tapped scene.
     */
    public interface HomeClickListener {
        void onItemClickDevice(int position);

        void onItemClickTab(int pos);

        void onItemClickEmpty();

        void onItemClickScene(String sceneId);
        void onItemClickTabSet();
    }

    //根据故障码从当前通道开始查找可用的探针通道   返回0  则没有可用通道
    private int checkProbeFault(int faultCode, int energetic){
        // Bits 0 to 3 of faultCode stand for channels 1 to 4, and a set bit makes a channel
        // unusable. The loop sets b when any of those four bits is clear; if none is clear, 0 is
        // returned.
        boolean b = false;
        //前四位中有为0的位才有可用通道
        for(int i=0;i<4;i++){
            if((faultCode >> i) % 2 == 0){
                b=true;
            }
        }
        if(b){//有可用通道则返回该通道
            // Channels past 4 wrap to 1, so the search walks channels 1 to 4 cyclically from the
            // start. Since b guarantees a clear bit, a start from 1 to 4 finishes within four
            // calls. Example: for faultCode 5, binary 0101, from channel 1, bit 0 is set, so
            // channel 2 is tried; bit 1 is clear, so 2 is returned.
            if(energetic>4){energetic=1;}
            if((faultCode >> (energetic - 1)) % 2 != 0){
                energetic++;
                return  checkProbeFault(faultCode,energetic);//此位不可用就从下一项开始检查
            }else{
                return energetic;
            }
        }else{
            return 0;
        }
    }

    //根据故障码从当前通道开始查找可用的烟雾通道   返回0  则没有可用通道
    private int checkSmokeFault(int faultCode, int energetic){
        boolean b=false;
        // Bits 4 to 6, mask 0x70, cover the three channels; when all three are set, no channel is
        // usable and 0 is returned.
        int a=0x70;
        int aa=faultCode & a;
        b=aa!=0x70;
        if(b){//有可用通道则返回该通道
            // Channels past 3 wrap to 1. Channel 1 tests 0x10, channel 2 tests 0x20, and any other
            // value tests 0x40. Example: for faultCode 0x30 from channel 1, 0x10 and then 0x20 are
            // set, so the search reaches 3, finds 0x40 clear and returns 3.
            if(energetic>3){
                energetic=1;
            }
           if(energetic==1){
                a=0x10;
            }else if(energetic==2){
                a=0x20;
            }else{
                a=0x40;
            }
            int aaa=faultCode & a;
            if( aaa==a){
                energetic++;
                return  checkSmokeFault(faultCode,energetic);
            }else{
                return energetic;
            }
        }else{
            return 0;
        }

    }


}
