/*
 * Read-only name and id pair for one reorderable scene row; both are fixed at construction.
 */
package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * A scene row of the reorder list.
 */
public class SortScene implements Serializable {
    private String name;
    private String id;

    public SortScene(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
