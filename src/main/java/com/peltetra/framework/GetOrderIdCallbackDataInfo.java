package com.peltetra.framework;

/**
 * The order server's answer to an order request.
 */
public class GetOrderIdCallbackDataInfo {
    public String orderId;

    public GetOrderIdCallbackDataInfo(String orderId) {
        this.orderId = orderId;
    }
}
