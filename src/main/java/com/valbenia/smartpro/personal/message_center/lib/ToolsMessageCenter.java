/*
 * Inserts a date section entry, in place, before the first message of each calendar day in the
 * list, so the adapter can render a header above each day's group.
 */
package com.valbenia.smartpro.personal.message_center.lib;

import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBean;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanMonth;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ToolsMessageCenter {

    public static void addDateSectionItemForList(List<MessageCenterBean> list) {

        // Uses the default time zone, so day boundaries follow the device setting.
        Calendar calendar = Calendar.getInstance();

        int last_day = -1;
        int last_month = -1;
        int last_year = -1;

        for (int i = 0; i < list.size(); i++) {
            // Section entries, whether already in the list or just inserted, have no message and
            // are passed over.
            if (list.get(i).messageBean == null) {
                continue;
            }
            long time = list.get(i).messageBean.getTime();
            // Seconds to milliseconds.
            Date date = new Date(time * 1000);
            calendar.setTime(date);
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            if (day != last_day || month != last_month || year != last_year) {
                // The insert shifts the current message to i + 1; the next pass reaches it again,
                // finds the day already recorded, and adds nothing more.
                list.add(i, new MessageCenterBeanMonth(date));
                last_day = day;
                last_month = month;
                last_year = year;
            }
        }
    }

}
