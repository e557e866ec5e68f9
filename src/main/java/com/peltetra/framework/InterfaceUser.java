package com.peltetra.framework;

/**
 * A user (sign-in) plugin as the framework and the game see it.
 */
public interface InterfaceUser {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void setDebugMode(boolean debug);

    boolean isSupportFunction(String functionName);

    void login();

    boolean isLogined();

    String getUserID();

    String getUserIDPrefix();

    String getUserIDWithPrefix();

    String getLoginUserType();

    void setGameUserInfo(GameUserInfo userInfo);
}
