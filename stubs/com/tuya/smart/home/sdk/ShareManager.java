/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Account;
import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.home.sdk.Cloud.Share;
import com.tuya.smart.home.sdk.bean.DeviceShareBean;
import com.tuya.smart.home.sdk.bean.ShareReceivedUserDetailBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Device shares between two accounts. One share joins a giver and a receiver; its id is the
 * "memeberId" both sides see. The receiver finds the devices in HomeBean.getSharedDeviceList().
 */
public class ShareManager {
    /** Shares devices of the home with another registered account. */
    public void addShareWithHomeId(long homeId, String countryCode, String account, List<String> devIds,
                                   ITuyaResultCallback<SharedUserInfoBean> callback) {
        // Unlike the Tuya SDK, which sends the share request to its cloud, this stub checks home,
        // role, account and devices against the in-process Cloud state and stores the share in
        // Cloud.shares.
        Account to = Cloud.byKey(Cloud.key(countryCode, account));
        Cloud.Member m = Cloud.mine(homeId);
        String[] error = m == null ? Cloud.NO_HOME : m.role < 1 ? Cloud.NO_PERMISSION
                : to == null ? Cloud.NO_ACCOUNT : to.uid.equals(Cloud.currentUid) ? new String[]{"SHARE_SELF", "You cannot share with yourself"} : null;
        for (String devId : devIds) {
            if (error == null && !Cloud.homes.get(homeId).devIds.contains(devId)) {
                error = Cloud.NO_DEVICE;
            }
        }
        if (error != null) {
            SceneManager.fail(callback, error);
            return;
        }
        Share s = find(Cloud.currentUid, to.uid);
        if (s == null) {
            s = new Share();
            s.id = Cloud.newId();
            s.homeId = homeId;
            s.fromUid = Cloud.currentUid;
            s.toUid = to.uid;
            Cloud.shares.add(s);
        }
        s.devIds.addAll(devIds);
        SharedUserInfoBean bean = receiverBean(s);
        Cloud.post(() -> callback.onSuccess(bean));
    }

    /** Who the signed-in user shared the device with. */
    public void queryDevShareUserList(String devId, ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
        List<SharedUserInfoBean> list = new ArrayList<>();
        for (Share s : Cloud.shares) {
            if (s.fromUid.equals(Cloud.currentUid) && s.devIds.contains(devId)) {
                list.add(receiverBean(s));
            }
        }
        Cloud.post(() -> callback.onSuccess(list));
    }

    /** Who shared devices with the signed-in user. */
    public void queryShareReceivedUserList(ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
        List<SharedUserInfoBean> list = new ArrayList<>();
        for (Share s : Cloud.shares) {
            if (s.toUid.equals(Cloud.currentUid) && !s.devIds.isEmpty()) {
                list.add(giverBean(s));
            }
        }
        Cloud.post(() -> callback.onSuccess(list));
    }

    /** Who shared this device with the signed-in user. */
    public void queryShareDevFromInfo(String devId, ITuyaResultCallback<SharedUserInfoBean> callback) {
        for (Share s : Cloud.shares) {
            if (s.toUid.equals(Cloud.currentUid) && s.devIds.contains(devId)) {
                SharedUserInfoBean bean = giverBean(s);
                Cloud.post(() -> callback.onSuccess(bean));
                return;
            }
        }
        SceneManager.fail(callback, Cloud.NOT_FOUND);
    }

    public void getReceivedShareInfo(long memberId, ITuyaResultCallback<ShareReceivedUserDetailBean> callback) {
        Share s = received(memberId);
        if (s == null) {
            SceneManager.fail(callback, Cloud.NOT_FOUND);
            return;
        }
        Account from = Cloud.accounts.get(s.fromUid);
        ShareReceivedUserDetailBean bean = new ShareReceivedUserDetailBean();
        bean.setNameWithoutRemark(shown(from));
        bean.setRemarkName(s.remark == null ? shown(from) : s.remark);
        List<DeviceShareBean> devices = new ArrayList<>();
        for (String devId : s.devIds) {
            DeviceBean d = Cloud.devices.get(devId).bean;
            DeviceShareBean one = new DeviceShareBean();
            one.setDevId(devId);
            one.setDeviceName(d.getName());
            one.setIconUrl(d.getIconUrl());
            devices.add(one);
        }
        bean.setDevices(devices);
        Cloud.post(() -> callback.onSuccess(bean));
    }

    /** The name the signed-in user gives whoever shared with them. */
    public void renameReceivedShareNickname(long memberId, String name, IResultCallback callback) {
        Share s = received(memberId);
        if (s == null) {
            Cloud.fail(callback, Cloud.NOT_FOUND);
            return;
        }
        s.remark = name;
        Cloud.ok(callback);
    }

    /** Stops sharing the device with the receiver of share memberId. */
    public void disableDevShare(String devId, long memberId, IResultCallback callback) {
        for (Share s : Cloud.shares) {
            if (s.id == memberId && s.fromUid.equals(Cloud.currentUid) && s.devIds.remove(devId)) {
                Cloud.ok(callback);
                return;
            }
        }
        Cloud.fail(callback, Cloud.NOT_FOUND);
    }

    /** The signed-in user gives back a device shared with them. */
    public void removeReceivedDevShare(String devId, IResultCallback callback) {
        for (Share s : Cloud.shares) {
            if (s.toUid.equals(Cloud.currentUid) && s.devIds.remove(devId)) {
                Cloud.ok(callback);
                Cloud.sharesChanged();
                return;
            }
        }
        Cloud.fail(callback, Cloud.NOT_FOUND);
    }

    private static Share find(String fromUid, String toUid) {
        for (Share s : Cloud.shares) {
            if (s.fromUid.equals(fromUid) && s.toUid.equals(toUid)) {
                return s;
            }
        }
        return null;
    }

    private static Share received(long id) {
        for (Share s : Cloud.shares) {
            if (s.id == id && s.toUid.equals(Cloud.currentUid)) {
                return s;
            }
        }
        return null;
    }

    /** The nickname, or the account when there is none. */
    private static String shown(Account a) {
        return a.nickName == null || a.nickName.isEmpty() ? Cloud.name(a) : a.nickName;
    }

    private static SharedUserInfoBean receiverBean(Share s) {
        Account to = Cloud.accounts.get(s.toUid);
        SharedUserInfoBean bean = new SharedUserInfoBean();
        bean.setMemeberId(s.id);
        bean.setUserName(Cloud.name(to));
        bean.setRemarkName(shown(to));
        bean.setIconUrl(to.headPic);
        return bean;
    }

    private static SharedUserInfoBean giverBean(Share s) {
        Account from = Cloud.accounts.get(s.fromUid);
        SharedUserInfoBean bean = new SharedUserInfoBean();
        bean.setMemeberId(s.id);
        bean.setUserName(Cloud.name(from));
        bean.setRemarkName(s.remark == null ? shown(from) : s.remark);
        bean.setIconUrl(from.headPic);
        return bean;
    }
}
