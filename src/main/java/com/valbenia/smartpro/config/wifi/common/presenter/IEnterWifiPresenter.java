/*
 * Operations the Wi-Fi entry screen calls on its presenter.
 */
package com.valbenia.smartpro.config.wifi.common.presenter;

public interface IEnterWifiPresenter {
    void checkPermissions();
    void getWifiInfo();
    void goToConfig(String wifi,String pwd);
}
