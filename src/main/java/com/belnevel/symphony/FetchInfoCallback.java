/*
 * Callback that receives either the fetched SKU details or an error code and message, along with
 * the native pointer.
 */
package com.belnevel.symphony;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

interface FetchInfoCallback {
    public void OnSuccess(long cppPointer, List<String> skuKeys, List<SkuDetails> skus);
    public void OnError(long cppPointer, int errorCode, String errorMessage);
};
