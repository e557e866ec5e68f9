/*
 * Fetches a Google Play Games player ID and server auth token and hands them to the caller as a
 * Bundle through AuthCallback. operateGamesSnapshot logs the requested operation code and starts
 * fetchGamesProfile, which checks the sign-in state. An authenticated player goes straight to
 * fetchGamesInfo; otherwise retrySignIn runs one interactive sign-in first. fetchGamesInfo wraps
 * two Play Games Tasks as suspend calls, getGamePlayId and getGameAuthToken, and zips their
 * results. The isRetry flag, shared by fetchGamesProfile and retrySignIn, keeps each instance to
 * one sign-in attempt in flight.
 */
package com.lanrato.riversdk.functions.pgs

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.suspendCancellableCoroutine

class PGSLoginApi {

    /**
     * Bundle keys: PGS_OPERATION is read from the caller's request bundle, and PLAYER_ID and
     * SERVER_AUTH_TOKEN are written to the success bundle.
     */
    companion object {
        const val TAG = "PGSLoginApi"

        const val USER_PROFILE = "USER_PROFILE"
        const val PGS_OPERATION = "PGS_OPERATION"
        const val SERVER_AUTH_TOKEN = "SERVER_AUTH_TOKEN"
        const val PLAYER_ID = "PLAYER_ID"
    }

    /** 标识重试的标志 */
    private val isRetry = AtomicBoolean(false)

    /**
     * Checks the Play Games authentication state; if not authenticated, requests a single sign-in retry.
     */
    private fun fetchGamesProfile(
        activity: Activity,
        webClientId: String,
        authCallback: AuthCallback<Bundle>
    ) {
        LogHelper.i(TAG, "fetchGamesProfile")
        val signInClient = PlayGames.getGamesSignInClient(activity)
        // The check is asynchronous. A failed task and a successful one reporting not
        // authenticated both take the sign-in branch.
        signInClient.isAuthenticated().addOnCompleteListener { task: Task<AuthenticationResult> ->
            if (task.isSuccessful && (task.result?.isAuthenticated == true)) {
                fetchGamesInfo(activity, webClientId, authCallback)
            } else {
                LogHelper.e(TAG, "fetchGamesProfile--isAuthenticated() = false,request signIn")
                // One sign-in retry at a time: isRetry is cleared when that sign-in completes.
                // An unauthenticated result while it runs calls neither fetchGamesInfo nor
                // authCallback.
                if (isRetry.compareAndSet(false, true)) {
                    retrySignIn(activity, signInClient, webClientId, authCallback)
                }
            }
        }
    }

    /**
     * Returns at once. The callback fires later, from the coroutine launched here, with either
     * onSuccess or onFailed.
     */
    private fun fetchGamesInfo(
        activity: Activity,
        webClientId: String,
        authCallback: AuthCallback<Bundle>
    ) {
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so collect and catch
        // call the callback off the main thread.
        GlobalScope.launch {
            // zip pairs the single value from each flow, so the bundle is built only once both
            // values exist. An exception from either request skips collect and goes to catch.
            flow {
                emit(getGamePlayId(activity))
            }.zip(flow {
                emit(getGameAuthToken(activity, webClientId))
            }) { playerId, authToken ->
                Bundle().apply {
                    putString(PLAYER_ID, playerId)
                    putString(SERVER_AUTH_TOKEN, authToken)
                }
            }.catch { e ->
                LogHelper.e(TAG, "fetchGamesInfo failure:$e")
                // Both failure paths use PGS_SIGNIN_FAILED. The message is empty when the exception
                // carries none.
                authCallback.onFailed(
                    PGSStatus.PGS_SIGNIN_FAILED,
                    e.message ?: ""
                )
            }.collect { bundle ->
                authCallback.onSuccess(bundle)
            }
        }
    }

    /**
     * Turns the Task-based currentPlayerId call into a suspend call. Success resumes with the ID;
     * failure throws a generic Exception into fetchGamesInfo, whose catch turns it into onFailed.
     */
    internal suspend fun getGamePlayId(activity: Activity): String =
        suspendCancellableCoroutine { continuation ->
            val playersClient = PlayGames.getPlayersClient(activity)
            playersClient.currentPlayerId
                .addOnCompleteListener { currentPlayerIdTask: Task<String> ->
                    if (currentPlayerIdTask.isSuccessful) {
                        val playerId = currentPlayerIdTask.result
                        continuation.resume(playerId)
                        LogHelper.i(TAG, "playId:$playerId")
                    } else {
                        continuation.resumeWithException(Exception("get playerId failure"))
                    }
                }
        }

    /**
     * Requests a server auth code for webClientId without forcing a token refresh; success resumes
     * the coroutine with the token string.
     */
    internal suspend fun getGameAuthToken(activity: Activity, webClientId: String): String =
        suspendCancellableCoroutine { continuation ->
            val signInClient = PlayGames.getGamesSignInClient(activity)
            signInClient.requestServerSideAccess(/*serverClientId*/ webClientId, /*forceRefreshToken*/
                false
            )
                .addOnCompleteListener { serverAuthTokenTask: Task<String> ->
                    if (serverAuthTokenTask.isSuccessful) {
                        val serverAuthToken = serverAuthTokenTask.result
                        continuation.resume(serverAuthToken)
                        LogHelper.i(TAG, "serverAuthToken received")
                    } else {
                        // The coroutine gets only a generic message. The failure listener added
                        // next is bound to the activity and only logs the detail, preferring the
                        // cause's message over the exception's own.
                        continuation.resumeWithException(Exception("get serverAuthToken failure"))
                        serverAuthTokenTask.addOnFailureListener(
                            activity,
                            OnFailureListener { exception: Exception ->
                                val detailMessage = exception.cause?.message ?: exception.message
                                LogHelper.e(
                                    TAG,
                                    "get serverAuthToken failure,detailMessage:$detailMessage"
                                )
                            })
                    }
                }
        }

    /**
     * Runs the interactive sign-in. Its listener clears isRetry before checking the outcome, so a
     * later fetchGamesProfile call can start another attempt whether this one succeeds or fails.
     */
    private fun retrySignIn(
        activity: Activity,
        signInClient: GamesSignInClient,
        webClientId: String,
        authCallback: AuthCallback<Bundle>
    ) {
        LogHelper.e(TAG, "fetchGamesProfile--request signIn then retry")
        signInClient.signIn()
            .addOnCompleteListener { retryTask: Task<AuthenticationResult> ->
                isRetry.set(false)
                if (retryTask.isSuccessful && retryTask.result?.isAuthenticated == true) {
                    fetchGamesInfo(activity, webClientId, authCallback)
                } else {
                    // The logged value is null for a failed task and the reported authentication
                    // flag otherwise.
                    LogHelper.d(
                        TAG,
                        "fetchGamesProfile retry failed-${if (retryTask.isSuccessful) retryTask.result?.isAuthenticated else null}"
                    )
                    // Failed Retry
                    authCallback.onFailed(
                        PGSStatus.PGS_SIGNIN_FAILED,
                        "Authenticated failed"
                    )
                }
            }
    }

    /**
     * Public entry. The operation code defaults to 0 and is only logged, so every request takes
     * the same sign-in and fetch path whatever its code.
     */
    fun operateGamesSnapshot(
        activity: Activity,
        webClientId: String,
        bundle: Bundle,
        authCallback: AuthCallback<Bundle>
    ) {
        bundle.apply {
            val operate = getInt(PGS_OPERATION, 0)
            LogHelper.i(TAG, "operateGamesSnapshot-operate=$operate")
        }

        fetchGamesProfile(activity, webClientId, authCallback)
    }

    /**
     * Result sink for the flow, where onSuccess receives the Bundle holding PLAYER_ID and
     * SERVER_AUTH_TOKEN and onFailed receives PGSStatus.PGS_SIGNIN_FAILED with a message.
     */
    interface AuthCallback<T> {
        fun onError(code: Int, msg: String, params: Map<String, String>)
        fun onCancel()
        fun onSuccess(bundle: T)
        fun onFailed(code: Int, msg: String)
    }

}
