/*
 * Serializable record of one action choice. The id, background and name are fixed, while check and
 * enable change through setters as the user picks.
 */
package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * A scene or automation offered as an action: checked when chosen; for automations, whether the
 * action enables (true) or disables (false) it.
 */
public class ChooseAutoBean implements Serializable {
    private String id;
    /**
     * Set through setCheck when the user chooses or drops this entry.
     */
    private boolean check;
    private String background;
    private String name;
    /**
     * Has no meaning for a scene entry, but it is still stored and exposed.
     */
    private boolean enable;

    public ChooseAutoBean(String id, boolean check, String background, String name) {
        // The four-argument form defaults enable to true, so a choice built without it counts as
        // an enabling action.
        this(id, check, background, name, true);
    }

    public ChooseAutoBean(String id, boolean check, String background, String name, boolean enable) {
        this.id = id;
        this.check = check;
        this.background = background;
        this.name = name;
        this.enable = enable;
    }

    public String getId() {
        return id;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getBackground() {
        return background;
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
