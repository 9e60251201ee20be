/*
 * Process-wide singleton that holds one list of IthHistoryBean, so code elsewhere can set it and
 * read it back; the getter returns null until a list is set.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.utils;

import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;

import java.util.ArrayList;

public class HistoryListHolder {
    private static final HistoryListHolder holder = new HistoryListHolder();

    private ArrayList<IthHistoryBean> musicInfoList;

    public ArrayList<IthHistoryBean> getMusicInfoList() {
        return musicInfoList;
    }

    public void setMusicInfoList(ArrayList<IthHistoryBean> musicInfoList) {
        this.musicInfoList = musicInfoList;
    }

    public static HistoryListHolder getInstance() {
        return holder;
    }

}
