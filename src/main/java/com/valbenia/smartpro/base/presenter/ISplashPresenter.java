/*
 * Actions the splash screen forwards to its presenter: animation end, region choice, login,
 * password recovery and sign-up.
 */
package com.valbenia.smartpro.base.presenter;

public interface ISplashPresenter {
    void animEnd();
    void selectRegion();
    void login(String code, String pwd);
    void retrieve();
    void register();
}
