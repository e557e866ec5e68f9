/*
 * Connects in-app payment to the RiverSDKApi purchase flow and collects store product details for
 * the framework. A payment goes through payForProduct, which checks init, network and login
 * (logging in first if needed). Then getPayOrderId normalizes price and count, asks the server for
 * an order id and possibly a replacement product id, and payInSDK builds a Bundle and starts the
 * SDK purchase. Every outcome ends in payResult, which hands a code to IAPWrapper. Product lookups
 * go through reqProducts and reqProductSubs into sdkRequestGoogleSkuDetail, which merges replies
 * into the static skuAllDetail and reports once both the in-app and the subscription reply have
 * arrived. The constructor stores the Context in a static field that the static lookup methods
 * cast to Activity, so an instance must be built before any lookup.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineSq37games implements InterfaceIAP {

	/**
	 * Holds this instance; it is passed to initSDK and IAPWrapper as the plugin that reports
	 * purchase results.
	 */
	private InterfaceIAP mAdapter;
	/**
	 * Static so the static product-lookup methods can reach it; each new instance overwrites it,
	 * and it must be an Activity for the SDK calls that cast it.
	 */
	private static Context mContext;
	/**
	 * Set from the server's order reply before payInSDK runs and sent to the SDK as cpOrderId; it
	 * stays null until the first order reply is handled.
	 */
	private String mOrderId;

	private static final String LOG_TAG = "IAPOnlineSq37games";
	/**
	 * Pairs the game's product ids with store ids; sdkRequestGoogleSkuDetail reads it to key
	 * skuAllDetail by the game's id.
	 */
	public static List<ProductIdModel> productIdList = new ArrayList<ProductIdModel>();
	/**
	 * Last product list parsed by sdkRequestGoogleSkuDetail, shared by every call of either lookup
	 * type.
	 */
	private static JSONArray jsonArray;

	/**
	 * Keys are "inapp" and "subscription" with the value "1"; nothing in this class removes them,
	 * so once both are set, each later reply sends skuAllDetail again.
	 */
	public static Map<String, String> skuDetailRecordMap = new HashMap<>();//用来记录37 sdk获取商品信息回调和类型,当返回两种类型后再将商品信息返回给CP

	/**
	 * Accumulates product details across both lookup types, keyed by the game's product id; a
	 * later reply for the same id overwrites the earlier entry.
	 */
	static JSONObject skuAllDetail = new JSONObject();

	/**
	 * Passed to the SDK as the lookup type and checked again in the callback to tell which kind of
	 * reply arrived.
	 */
	public static final int inappType = 1;
	public static final int subsType = 2;

	/**
	 * Building an instance is what starts SDK setup, because configDeveloperInfo posts initSDK
	 * from here.
	 */
	public IAPOnlineSq37games(Context pContext) {
		mContext = pContext;
		mAdapter = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	public String getOrderId(){
		return mOrderId;
	}

	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return Sq37gamesWrapper.getInstance().getPluginId();
	}

	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return Sq37gamesWrapper.getInstance().getPluginVersion();
	}

	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return Sq37gamesWrapper.getInstance().getSDKVersion();
	}
	
    //pay for product
    public void payForProduct(final Hashtable<String, String> curCPInfo) {
        // curCPInfo must not be null, since its toString is logged before any check.
        LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Result codes chosen here are 1 when the SDK is not initialized and 3 when there
                // is no network; later codes come from getPayOrderId and payInSDK.
                if (!Sq37gamesWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                    return;
                }
                if (!Sq37gamesWrapper.getInstance().networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                    return;
                }
                if (Sq37gamesWrapper.getInstance().isLogined()) {//登录成功后，并获取订单id
                    getPayOrderId(curCPInfo);
                } else {
                    // When not logged in, the purchase resumes with the same info only after a
                    // successful login; a failed login ends it with code 1.
                    Sq37gamesWrapper.getInstance().userLogin(new ILoginCallback() {
                        @Override
                        public void onSuccessed(int code, String msg) {
                            getPayOrderId(curCPInfo);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            payResult(1, "login fail,msg:" + msg);
                        }
                    });
                }
            }

        });
    }
	
	// no used for game, but compiler needs.
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	// configure developer info. it is called from the constructor.
    private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
        LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
        // Init runs on the main thread, and the login callback handed to initSDK turns later login
        // outcomes into payResult codes 5 for success and 6 for failure.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback loginCallback = new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        payResult(5,msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        payResult(6,msg);

                    }
                };
                String sdkName = "IAPOnlineSq37games";
                // A false return from initSDK also reports code 6, the same code as a failed
                // login.
                if (!Sq37gamesWrapper.getInstance().initSDK(mContext, sdkName, curCPInfo, mAdapter, loginCallback)) {
                    payResult(6, "initSDK false");
                }
            }
        });
    }


    /**
     * Validates and normalizes the game's product info, asks the server for an order id, then
     * hands off to payInSDK. It changes productInfo in place, so the caller's table sees the new
     * price, count, EXT and possibly Product_Id.
     */
    private void getPayOrderId(final Hashtable<String, String> productInfo) {
		String productId = productInfo.get("Product_Id");
		String productName = productInfo.get("Product_Name");
		String productPrice = productInfo.get("Product_Price");
		String productCount = productInfo.get("Product_Count");
		String roleId = productInfo.get("Role_Id");
		String roleName = productInfo.get("Role_Name");
		String serverId = productInfo.get("Server_Id");
		String productType = productInfo.get("Product_Type");
		String coinNum = productInfo.get("Coin_Num");
		String productExt = productInfo.get("EXT");
		// Product_Type, Coin_Num and EXT may be absent; if any of the seven listed keys is
		// missing, the purchase ends with code 4.
		if(productId==null||productName==null||productPrice==null||productCount==null||roleId==null||roleName==null||serverId==null){
			LogD("something is null");
			payResult(4, "something is null");
			return;
		}
		productExt = productExt==null?"":productExt;

		// 数量至少为1，单价至少为0.01，总价保留两位小数
		int count = Integer.parseInt(productCount);
		// A count of zero or less is raised to 1.
		if(count<1){
			count=1;
		}
		float price = Float.parseFloat(productPrice);
		// Any unit price below 0.01 is raised to 0.01.
		if(price<0.01){
			price=0.01f;
		}
		// Product_Price becomes the total rather than the unit price: a price of 1.99 and a count
		// of 3 give about 5.97 as a float, which is formatted as "5.97".
		float basicNum = price*count;
		productPrice = new DecimalFormat("0.00").format(basicNum);
		productCount = String.valueOf(count);

		// Written back so payInSDK sees the normalized values; EXT is stored as an empty string
		// rather than left absent.
		productInfo.put("Product_Price",productPrice);
		productInfo.put("Product_Count",productCount);
		productInfo.put("EXT",productExt);

		// The user id comes from the wrapper's login state, which is why payForProduct makes sure
		// of a login first.
		Hashtable<String, String> requestList = IAPWrapper.formatPayRequestData(
				productPrice,
				roleId,
				serverId,
				Sq37gamesWrapper.getInstance().getUserID(),
				productId, productName, coinNum, productType, productCount, productExt);

		// Adds the order endpoint configured under this plugin's name.
		requestList.put("r_order_url", Wrapper.getSDKParm_r_order_url(Sq37gamesWrapper.getInstance().getPluginName()));
		IAPWrapper.getPayOrderId(
				mContext,
				requestList,
				new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				LogD("getPayOrderId onResponse:"+response);

				// A null parse result means the server reply was not usable, and the purchase ends
				// with code 1.
				GetOrderIdCallbackDataInfo handlerOrderInfo = IAPWrapper.handlerGetOrderIdDataFromServer(response);
				if(handlerOrderInfo!=null){
					mOrderId = handlerOrderInfo.orderId;

					// The order id is already set at this point; this block only tries to swap in
					// the store product id, and a JSON error is printed so the purchase still goes
					// on with the original Product_Id.
					try {
						JSONObject responseJSONObject = new JSONObject(response);
						String status = responseJSONObject.getString("status");
						JSONObject dataObject = responseJSONObject.getJSONObject("data");

						// Only a status of "ok" with a non-empty platform_product_id replaces
						// Product_Id.
						if ("ok".equals(status) && dataObject != null) {
							String newProductId = dataObject.getString("platform_product_id");
							if (!TextUtils.isEmpty(newProductId)) {
								Log.d("dev", "platform_product_id: " + newProductId);
								productInfo.put("Product_Id", newProductId);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					payInSDK(productInfo);

				}else{
					payResult(1, "status error");
				}


			}

			@Override
			public void onError() {
				// A failed request reports code 1.
				payResult(1, "getPayOrderId onError");
			}
		});

    }

	/**
	 * Starts the purchase in the 37games SDK once the order id is known.
	 * 
	 * @param productInfo
	 *            product info.
	 */
	private void payInSDK(final Hashtable<String, String> productInfo) {
		try {

				LogD("pay params:");
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						String roleId = productInfo.get("Role_Id");
						String roleName = productInfo.get("Role_Name");
						String roleLevel = productInfo.get("Role_Level");
						String serverId = productInfo.get("Server_Id");
						String productId = productInfo.get("Product_Id");
						String otherString = productInfo.get("Other");
						Log.d(LOG_TAG,"other-->"+otherString);
						boolean isSubPay = false;
						// Other is an optional JSON string; if it is missing or its JSON cannot be
						// read, isSubPay stays false and the purchase goes as a one-time buy.
						try {
							JSONObject otherJsonObject = new JSONObject(otherString);
							isSubPay = otherJsonObject.optBoolean("isSubPay");
						} catch (Exception e) { // a null Other throws NPE, not JSONException
							e.printStackTrace();
						}

						String ext = productInfo.get("EXT");
						Log.d(LOG_TAG,
								"roleId:"+ roleId
								+"  roleName:"+ roleName
								+"  roleLevel:"+ roleLevel
								+"  serverId:"+ serverId
								+"  productId:"+ productId
								+" mOrderId:"+ mOrderId
								+" isSubPay："+ isSubPay
						);
						Bundle bundle = new Bundle();
						if(isSubPay){
							bundle.putInt("purchaseType", 2); // 购买类型 1：复购，2：订阅
						}else{
							bundle.putInt("purchaseType", 1); // 购买类型 1：复购，2：订阅
						}

						bundle.putString("roleId", roleId);
						bundle.putString("roleName", roleName);
						bundle.putString("roleLevel", roleLevel);
						bundle.putString("serverId", serverId);
						bundle.putString("productId", productId);
						bundle.putString("cpOrderId", mOrderId);
						// The remaining fields are sent empty.
						bundle.putString("cpProductId", "");
						bundle.putString("tagCurrency", "");
						bundle.putString("tagMoney", "");
						bundle.putString("productDesc", "");
						bundle.putString("remark", "");

						LogD("支付参数化"+bundle.toString());
						// mContext is cast to Activity here, so the instance must have been built
						// with an Activity.
						RiverSDKApi.getInstance().sqSDKInAppPurchase((Activity) mContext, bundle, new SDKCallback() {
							@Override
							public void onResult(int statusCode, Map<String, String> data) {
								// Only status 1 counts as success and maps to payResult 0; any
								// other status maps to 1, and the SDK's msg is only logged.
								if (1 == statusCode) {
									LogD("pay success, productId:" +data.get("productId"));
									payResult(0, "pay success");
								} else {
									LogD("pay failed, msg:-"+ data.get("msg") +"==== statusCode："+ statusCode);
									payResult(1, "pay failed");
								}
							}
						});
					}
				});

		} catch (Exception e) {
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
	}


	/**
	 * Empty or null input returns without a lookup, so no in-app reply is recorded and the
	 * combined report still waits for one.
	 */
	public  static  void reqProducts(String productInfo)
	{
		LogD("reqProducts() invoked! productInfo is " + productInfo);
		if(TextUtils.isEmpty(productInfo))
			return;
		sdkRequestGoogleSkuDetail(productInfo, inappType);
	}

	/**
	 * Works like reqProducts but asks for subscription products; empty input likewise records no
	 * reply.
	 */
	public  static  void reqProductSubs(String productInfo)
	{
		LogD("reqProductSubs invoked! productInfo is " + productInfo);
		if(TextUtils.isEmpty(productInfo))
			return;

		sdkRequestGoogleSkuDetail(productInfo, subsType);
	}

	/**
	 * Takes a JSON array of objects, gathers each platform_product_id, asks the SDK for their
	 * details and merges the reply into skuAllDetail; type both selects the SDK lookup and marks
	 * which reply arrived.
	 */
	public static void sdkRequestGoogleSkuDetail(String productInfo, int type) {
		try {
			jsonArray = new JSONArray(productInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<String> skuList = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Each element is parsed again from its string form; elements without
				// platform_product_id, or that are not objects, are logged or printed and left out
				// of skuList.
				JSONObject obj = new JSONObject(jsonArray.get(i).toString());
				if(obj.has("platform_product_id")) {
					skuList.add(obj.getString("platform_product_id"));
				}else{
					LogD(" productInfo no include platform_product_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < skuList.size(); i++) {
			LogD("skuList:" + skuList.get(i));
		}
		if (productIdList == null) {
			productIdList = new ArrayList<ProductIdModel>();
		}
		LogD(productIdList.size() + " productType " + type);
		RiverSDKApi.getInstance().sqSDKRequestGoogleSkuDetail((Activity) mContext, type, skuList, new SDKCallback() {
			@Override
			public void onResult(int statusCode, Map<String, String> data) {
				LogD("37games reqProductsInfo params:" + data);

				// The reply is recorded before its status is checked, so a failed lookup still
				// counts toward the combined report.
				if(type==inappType) {
					skuDetailRecordMap.put("inapp", "1");
				}else{
					skuDetailRecordMap.put("subscription", "1");
				}
					if (1 == statusCode) {
						// Only the map's values are used; each is a JSON string whose jsonData
						// field holds another JSON string with the productId.
						List<String> jsonDatas = new ArrayList<String>(data.values());
						if (jsonDatas.size() > 0) {
							// Maps the store productId to its detail JSON; if a productId repeats,
							// the last entry wins.
							HashMap<String, String> skuIdMap = new HashMap<String, String>();

							for (int i = 0; i < jsonDatas.size(); i++) {
								try {
									JSONObject allDetail = new JSONObject(jsonDatas.get(i));
									JSONObject jsonData = new JSONObject(allDetail.optString("jsonData"));
									String productId = jsonData.get("productId").toString();
									skuIdMap.put(productId, jsonData.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

								try {
									// Details are copied only for products in productIdList, keyed
									// by the game's product id; store products not in the list are
									// dropped, and listed ids missing from the reply are logged.
									for (int j = 0; j < productIdList.size(); j++) {
										if(skuIdMap.containsKey(productIdList.get(j).getPlatform_product_id())) {
											JSONObject productDetail = new JSONObject(skuIdMap.get(productIdList.get(j).getPlatform_product_id()));
											if (productIdList.get(j).getPlatform_product_id().equals(productDetail.get("productId"))) {
												// skuDetailsToken is removed before the detail is
												// stored for the framework.
												productDetail.remove("skuDetailsToken");
												skuAllDetail.put(productIdList.get(j).getCp_product_id(), productDetail);
											}
										}else{
											Log.e(LOG_TAG,"37国际化信息中没有 "+productIdList.get(j).getPlatform_product_id()+"商品id");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}


							// A successful lookup that returned details marks this plugin as the
							// current pay plugin.
							RSDKPlatform.getInstance().setCurrentPayPluginId(Sq37gamesWrapper.getInstance().getPluginId());

						} else {
							LogD("skuDetailsList is null");
						}
					} else {
						LogD("get reqProductsInfo fail"+type);
					}


				// Reports the merged details with action code 1010 once both types have replied;
				// for example, an in-app reply alone sends nothing, and the subscription reply
				// that follows sends both sets together.
				if(skuDetailRecordMap.containsKey("inapp") && skuDetailRecordMap.containsKey("subscription")){
					LogD(" ~国际化信息~ "+skuAllDetail);
					UserWrapper.onActionResult(UserSq37games.mAdapter, 1010, skuAllDetail.toString());
				}
			}
		});
	}


	protected static void LogE(String msg, Exception e) {
		// The stack trace is logged only when an exception is given.
		if(e==null){
			Log.e(LOG_TAG, msg);
		}else{
			Log.e(LOG_TAG, msg, e);
		}
	}

	/**
	 * Writes the message to the debug log with a "===> " prefix.
	 * 
	 * @param msg
	 *            The message to print out.
	 */
	protected static void LogD(String msg) {
		try {
				Log.d(LOG_TAG, "===> " + msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	/**
	 * Every purchase outcome in this class ends here; the codes used are 0 success, 1 failure, 3
	 * no network, 4 missing info, 5 login success, and 6 init or login failure.
	 */
	public void payResult(int ret, String msg) {
		LogD("payResult( " + ret + ", " + msg + ") invoked!");
		IAPWrapper.onPayResult(mAdapter,
				ret,
				msg);
	}




}
