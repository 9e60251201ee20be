/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene.condition.rule;

import java.util.HashMap;

/** A time of day: the one expr entry is a map of timeZoneId, loops (7-digit week mask), time "HH:mm" and date "yyyyMMdd". */
public class TimerRule extends Rule {
    public static TimerRule newInstance(String timeZoneId, String loops, String time, String date) {
        TimerRule rule = new TimerRule();
        HashMap<String, Object> when = new HashMap<>();
        when.put("timeZoneId", timeZoneId);
        when.put("loops", loops);
        when.put("time", time);
        when.put("date", date);
        rule.expr.add(when);
        return rule;
    }
}
