/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.android.device.enums;

/** Access mode of a data point: read only or read/write ("wr" is write only). */
public enum ModeEnum {
    RO("ro"), RW("rw");

    private final String type;

    ModeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
