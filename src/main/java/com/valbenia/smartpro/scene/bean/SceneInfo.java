package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * Header row of the manual scene editor: name and cover URL.
 */
public class SceneInfo implements Serializable {
    private String name;
    private String url;

    public SceneInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
