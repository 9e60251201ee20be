/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene;

import com.tuya.smart.home.sdk.bean.scene.condition.rule.Rule;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.TimerRule;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * When an automation runs. entityType 1 is a device data point (entityId the devId, entitySubIds
 * the dp id), 3 the weather of a city (entityId the city id, entitySubIds the weather type), 6 a
 * time of day. getExpr() holds the rules' entries.
 */
public class SceneCondition implements java.io.Serializable {
    private int entityType;
    private String entityId;
    private String entitySubIds;
    private String entityName;
    private String exprDisplay;
    private String iconUrl;
    private List<Object> expr = new ArrayList<>();
    private ConditionExtraInfoBean extraInfo;

    /** rules: ValueRule, EnumRule or BoolRule on dpId. */
    public static SceneCondition createDevCondition(DeviceBean dev, String dpId, List rules) {
        SceneCondition condition = new SceneCondition();
        condition.entityType = 1;
        condition.entityId = dev.getDevId();
        condition.entitySubIds = dpId;
        condition.entityName = dev.getName();
        condition.iconUrl = dev.getIconUrl();
        for (Object rule : rules) {
            condition.expr.addAll(((Rule) rule).getExpr());
        }
        return condition;
    }

    public static SceneCondition createTimerCondition(String display, String name, String type, TimerRule rule) {
        SceneCondition condition = new SceneCondition();
        condition.entityType = 6;
        condition.entitySubIds = type;
        condition.entityName = name;
        condition.exprDisplay = display;
        condition.expr.addAll(rule.getExpr());
        return condition;
    }

    public static SceneCondition createWeatherCondition(PlaceFacadeBean place, String type, Rule rule) {
        SceneCondition condition = new SceneCondition();
        condition.entityType = 3;
        if (place != null) {
            condition.entityId = String.valueOf(place.getCityId());
            condition.entityName = place.getCity();
        }
        condition.entitySubIds = type;
        condition.expr.addAll(rule.getExpr());
        return condition;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntitySubIds() {
        return entitySubIds;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getExprDisplay() {
        return exprDisplay;
    }

    public void setExprDisplay(String exprDisplay) {
        this.exprDisplay = exprDisplay;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<Object> getExpr() {
        return expr;
    }

    public void setExpr(List<Object> expr) {
        this.expr = expr;
    }

    public ConditionExtraInfoBean getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ConditionExtraInfoBean extraInfo) {
        this.extraInfo = extraInfo;
    }
}
