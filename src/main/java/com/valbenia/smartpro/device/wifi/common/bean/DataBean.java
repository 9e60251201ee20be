/*
 * A plain holder of seven values set by the constructor. Only dps can be replaced later, so a row
 * keeps its schema fields while its current value is updated in place.
 */
package com.valbenia.smartpro.device.wifi.common.bean;

/**
 * One row of the generic device page: a data point of the device schema with its current value.
 */
public class DataBean {
    private String id;
    private String name;
    private String mode;
    private String type;
    private String schemaType;
    private String property;
    /**
     * Declared as Object, so it holds a value of any type; getDps returns the same reference that
     * was stored.
     */
    private Object dps;

    public DataBean(String id, String name, String mode, String type, String schemaType, String property, Object dps) {
        this.id = id;
        this.name = name;
        this.mode = mode;
        this.type = type;
        this.schemaType = schemaType;
        this.property = property;
        this.dps = dps;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMode() {
        return mode;
    }

    public String getType() {
        return type;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public String getProperty() {
        return property;
    }

    public Object getDps() {
        return dps;
    }

    public void setDps(Object dps) {
        this.dps = dps;
    }
}
