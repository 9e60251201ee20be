/*
 * Screen contract for reporting setup progress, staged success and cancellation.
 */
package com.valbenia.smartpro.config.wifi.common.view;

public interface IWifiConfigView {
    void showCancelConfigDialog();

    void configSuccess();

    void configSuccessStep1();

    void configSuccessStep2();

    void setProgressBarColor(int percent, int color);
}
