/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.EnumSchemaBean;
import com.tuya.smart.android.device.bean.ValueSchemaBean;

import java.util.LinkedHashSet;
import java.util.Set;

/** Reads the property JSON of a schema entry ({"min":..,"max":..,"scale":..,"step":..,"unit":..} or {"range":[..]}). */
public class SchemaMapper {
    public static ValueSchemaBean toValueSchema(String property) {
        JSONObject json = JSON.parseObject(property);
        ValueSchemaBean bean = new ValueSchemaBean();
        bean.setMin(json.getIntValue("min"));
        bean.setMax(json.getIntValue("max"));
        bean.setScale(json.getIntValue("scale"));
        bean.setStep(json.containsKey("step") ? json.getIntValue("step") : 1);
        bean.setUnit(json.getString("unit"));
        return bean;
    }

    public static EnumSchemaBean toEnumSchema(String property) {
        JSONArray range = JSON.parseObject(property).getJSONArray("range");
        Set<String> values = new LinkedHashSet<>();
        if (range != null) {
            for (int i = 0; i < range.size(); i++) {
                values.add(range.getString(i));
            }
        }
        EnumSchemaBean bean = new EnumSchemaBean();
        bean.setRange(values);
        return bean;
    }
}
