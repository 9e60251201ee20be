package com.valbenia.smartpro.base.view;

import com.valbenia.smartpro.login.utils.BeanCountry;

/**
 * What SplashPresenter asks of the splash screen.
 */
public interface ISplashView {
    void startAnim();

    void showLogin();

    void setAgreementText();

    void setRegionText(BeanCountry country);

    void showLoadingDialog();

    void dismissLoadingDialog();
}
