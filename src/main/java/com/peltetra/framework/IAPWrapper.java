/*
 * Bridges the purchase flow and the game. Plugins report pay results, which reach the game's
 * listener under kind "iap". The game builds a request table, sends it to its order server and
 * parses the answer into an order id. Every value in the tables is a string, and nulls are stored
 * as "".
 */
package com.peltetra.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Carries purchase results to the game and asks the game's order server for order ids.
 */
public class IAPWrapper {

    private static final String LOG_TAG = "IAPWrapper";

    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        // The adapter is not used; only the code and message reach the listener.
        PluginWrapper.deliverActionResult("iap", code, msg);
    }

    public static Hashtable<String, String> formatPayRequestData(String price, String roleId, String serverId, String userId,
                                                                 String productId, String productName, String coinNum,
                                                                 String productType, String productCount, String ext) {
        Hashtable<String, String> data = new Hashtable<String, String>();
        // UserWrapper.put stores null as "", since a Hashtable rejects null values.
        UserWrapper.put(data, "price", price);
        UserWrapper.put(data, "roleId", roleId);
        UserWrapper.put(data, "serverId", serverId);
        UserWrapper.put(data, "userId", userId);
        UserWrapper.put(data, "productId", productId);
        UserWrapper.put(data, "productName", productName);
        UserWrapper.put(data, "coinNum", coinNum);
        UserWrapper.put(data, "productType", productType);
        UserWrapper.put(data, "productCount", productCount);
        UserWrapper.put(data, "ext", ext);
        return data;
    }

    /**
     * POSTs the entries to the table's r_order_url (not itself sent); the answer comes on the main
     * thread.
     */
    public static void getPayOrderId(Context context, Hashtable<String, String> request, final SdkHttpListener listener) {
        // Copying keeps r_order_url in the caller's table while it is removed from what is sent.
        Hashtable<String, String> params = new Hashtable<String, String>(request);
        String url = params.remove("r_order_url");
        Log.d(LOG_TAG, "getPayOrderId " + url + " " + params);
        PluginWrapper.post(url, params, listener);
    }

    /**
     * {"status":"ok","data":{"order_id":..,"platform_product_id":..}} -> the order id; null for any
     * other answer.
     */
    public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // optString gives "" for a missing key, so a missing order_id counts as empty. For
            // example, {"status":"ok","data":{"order_id":"A7"}} gives "A7", while status "fail" or
            // no data gives null.
            if (!"ok".equals(json.optString("status")) || data == null || TextUtils.isEmpty(data.optString("order_id"))) {
                Log.w(LOG_TAG, "order refused: " + response);
                return null;
            }
            return new GetOrderIdCallbackDataInfo(data.optString("order_id"));
        } catch (Exception e) {
            // Text that isn't a JSON object lands here and also gives null.
            Log.e(LOG_TAG, "bad order answer: " + response, e);
            return null;
        }
    }
}
