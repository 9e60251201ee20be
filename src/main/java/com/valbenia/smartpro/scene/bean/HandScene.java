/*
 * Serializable, read-only record of a manual scene: an id, a name and an icon URL, all set once by
 * the constructor.
 */
package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * A manual scene as the scene tab lists it.
 */
public class HandScene implements Serializable {
    private String id;
    private String name;
    private String iconUrl;

    public HandScene(String id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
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
}
