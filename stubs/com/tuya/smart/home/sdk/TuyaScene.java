/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Member;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

/** One scene or automation: save, delete, run by hand, switch on or off (all but running need admin). */
public class TuyaScene {
    private final String sceneId;

    TuyaScene(String sceneId) {
        this.sceneId = sceneId;
    }

    /** The scene if the signed-in user is in its home with at least minRole, else null after failing. */
    private SceneBean scene(String id, int minRole, IResultCallback callback) {
        SceneBean scene = id == null ? null : Cloud.scenes.get(id);
        Member m = scene == null ? null : Cloud.mine(Cloud.sceneHome.get(id));
        if (m == null || m.role < minRole) {
            Cloud.fail(callback, m == null ? Cloud.NOT_FOUND : Cloud.NO_PERMISSION);
            return null;
        }
        return scene;
    }

    /** Saves the bean's name, cover, order flag, match type, conditions and tasks. */
    public void modifyScene(SceneBean bean, ITuyaResultCallback<SceneBean> callback) {
        SceneBean scene = Cloud.scenes.get(sceneId);
        Member m = scene == null ? null : Cloud.mine(Cloud.sceneHome.get(sceneId));
        if (m == null || m.role < 1) {
            SceneManager.fail(callback, m == null ? Cloud.NOT_FOUND : Cloud.NO_PERMISSION);
            return;
        }
        SceneBean saved = Cloud.copy(bean);
        saved.setId(sceneId);
        saved.setEnabled(scene.isEnabled());
        Cloud.scenes.put(sceneId, saved);
        SceneBean result = Cloud.copy(saved);
        Cloud.post(() -> callback.onSuccess(result));
    }

    public void deleteScene(IResultCallback callback) {
        if (scene(sceneId, 1, callback) != null) {
            Cloud.scenes.remove(sceneId);
            Cloud.sceneHome.remove(sceneId);
            Cloud.ok(callback);
        }
    }

    public void executeScene(IResultCallback callback) {
        SceneBean scene = scene(sceneId, 0, callback);
        if (scene != null) {
            Cloud.ok(callback);
            Cloud.run(scene, 0);
        }
    }

    public void enableScene(String sceneId, IResultCallback callback) {
        SceneBean scene = scene(sceneId, 1, callback);
        if (scene != null) {
            scene.setEnabled(true);
            Cloud.ok(callback);
        }
    }

    public void disableScene(String sceneId, IResultCallback callback) {
        SceneBean scene = scene(sceneId, 1, callback);
        if (scene != null) {
            scene.setEnabled(false);
            Cloud.ok(callback);
        }
    }
}
