package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * Footer row of the manual scene editor: shown on the home page, and whether an existing scene is edited (then it can be deleted).
 */
public class SceneFootBean implements Serializable {
    private boolean stickyOnTop;
    private boolean edit;

    public SceneFootBean(boolean stickyOnTop, boolean edit) {
        this.stickyOnTop = stickyOnTop;
        this.edit = edit;
    }

    public boolean isStickyOnTop() {
        return stickyOnTop;
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        this.stickyOnTop = stickyOnTop;
    }

    public boolean isEdit() {
        return edit;
    }
}
