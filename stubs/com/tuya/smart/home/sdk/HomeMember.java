/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Account;
import com.tuya.smart.home.sdk.Cloud.Home;
import com.tuya.smart.home.sdk.Cloud.Member;
import com.tuya.smart.home.sdk.api.ITuyaHomeMember;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.MemberWrapperBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of homes. Anyone may leave; admins and the owner may remove or change members below
 * them; only the owner hands the home over.
 */
class HomeMember implements ITuyaHomeMember {
    @Override
    public void queryMemberList(long homeId, ITuyaGetMemberListCallback callback) {
        // Unlike the Tuya SDK, which asks its cloud for the member list, this stub builds the list
        // from the in-process Cloud.homes state of the home.
        Home h = Cloud.homes.get(homeId);
        if (Cloud.mine(homeId) == null) {
            Cloud.post(() -> callback.onError(Cloud.NO_HOME[0], Cloud.NO_HOME[1]));
            return;
        }
        List<MemberBean> list = new ArrayList<>();
        for (Member m : h.members) {
            Account a = Cloud.accounts.get(m.uid);
            MemberBean bean = new MemberBean();
            bean.setMemberId(m.id);
            bean.setHomeId(homeId);
            bean.setUid(m.uid);
            bean.setAccount(Cloud.name(a));
            bean.setNickName(m.name != null ? m.name : a.nickName);
            bean.setHeadPic(a.headPic);
            bean.setRole(m.role);
            list.add(bean);
        }
        Cloud.post(() -> callback.onSuccess(list));
    }

    @Override
    public void addMember(MemberWrapperBean bean, ITuyaDataCallback<MemberBean> callback) {
        Member me = Cloud.mine(bean.getHomeId());
        Account a = Cloud.me() == null ? null : Cloud.byKey(Cloud.key(Cloud.me().countryCode, bean.getAccount()));
        if (me == null || me.role < 1 || bean.getRole() >= me.role) {
            Cloud.post(() -> callback.onError(Cloud.NO_PERMISSION[0], Cloud.NO_PERMISSION[1]));
            return;
        }
        if (a == null) {
            Cloud.post(() -> callback.onError(Cloud.NO_ACCOUNT[0], Cloud.NO_ACCOUNT[1]));
            return;
        }
        Home h = Cloud.homes.get(bean.getHomeId());
        Member m = Cloud.member(h, a.uid);
        if (m == null) {
            m = Cloud.addMember(h, a.uid, bean.getRole());
        }
        MemberBean added = new MemberBean();
        added.setMemberId(m.id);
        added.setHomeId(h.id);
        added.setUid(a.uid);
        added.setAccount(Cloud.name(a));
        added.setNickName(m.name != null ? m.name : a.nickName);
        added.setHeadPic(a.headPic);
        added.setRole(m.role);
        Cloud.post(() -> callback.onSuccess(added));
    }

    /** The member, if the signed-in user may act on them (themselves, or someone of a lower role as admin). */
    private Member target(long memberId, IResultCallback callback) {
        Home h = Cloud.homeOfMember(memberId);
        Member me = h == null ? null : Cloud.member(h, Cloud.currentUid);
        Member m = null;
        if (h != null) {
            for (Member x : h.members) {
                if (x.id == memberId) {
                    m = x;
                }
            }
        }
        if (me == null) {
            Cloud.fail(callback, Cloud.NOT_FOUND);
            return null;
        }
        if (m != me && (me.role < 1 || m.role >= me.role)) {
            Cloud.fail(callback, Cloud.NO_PERMISSION);
            return null;
        }
        return m;
    }

    @Override
    public void removeMember(long memberId, IResultCallback callback) {
        Member m = target(memberId, callback);
        if (m == null) {
            return;
        }
        if (m.role == 2) {
            Cloud.fail(callback, Cloud.NO_PERMISSION);
            return;
        }
        Home h = Cloud.homeOfMember(memberId);
        h.members.remove(m);
        if (m.uid.equals(Cloud.currentUid)) {
            Cloud.loaded.remove(h.id);
        }
        Cloud.homeChanged(h.id);
        Cloud.ok(callback);
    }

    @Override
    public void updateMember(MemberWrapperBean bean, IResultCallback callback) {
        Member m = target(bean.getMemberId(), callback);
        if (m == null) {
            return;
        }
        Home h = Cloud.homeOfMember(bean.getMemberId());
        Member me = Cloud.member(h, Cloud.currentUid);
        if (bean.getRole() == 2) {
            if (me.role != 2 || m == me) {
                Cloud.fail(callback, Cloud.NO_PERMISSION);
                return;
            }
            me.role = 1;
        } else if (bean.getRole() >= me.role && m != me || bean.getRole() > me.role) {
            Cloud.fail(callback, Cloud.NO_PERMISSION);
            return;
        }
        m.role = bean.getRole();
        Cloud.homeChanged(h.id);
        Cloud.ok(callback);
    }

    /** Names the member in this home and makes them admin or plain member. */
    @Override
    public void updateMember(long memberId, String nickName, boolean admin, IResultCallback callback) {
        Member m = target(memberId, callback);
        if (m == null) {
            return;
        }
        if (m.role == 2 || Cloud.member(Cloud.homeOfMember(memberId), Cloud.currentUid).role < 1) {
            Cloud.fail(callback, Cloud.NO_PERMISSION);
            return;
        }
        m.name = nickName;
        m.role = admin ? 1 : 0;
        Cloud.ok(callback);
    }
}
