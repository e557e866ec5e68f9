/*
 * Plain holder that pairs a game's product id with the matching store product id;
 * IAPOnlineSq37games uses the pair to key fetched store details by the game's id, and toString
 * serves logging.
 */
package com.peltetra.framework;

public class ProductIdModel {
    private String cp_product_id;
    private String platform_product_id;

    public String getCp_product_id() {
        return cp_product_id;
    }

    public void setCp_product_id(String cp_product_id) {
        this.cp_product_id = cp_product_id;
    }

    public String getPlatform_product_id() {
        return platform_product_id;
    }

    public void setPlatform_product_id(String platform_product_id) {
        this.platform_product_id = platform_product_id;
    }

    @Override
    public String toString() {
        return "ProductIdModel{" +
                "cp_product_id='" + cp_product_id + '\'' +
                ", platform_product_id='" + platform_product_id + '\'' +
                '}';
    }
}
