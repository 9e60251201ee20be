/*
 * Screen contract for entering Wi-Fi credentials, with dialogs for notices, loading, 2.4 GHz
 * warnings, location prompts and connection prompts.
 */
package com.valbenia.smartpro.config.wifi.common.view;

public interface IEnterWifiView {
    void setWifiInfo(String ssid, String password);

    void showNoticeDialog(String content);

    void showNameNotice();

    void setConfirmBackground(int resId);

    void showNameEmptyDialog();

    void showLoadingDialog();

    void dismissLoadingDialog();

    void dismissTipDialog();

    void confirmConfig(String ssid, String password);

    void show24GNoticeDialog();

    void showLocationTipDialog();

    void showConnectWifiDialog();
}
