/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.bean.MemberWrapperBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

/** The members of homes. */
public interface ITuyaHomeMember {
    void queryMemberList(long homeId, ITuyaGetMemberListCallback callback);

    void removeMember(long memberId, IResultCallback callback);

    /** Gives the member the bean's role; role 2 hands the home over (the old owner becomes admin). */
    void updateMember(MemberWrapperBean bean, IResultCallback callback);

    void updateMember(long memberId, String nickName, boolean admin, IResultCallback callback);

    /** Adds an existing account of the signed-in user's region to the bean's home, with the bean's role. */
    void addMember(MemberWrapperBean bean, ITuyaDataCallback<MemberBean> callback);
}
