package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * Section title of the scene tab list.
 */
public class Head implements Serializable {
    private String name;

    public Head(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
