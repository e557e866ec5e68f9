// Stand-in for the publisher SDK's signed-in user record: RiverSDKApi fills it on sign-in and clears it
// on sign-out ("" when signed out); the DMA consent status is null (unknown) until set.
package com.lanrato.riversdk.core.model;

public class UserInformation {
    private static final UserInformation INSTANCE = new UserInformation();
    private String userId = "";
    private String loginAccount = "";
    private String dmaStatus;

    public static UserInformation getInstance() {
        return INSTANCE;
    }

    public synchronized void setUser(String userId, String loginAccount) {
        this.userId = userId == null ? "" : userId;
        this.loginAccount = loginAccount == null ? "" : loginAccount;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getLoginAccount() {
        return loginAccount;
    }

    public synchronized String getDMAStatus() {
        return dmaStatus;
    }

    public synchronized void setDMAStatus(String status) {
        dmaStatus = status;
    }
}
