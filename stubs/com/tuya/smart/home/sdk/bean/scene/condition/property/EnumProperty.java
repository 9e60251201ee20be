/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene.condition.property;

import java.util.HashMap;

/** A weather condition with named values (key to display name). */
public class EnumProperty implements java.io.Serializable {
    private HashMap<String, String> enums;

    public HashMap<String, String> getEnums() {
        return enums;
    }

    public void setEnums(HashMap<String, String> enums) {
        this.enums = enums;
    }
}
