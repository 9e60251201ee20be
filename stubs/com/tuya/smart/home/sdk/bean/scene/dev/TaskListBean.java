/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene.dev;

import com.tuya.smart.android.device.bean.ValueSchemaBean;
import java.util.LinkedHashMap;

/** One data point a scene can set or watch: type bool/enum/value, tasks value to display name, value range. */
public class TaskListBean implements java.io.Serializable {
    private long dpId;
    private String name;
    private String type;
    private LinkedHashMap<Object, String> tasks;
    private ValueSchemaBean valueSchemaBean;

    public long getDpId() {
        return dpId;
    }

    public void setDpId(long dpId) {
        this.dpId = dpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LinkedHashMap<Object, String> getTasks() {
        return tasks;
    }

    public void setTasks(LinkedHashMap<Object, String> tasks) {
        this.tasks = tasks;
    }

    public ValueSchemaBean getValueSchemaBean() {
        return valueSchemaBean;
    }

    public void setValueSchemaBean(ValueSchemaBean valueSchemaBean) {
        this.valueSchemaBean = valueSchemaBean;
    }
}
