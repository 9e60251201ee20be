/*
 * Holds a list of SceneBean objects behind a getter and setter; the list is null until
 * setSceneBeans is called.
 */
package com.valbenia.smartpro.base.base.bean;

import com.tuya.smart.home.sdk.bean.scene.SceneBean;

import java.util.List;

public class HomeSceneBean {

    private List<SceneBean> sceneBeans;

    public List<SceneBean> getSceneBeans() {
        return sceneBeans;
    }

    public void setSceneBeans(List<SceneBean> sceneBeans) {
        this.sceneBeans = sceneBeans;
    }
}
