/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.android.user.api;


public interface IReNickNameCallback {
    void onSuccess();

    void onError(String code, String error);
}
