/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;
import java.util.Map;

/**
 * What a scene does. actionExecutor "dpIssue" sets executorProperty (dp id to value) on the
 * device entityId; "ruleTrigger" runs the scene entityId; "ruleEnable"/"ruleDisable" switch the
 * automation entityId on or off; "appPushTrigger" sends a message to the phone.
 */
public class SceneTask implements java.io.Serializable {
    private String actionExecutor;
    private String entityId;
    private String entityName;
    private String devIcon;
    private Boolean devOnline;
    private Map<String, Object> executorProperty;
    private Map<String, List<String>> actionDisplayNew;

    public static SceneTask createDpTask(String devId, Map<String, Object> executorProperty) {
        SceneTask task = new SceneTask();
        task.actionExecutor = "dpIssue";
        task.entityId = devId;
        task.executorProperty = executorProperty;
        DeviceBean device = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (device != null) {
            task.entityName = device.getName();
            task.devIcon = device.getIconUrl();
            task.devOnline = device.getIsOnline();
        }
        return task;
    }

    public String getActionExecutor() {
        return actionExecutor;
    }

    public void setActionExecutor(String actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getDevIcon() {
        return devIcon;
    }

    public void setDevIcon(String devIcon) {
        this.devIcon = devIcon;
    }

    public boolean isDevOnline() {
        return Boolean.TRUE.equals(devOnline);
    }

    public void setDevOnline(Boolean devOnline) {
        this.devOnline = devOnline;
    }

    public Map<String, Object> getExecutorProperty() {
        return executorProperty;
    }

    public void setExecutorProperty(Map<String, Object> executorProperty) {
        this.executorProperty = executorProperty;
    }

    public Map<String, List<String>> getActionDisplayNew() {
        return actionDisplayNew;
    }

    public void setActionDisplayNew(Map<String, List<String>> actionDisplayNew) {
        this.actionDisplayNew = actionDisplayNew;
    }
}
