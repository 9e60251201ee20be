/*
 * Pairing start, plus navigation to the failure or success screen.
 */
package com.valbenia.smartpro.config.wifi.common.presenter;

public interface IWifConfigPresenter {
    void wifiConfig();
    void configFailed();
    void configSuccess();
}
