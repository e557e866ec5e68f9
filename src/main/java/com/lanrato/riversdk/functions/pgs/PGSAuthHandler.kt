/*
 * Handles Play Games Services sign-in for the SDK's auth layer. init starts PlayGamesSdk with the
 * application context. The auth overload without extra forwards to the full auth with an empty
 * Bundle. Only authType 2 does any work: it passes config.appId as the web client id to
 * PGSLoginApi.operateGamesSnapshot. Success and cancel results go straight to the listener. Error
 * and failure results both become onFailure with PGS_SIGNIN_FAILED and a message from resources or
 * from the failure text.
 */
package com.lanrato.riversdk.functions.pgs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.auth.AuthHandler
import com.lanrato.riversdk.r1.callback.AuthResultListener
import com.google.android.gms.games.PlayGamesSdk

class PGSAuthHandler : AuthHandler() {

    companion object {
        const val TAG = "PGSAuthHandler"
    }

    /**
     * One PGSLoginApi is created per handler and reused for every auth call.
     */
    private var loginApi = PGSLoginApi()

    override fun init(context: Context?) {
    }

    override fun init(
        context: Context,
        config: PlatformInfo.Config?,
        listener: AuthResultListener<Int>?
    ) {
        // config and listener are ignored here, and the listener gets no callback from init.
        PlayGamesSdk.initialize(context.applicationContext)
    }

    override fun auth(
        activity: Activity,
        config: PlatformInfo.Config,
        authType: Int,
        listener: AuthResultListener<Bundle>
    ) {
        auth(activity, config, authType, Bundle(), listener)
    }

    override fun auth(
        activity: Activity,
        config: PlatformInfo.Config,
        authType: Int,
        extra: Bundle,
        listener: AuthResultListener<Bundle>
    ) {

        LogHelper.d(TAG, "auth--type:" + authType + ",appId:" + config.appId)
        // For any authType other than 2, the listener is never called.
        when (authType) {
            2 -> {
                pgsProfile(activity, config.appId, extra, listener)
            }
        }
    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    override fun dispose(context: Context?) {
    }

    override fun getName(): String {
        return TAG
    }

    private fun pgsProfile(
        activity: Activity,
        webClientId: String,
        extra: Bundle,
        listener: AuthResultListener<Bundle>
    ) {
        loginApi.operateGamesSnapshot(
            activity,
            webClientId,
            extra,
            object : PGSLoginApi.AuthCallback<Bundle> {
                override fun onSuccess(result: Bundle) {
                    listener.onSuccess(result)
                }

                override fun onCancel() {
                    listener.onCancel()
                }

                // errorCode, msg and authInfo are dropped, so the caller gets only the fixed
                // r1_pgs_auth_error text.
                override fun onError(errorCode: Int, msg: String, authInfo: Map<String, String>) {
                    handleProfileError(activity, listener)
                }

                override fun onFailed(errorCode: Int, msg: String) {
                    handleProfileFailed(activity, msg, listener)
                }

            })
    }

    internal fun handleProfileError(
        activity: Activity,
        listener: AuthResultListener<Bundle>
    ) {
        val msg = ResourceUtils.getString(activity, "r1_pgs_auth_error")
        listener.onFailure(PGSStatus.PGS_SIGNIN_FAILED, msg)
    }

    internal fun handleProfileFailed(
        activity: Activity,
        msg: String,
        listener: AuthResultListener<Bundle>
    ) {
        // Example: an empty msg reports the r1_pgs_auth_fail text, while "timeout" reports
        // "timeout". Both cases use PGS_SIGNIN_FAILED.
        val msgDefault = ResourceUtils.getString(activity, "r1_pgs_auth_fail")
        listener.onFailure(
            PGSStatus.PGS_SIGNIN_FAILED,
            if (StringUtils.isEmpty(msg)) msgDefault else msg
        )
    }

}
