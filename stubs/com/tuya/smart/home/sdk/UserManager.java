/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import android.net.Uri;

import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.Cloud.Account;
import com.tuya.smart.home.sdk.Cloud.Home;
import com.tuya.smart.home.sdk.Cloud.Member;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.enums.TempUnitEnum;

import java.io.File;
import java.util.ArrayList;

/**
 * Accounts: phone accounts are keyed "countryCode-phone", email accounts by the address. The
 * verification codes it "sends" are kept (TuyaStandIn.sentCode reads them); a code works once.
 */
public class UserManager {
    public User getUser() {
        Account a = Cloud.me();
        return a == null ? null : Cloud.user(a);
    }

    public boolean isLogin() {
        return Cloud.me() != null;
    }

    public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
        loginWithPassword(Cloud.key(countryCode, email), password, callback);
    }

    public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
        loginWithPassword(Cloud.key(countryCode, phone), password, callback);
    }

    private void loginWithPassword(String key, String password, ILoginCallback callback) {
        Account a = Cloud.byKey(key);
        String[] error = a == null ? Cloud.NO_ACCOUNT : !a.password.equals(password) ? Cloud.WRONG_PASSWORD : null;
        signIn(a, error, callback);
    }

    /** Login with the code sent by getValidateCode; an email address is no phone account. */
    public void loginWithPhone(String countryCode, String phone, String code, ILoginCallback callback) {
        loginWithCode(phone.contains("@") ? null : Cloud.key(countryCode, phone), code, callback);
    }

    /** Login with the code sent by getEmailValidateCode. */
    public void loginWithEmailCode(String countryCode, String email, String code, ILoginCallback callback) {
        loginWithCode(Cloud.key(countryCode, email), code, callback);
    }

    private void loginWithCode(String key, String code, ILoginCallback callback) {
        Account a = key == null ? null : Cloud.byKey(key);
        String[] error = a == null ? Cloud.NO_ACCOUNT : !Cloud.takeCode(key, code) ? Cloud.WRONG_CODE : null;
        signIn(a, error, callback);
    }

    private void signIn(Account a, String[] error, ILoginCallback callback) {
        if (error != null) {
            Cloud.post(() -> callback.onError(error[0], error[1]));
            return;
        }
        Cloud.signIn(a);
        User user = Cloud.user(a);
        Cloud.post(() -> callback.onSuccess(user));
    }

    public void registerAccountWithEmail(String countryCode, String email, String password, String code, IRegisterCallback callback) {
        register(countryCode, email, password, code, callback);
    }

    public void registerAccountWithPhone(String countryCode, String phone, String password, String code, IRegisterCallback callback) {
        register(countryCode, phone, password, code, callback);
    }

    private void register(String countryCode, String account, String password, String code, IRegisterCallback callback) {
        String key = Cloud.key(countryCode, account);
        String[] error = Cloud.byKey(key) != null ? Cloud.ACCOUNT_EXISTS : !Cloud.takeCode(key, code) ? Cloud.WRONG_CODE : null;
        if (error != null) {
            Cloud.post(() -> callback.onError(error[0], error[1]));
            return;
        }
        Account a = Cloud.register(countryCode, account, password);
        Cloud.signIn(a);
        User user = Cloud.user(a);
        Cloud.post(() -> callback.onSuccess(user));
    }

    /** Sends a code to a phone, for registering, logging in or a new password. */
    public void getValidateCode(String countryCode, String phone, IValidateCallback callback) {
        // Nothing is sent and no error is given for any phone number: the code is only stored for
        // TuyaStandIn.sentCode to read, while the Tuya SDK delivers it by text message from its
        // cloud.
        Cloud.sendCode(Cloud.key(countryCode, phone));
        Cloud.post(() -> callback.onSuccess());
    }

    /** Sends a code to the email of an account, for logging in or a new password. */
    public void getEmailValidateCode(String countryCode, String email, IValidateCallback callback) {
        String key = Cloud.key(countryCode, email);
        if (Cloud.byKey(key) == null) {
            Cloud.post(() -> callback.onError(Cloud.NO_ACCOUNT[0], Cloud.NO_ACCOUNT[1]));
            return;
        }
        Cloud.sendCode(key);
        Cloud.post(() -> callback.onSuccess());
    }

    /** Sends a code to an email not yet registered. */
    public void getRegisterEmailValidateCode(String countryCode, String email, IResultCallback callback) {
        String key = Cloud.key(countryCode, email);
        if (Cloud.byKey(key) != null) {
            Cloud.fail(callback, Cloud.ACCOUNT_EXISTS);
            return;
        }
        Cloud.sendCode(key);
        Cloud.ok(callback);
    }

    public void resetEmailPassword(String countryCode, String email, String code, String newPassword, IResetPasswordCallback callback) {
        resetPassword(Cloud.key(countryCode, email), code, newPassword, callback);
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String newPassword, IResetPasswordCallback callback) {
        resetPassword(Cloud.key(countryCode, phone), code, newPassword, callback);
    }

    private void resetPassword(String key, String code, String newPassword, IResetPasswordCallback callback) {
        Account a = Cloud.byKey(key);
        String[] error = a == null ? Cloud.NO_ACCOUNT : !Cloud.takeCode(key, code) ? Cloud.WRONG_CODE : null;
        if (error != null) {
            Cloud.post(() -> callback.onError(error[0], error[1]));
            return;
        }
        a.password = newPassword;
        Cloud.post(() -> callback.onSuccess());
    }

    public void logout(ILogoutCallback callback) {
        Cloud.currentUid = null;
        Cloud.loaded.clear();
        Cloud.post(() -> callback.onSuccess());
    }

    /** Deletes the account: the homes it owns go, it leaves the others, its shares end. */
    public void cancelAccount(IResultCallback callback) {
        Account a = Cloud.me();
        if (a == null) {
            Cloud.fail(callback, Cloud.NOT_LOGGED_IN);
            return;
        }
        for (Home h : new ArrayList<>(Cloud.homes.values())) {
            Member m = Cloud.member(h, a.uid);
            if (m != null && m.role == 2) {
                Cloud.dropHome(h);
            } else if (m != null) {
                h.members.remove(m);
            }
        }
        Cloud.shares.removeIf(s -> s.fromUid.equals(a.uid) || s.toUid.equals(a.uid));
        Cloud.messages.remove(a.uid);
        Cloud.feedback.remove(a.uid);
        Cloud.accounts.remove(a.uid);
        Cloud.currentUid = null;
        Cloud.loaded.clear();
        Cloud.ok(callback);
    }

    public void reRickName(String nickName, IReNickNameCallback callback) {
        Account a = Cloud.me();
        if (a == null) {
            Cloud.post(() -> callback.onError(Cloud.NOT_LOGGED_IN[0], Cloud.NOT_LOGGED_IN[1]));
            return;
        }
        a.nickName = nickName;
        Cloud.post(() -> callback.onSuccess());
    }

    /** The picture becomes the file's URI. */
    public void uploadUserAvatar(File file, IBooleanCallback callback) {
        Account a = Cloud.me();
        String[] error = a == null ? Cloud.NOT_LOGGED_IN
                : file == null || !file.isFile() ? new String[]{"FILE_NOT_FOUND", "The picture file does not exist"} : null;
        if (error != null) {
            Cloud.post(() -> callback.onError(error[0], error[1]));
            return;
        }
        // No upload happens here; the account keeps the local file's URI as its picture, while the
        // Tuya SDK uploads the file to its cloud.
        a.headPic = Uri.fromFile(file).toString();
        Cloud.post(() -> callback.onSuccess());
    }

    public void setTempUnit(TempUnitEnum unit, IResultCallback callback) {
        Account a = Cloud.me();
        if (a == null) {
            Cloud.fail(callback, Cloud.NOT_LOGGED_IN);
            return;
        }
        a.tempUnit = unit == TempUnitEnum.Celsius ? 1 : 2;
        Cloud.ok(callback);
    }

    public void updateTimeZone(String timezoneId, IResultCallback callback) {
        Account a = Cloud.me();
        if (a == null) {
            Cloud.fail(callback, Cloud.NOT_LOGGED_IN);
            return;
        }
        a.timezoneId = timezoneId;
        Cloud.ok(callback);
    }
}
