/*
 * Groups three SceneBean references into one object. The constructor sets all three together, and
 * each can then be read or replaced on its own; the class checks none of them, so any may be null.
 */
package com.valbenia.smartpro.base.base.bean;

import com.tuya.smart.home.sdk.bean.scene.SceneBean;

public class ScenePagerBean {

    private SceneBean scene1;
    private SceneBean scene2;
    private SceneBean scene3;

    public ScenePagerBean(SceneBean scene1, SceneBean scene2, SceneBean scene3) {
        this.scene1 = scene1;
        this.scene2 = scene2;
        this.scene3 = scene3;
    }

    public SceneBean getScene1() {
        return scene1;
    }

    public void setScene1(SceneBean scene1) {
        this.scene1 = scene1;
    }

    public SceneBean getScene2() {
        return scene2;
    }

    public void setScene2(SceneBean scene2) {
        this.scene2 = scene2;
    }

    public SceneBean getScene3() {
        return scene3;
    }

    public void setScene3(SceneBean scene3) {
        this.scene3 = scene3;
    }
}
