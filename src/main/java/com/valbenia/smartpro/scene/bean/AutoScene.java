/*
 * Serializable record of one automation, so it can be put in an Intent or Bundle. Every field is
 * fixed at construction except enabled, so a switch can flip the row's state in place.
 */
package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * An automation as the scene tab lists it.
 */
public class AutoScene implements Serializable {
    private String id;
    private String name;
    private String iconUrl;
    /**
     * This is the only mutable field, changed through setEnabled.
     */
    private boolean enabled;

    public AutoScene(String id, String name, String iconUrl, boolean enabled) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
