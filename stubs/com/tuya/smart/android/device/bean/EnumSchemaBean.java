/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.android.device.bean;

import java.util.Set;

/** Property of an enum data point: its values. */
public class EnumSchemaBean implements java.io.Serializable {
    private Set<String> range;

    public Set<String> getRange() {
        return range;
    }

    public void setRange(Set<String> range) {
        this.range = range;
    }
}
