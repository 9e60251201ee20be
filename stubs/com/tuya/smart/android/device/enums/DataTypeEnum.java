/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.android.device.enums;

/** Kind of a schema entry: a typed data point or raw bytes. */
public enum DataTypeEnum {
    OBJ("obj"), RAW("raw");

    private final String type;

    DataTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
