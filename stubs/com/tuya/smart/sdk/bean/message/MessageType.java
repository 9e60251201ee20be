/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.sdk.bean.message;

/** Message center boxes: device reports (alarms), family, notices. */
public enum MessageType {
    MSG_REPORT, MSG_FAMILY, MSG_NOTIFY
}
