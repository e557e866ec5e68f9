/*
 * Declares what a third-party channel login integration must provide: init, login by type, login
 * with an existing token, logout, switching accounts and showing the channel's account center.
 * Every operation takes the current Activity.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;

import com.lanrato.riversdk.platform.PlatformApi;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 第三方平台登录API接口
 */
public interface LoginApi extends PlatformApi {

    void init(Activity activity);

    //不同渠道登录方式
    void login(Activity activity, UserType loginType, String serverId, String roleId, LoginCallback callback);

    void loginWithAccount(Activity activity, String loginId, String token, LoginCallback loginCallback);

    void logout(Activity activity);

    void switchAccount(Activity activity);

    /**
     * 显示渠道账户中心
     */
    void showAccountCenter(Activity activity);

}
