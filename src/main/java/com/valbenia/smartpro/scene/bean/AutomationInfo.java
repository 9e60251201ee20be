/*
 * Serializable, fully mutable record the automation editor changes in place through its setters.
 * None of the setters check its values.
 */
package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * Header row of the automation editor: name, cover URL and match type (1 any condition, 2 all).
 */
public class AutomationInfo implements Serializable {
    private String name;
    private String url;
    /**
     * Any int is accepted here; nothing in this class restricts it to the two documented values.
     */
    private int matchType;

    public AutomationInfo(String name, String url, int matchType) {
        this.name = name;
        this.url = url;
        this.matchType = matchType;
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

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }
}
