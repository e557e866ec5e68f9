package com.peltetra.framework;

import java.util.Hashtable;

/**
 * A purchase plugin; its results come back through IAPWrapper.onPayResult.
 */
public interface InterfaceIAP {
    void payForProduct(Hashtable<String, String> productInfo);
}
