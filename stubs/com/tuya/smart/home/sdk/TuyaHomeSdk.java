/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeMember;
import com.tuya.smart.sdk.api.ITuyaDevice;

/**
 * Entry to the stand-in cloud (see Cloud). Every answer goes to the caller's callback on the main
 * thread. Runs and tests set the cloud up through TuyaStandIn.
 */
public class TuyaHomeSdk {
    public static DataManager getDataInstance() {
        return new DataManager();
    }

    public static UserManager getUserInstance() {
        return new UserManager();
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new TuyaDevice(devId);
    }

    public static ITuyaHome newHomeInstance(long homeId) {
        return new TuyaHome(homeId);
    }

    public static TuyaRoom newRoomInstance(long roomId) {
        return new TuyaRoom(roomId);
    }

    public static TuyaScene newSceneInstance(String sceneId) {
        return new TuyaScene(sceneId);
    }

    public static SceneManager getSceneManagerInstance() {
        return new SceneManager();
    }

    public static TimerManager getTimerManagerInstance() {
        return new TimerManager();
    }

    public static ActivatorManager getActivatorInstance() {
        return new ActivatorManager();
    }

    public static HomeManager getHomeManagerInstance() {
        return new HomeManager();
    }

    public static ITuyaHomeMember getMemberInstance() {
        return new HomeMember();
    }

    public static ShareManager getDeviceShareInstance() {
        return new ShareManager();
    }

    public static MessageManager getMessageInstance() {
        return new MessageManager();
    }

    public static RequestManager getRequestInstance() {
        return new RequestManager();
    }

    public static Feedback getTuyaFeekback() {
        return new Feedback();
    }
}
