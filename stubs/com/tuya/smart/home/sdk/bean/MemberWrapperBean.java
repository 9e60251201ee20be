/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean;

/** What to change about a home member (the new role), built with Builder. */
public class MemberWrapperBean implements java.io.Serializable {
    private long memberId;
    private long homeId;
    private String uid;
    private String account;
    private int role;

    public long getMemberId() {
        return memberId;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public int getRole() {
        return role;
    }

    public static class Builder {
        private final MemberWrapperBean bean = new MemberWrapperBean();

        public Builder setMemberId(long memberId) {
            bean.memberId = memberId;
            return this;
        }

        public Builder setHomeId(long homeId) {
            bean.homeId = homeId;
            return this;
        }

        public Builder setUid(String uid) {
            bean.uid = uid;
            return this;
        }

        public Builder setAccount(String account) {
            bean.account = account;
            return this;
        }

        public Builder setRole(int role) {
            bean.role = role;
            return this;
        }

        public MemberWrapperBean build() {
            MemberWrapperBean out = new MemberWrapperBean();
            out.memberId = bean.memberId;
            out.homeId = bean.homeId;
            out.uid = bean.uid;
            out.account = bean.account;
            out.role = bean.role;
            return out;
        }
    }
}
