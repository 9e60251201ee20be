/*
 * Reads the asset file timezoneids.txt into a new list, one entry per line, in file order. Any
 * exception is printed and the lines read so far are returned, so a missing asset yields an empty
 * list rather than an error.
 */
package com.valbenia.smartpro.personal.personal_info.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PersonalUtils {
    public static ArrayList<String> getTimeZoneData(Context context){
        ArrayList<String> list=new ArrayList<>();
        try {
            AssetManager assetManager=context.getResources().getAssets();
            try (InputStream is=assetManager.open("timezoneids.txt");
                 InputStreamReader isr=new InputStreamReader(is);
                 BufferedReader br=new BufferedReader(isr)) {
                String line=null;
                while ((line = br.readLine()) != null) {
                    list.add(line);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  list;
    }


}
