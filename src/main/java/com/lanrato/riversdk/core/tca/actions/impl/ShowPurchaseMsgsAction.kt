/*
 * Holds the event names that may show in-app purchase messages and decides when to show them. init
 * appends events from a resource string, and initFromRemoteConfig sets code and appends events
 * from the remote config JSON. process takes the event type and name from a trigger and passes
 * them to showInAppMessages. That method calls InAppMessageManager only when the context passes
 * isValidActivity, the list is non-empty, the platform is Google Play and code is 1. So
 * initFromRemoteConfig must have set code to 1 before any message can show.
 */
package com.lanrato.riversdk.core.tca.actions.impl

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.action.TcaAction
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SdkManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.inapp.InAppMessageManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

/**
 * 触发显示应用内购买信息的动作
 *
 * 支持的事件以逗号分隔，来自资源配置或 RC 中 showInAppMessages 的 events 字段
 */
object ShowPurchaseMsgsAction : TcaAction("showPurchaseMsg") {

    private const val RC_SHOW_INAPP_MESSAGES = "showInAppMessages"
    /**
     * Both init paths append to this list, so an event can appear twice. Matching uses contains,
     * so a duplicate only changes the logged size.
     */
    private val SUPPORT_EVENTS: MutableList<String> = ArrayList()
    private val TAG = "ShowPurchaseMsgsAction"

    /**
     * Only initFromRemoteConfig assigns this. Until then it stays 0, which keeps isActivated
     * false.
     */
    private var code = 0

    /**
     * Example: " purchase , level_up" appends "purchase" and "level_up".
     */
    private fun addEvents(events: String?) {
        if (StringUtils.isNotEmpty(events)) {
            // Entries are trimmed but not de-duplicated. Every call appends to the list without
            // clearing it.
            val eventList = events!!.split(",")
            if (eventList.isNotEmpty()) {
                SUPPORT_EVENTS.addAll(eventList.map { it.trim() })
            }
            LogHelper.i(TAG, "SUPPORT_SHOW_PURCHASE_MSGS_EVENTS size:" + SUPPORT_EVENTS.size + " events:" + SUPPORT_EVENTS.joinToString())
        }
    }

    override fun getTag(): String = TAG

    override fun init(context: Context?) {
        val events = ResourceUtils.getString(context, "SHOW_IN_APP_OFFER_EVENTS")
        addEvents(events)
    }

    fun initFromRemoteConfig(remoteConfig: FirebaseRemoteConfig?) {
        // A null remote config is read as an empty string, so the method returns without changing
        // code.
        val value = remoteConfig?.getString(RC_SHOW_INAPP_MESSAGES) ?: ""
        LogHelper.i(TAG, "initFromRemoteConfig value:" + value)
        if (StringUtils.isEmpty(value)) return
        try {
            val json = JSONObject(value)
            // optString returns an empty string when the key is absent, so a JSON object with no
            // code resets code to 0.
            val newCode = json.optString("code")
            val newEvents = json.optString("events")

            // A non-numeric code throws here and is logged below. code keeps its previous value
            // and no events are added.
            code = if (newCode.isNotEmpty()) {
                newCode.toInt()
            } else {
                0
            }

            // Remote events are added only when code is 1. Resource events stay in the list either
            // way, but isActivated is false when code is not 1.
            if (code == 1) {
                addEvents(newEvents)
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "initFromRemoteConfig error:$e")
        }
    }

    override fun process(context: Context?, trigger: Trigger?) {
        if (!isValidActivity(context) || SUPPORT_EVENTS.isEmpty() || trigger == null) return

        val eventType = trigger.eventType
        val eventName = trigger.eventName
        showInAppMessages(context, eventType, eventName)
    }

    fun showInAppMessages(context: Context?, eventType: String?, eventName: String) {
        if (!isValidActivity(context) || SUPPORT_EVENTS.isEmpty()) return

        if (!isActivated()) return

        // A matching name is still ignored when eventType is null or "custom_sdk_failed".
        if (StringUtils.isNotEmpty(eventName) && SUPPORT_EVENTS.contains(eventName)
            && eventType != null && eventType != "custom_sdk_failed"
        ) {
            LogHelper.i(TAG, "match event eventName:" + eventName + " eventType:" + eventType)
            InAppMessageManager.getHandler().showMessages(context as Activity)
        }
    }

    override fun getStage(): Int {
        return 2
    }

    override fun isActivated(): Boolean {
        // Example: code 1 on any platform other than Google Play still returns false.
        return (SdkManager.getInstance().getPlatform() == PlatformInfo.Platform.GOOGLEPLAY
                && code == 1)
    }

    fun parseParams(mode: Int, data: JSONObject?, extra: Any?) {
    }
}
