/*
 * Immutable pair holding a product id and the developer payload given with it at construction.
 */
package com.belnevel.symphony;

class BuyingProduct {
    private String mProductId;
    private String mDeveloperPayload;

    BuyingProduct(String productId, String devPayload) {
        mProductId = productId;
        mDeveloperPayload = devPayload;
    }

    String getProductId() {
        return mProductId;
    }

    String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
