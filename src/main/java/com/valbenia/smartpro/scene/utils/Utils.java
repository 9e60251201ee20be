package com.valbenia.smartpro.scene.utils;

import java.util.Map;

/**
 * A device task's executor property maps one dp id to the value it sets: these read that pair.
 */
public class Utils {

    public static String getFirstKey(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        return map.keySet().iterator().next();
    }

    public static Object getFirstValue(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        return map.values().iterator().next();
    }
}
