/*
 * Bridges Google Play Billing to native code: billing results are turned into JSON strings and
 * passed to native methods along with mCppPointer, the handle set by setCppPointer. create builds
 * the client and connects, a lost service connection reconnects through connect, and destroy ends
 * it. Product lookups try subscriptions first and then in-app items. Purchase queries run once per
 * SKU type, and their answers are merged in mQueryPurchases before one update reaches native code.
 * startAcknowledgePurchase looks up a product's type to choose between acknowledging a
 * subscription and consuming an in-app item.
 */
package com.belnevel.symphony;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppStore implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, PurchasesResponseListener,
        BillingClientStateListener, ConsumeResponseListener, PurchaseHistoryResponseListener {
    private SymphonyActivity mActivity = null;
    private BillingClient mBillingClient = null;
    /**
     * Native handle passed back as the first argument of every native callback; it stays 0 until
     * setCppPointer is called, so callbacks before that pass 0.
     */
    private long mCppPointer = 0;
    /**
     * Fixed query order, with subscriptions before in-app items. Its length also sets how many
     * purchase-query responses are merged before one update is sent.
     */
    private static final String[] SKU_TYPES = {BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP};
    /**
     * Holds the response count and collected purchases of the current queryPurchasesAsync round;
     * it is only touched through the synchronized methods below.
     */
    private QueryPurchases mQueryPurchases = new QueryPurchases();

    public InAppStore(SymphonyActivity activity) {
        mActivity = activity;
        activity.SetInAppStore(this);
    }

    public void setCppPointer(long cppPointer) {
        mCppPointer = cppPointer;
    }

    public void queryPurchasesAsync() {
        try {
            // Returns silently before create or after destroy.
            if (mBillingClient == null)
                return;

            // Starts one query per SKU type. Each answer arrives in onQueryPurchasesResponse,
            // which waits until all of them are in before reporting.
            for (String type : SKU_TYPES) {
                mBillingClient.queryPurchasesAsync(type, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create() {
        // Ends and drops any earlier client so only one connection is live.
        destroy();

        try {
            mBillingClient = BillingClient
                    .newBuilder(mActivity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            // The outcome arrives in onBillingSetupFinished.
            mBillingClient.startConnection(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connect() {
        try {
            if (mBillingClient == null)
                return;

            // Only a DISCONNECTED client is restarted; a client that is connecting, connected or
            // closed is left alone.
            if (mBillingClient.getConnectionState() != BillingClient.ConnectionState.DISCONNECTED)
                return;

            mBillingClient.startConnection(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isStoreEnabled() {
        // Precondition: create must have run, because the client is dereferenced here before any
        // null check. The store counts as enabled only with subscription support and a live
        // connection.
        if (mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() != BillingClient.BillingResponseCode.OK)
            return false;

        return getIsBillingClientConnected();
    }

// ##############################################################################
// NATIVE PRODUCT INFO FETCHING
// ##############################################################################
    public void fetchProductInfo(List<String> productIdArray) {
        // Sends each found product's original JSON to native code; on an error, only the debug
        // message is passed on.
        FetchInfoCallback callback = new FetchInfoCallback() {
            @Override
            public void OnError(long cppPointer, int responseCode, String debugMessage) {
                OnNativeProductInfoFetchingError(cppPointer, debugMessage);
            }

            @Override
            public void OnSuccess(long cppPointer, List<String> productIdArray, List<SkuDetails> skuDetailArray) {
                ArrayList<String> detailExtern = new ArrayList<String>();
                for (SkuDetails detail : skuDetailArray) {
                    detailExtern.add(detail.getOriginalJson());
                }

                OnNativeProductInfoFetchingFinished(mCppPointer, new ArrayList<String>(productIdArray), detailExtern);
            }
        };

        // A mutable copy is needed because findProductInfoBySkuType removes types as it goes, and
        // the list from Arrays.asList cannot shrink.
        ArrayList<String> orderedSkuTypes = new ArrayList<String>(Arrays.asList(SKU_TYPES));

        findProductInfoBySkuType(productIdArray, orderedSkuTypes, callback);
    }

    /**
     * Queries the first type in skuTypeArray; when that answers OK but finds nothing, it drops
     * that type and recurses with the next one. Example: an in-app-only id gets an empty SUBS
     * answer, then the INAPP query returns its details and OnSuccess fires. If the last type is
     * also empty, OnSuccess gets an empty list. A non-OK answer stops the chain with OnError. An
     * empty type list returns with no callback.
     */
    private void findProductInfoBySkuType(List<String> productIdArray, ArrayList<String> skuTypeArray, FetchInfoCallback fetchInfoCallback) {
        if (skuTypeArray.isEmpty())
            return;

        try {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(productIdArray)
                    .setType(skuTypeArray.get(0))
                    .build();

            mBillingClient.querySkuDetailsAsync(params,
                    new SkuDetailsResponseListener() {
                        @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailList) {
                            try {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    if (fetchInfoCallback != null) {
                                        fetchInfoCallback.OnError(mCppPointer, billingResult.getResponseCode(), billingResult.getDebugMessage());
                                    }
                                    return;
                                }

                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailList.isEmpty()) {
                                    // Removes the type from the shared list, so the recursive call
                                    // sees only the remaining types.
                                    skuTypeArray.remove(0);

                                    if (!skuTypeArray.isEmpty()) {
                                        findProductInfoBySkuType(productIdArray, skuTypeArray, fetchInfoCallback);
                                        return;
                                    }
                                }

                                ArrayList<SkuDetails> detailExtern = new ArrayList<SkuDetails>(skuDetailList);
                                if (fetchInfoCallback != null) {
                                    fetchInfoCallback.OnSuccess(mCppPointer, productIdArray, detailExtern);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

// ##############################################################################
// NATIVE PURCHASE HISTORY REQUEST
// ##############################################################################
    public void queryPurchaseHistoryAsync() {
        // Only subscription history is requested; the answer comes to onPurchaseHistoryResponse.
        mBillingClient.queryPurchaseHistoryAsync(
                BillingClient.SkuType.SUBS,
                this
        );
    }

// ##############################################################################
// NATIVE PURCHASE START
// ##############################################################################
    public void startBuy(String skuDetailString, String oldPurchaseToken, String strProrationMode) {
        // launchBillingFlow is run on the activity's UI thread.
        mActivity.runOnUiThread(
            new Runnable() {
                public void run() {
                    try {
                        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();

                        // A subscription replacement is set up only when both an old token and a
                        // mode name are given; otherwise this is a plain purchase.
                        if (!oldPurchaseToken.isEmpty() && !strProrationMode.isEmpty()) {
                            // Names not matched below leave the mode at 0.
                            int prorationMode = 0;
                            if(strProrationMode.equals("IMMEDIATE_WITH_TIME_PRORATION")) {
                                prorationMode = BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION;
                            } else if(strProrationMode.equals("IMMEDIATE_AND_CHARGE_PRORATED_PRICE")) {
                                prorationMode = BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE;
                            } else if(strProrationMode.equals("IMMEDIATE_WITHOUT_PRORATION")) {
                                prorationMode = BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION;
                            } else if(strProrationMode.equals("DEFERRED")) {
                                prorationMode = BillingFlowParams.ProrationMode.DEFERRED;
                            } else if(strProrationMode.equals("IMMEDIATE_AND_CHARGE_FULL_PRICE")) {
                                prorationMode = BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE;
                            }

                            billingFlowParamsBuilder.setSubscriptionUpdateParams(
                                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                        .setOldSkuPurchaseToken(oldPurchaseToken)
                                        .setReplaceSkusProrationMode(prorationMode)
                                        .build()
                            );
                        }

                        // skuDetailString is a SkuDetails original JSON, such as the ones
                        // fetchProductInfo sends out; malformed JSON makes the constructor throw,
                        // which the catch below absorbs.
                        billingFlowParamsBuilder.setSkuDetails(new SkuDetails(skuDetailString));

                        mBillingClient.launchBillingFlow(mActivity, billingFlowParamsBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        );
    }

// ##############################################################################
// NATIVE PURCHASE ACKNOWLEDGE UPDATE
// ##############################################################################
    public void startAcknowledgePurchase(String productId, String purchaseToken) {
        // Finishes a purchase according to the product's type: a subscription purchase is
        // acknowledged, and an in-app purchase is consumed so it can be bought again. Lookup
        // errors are ignored.
        FetchInfoCallback fetchInfoCallback = new FetchInfoCallback() {
            @Override
            public void OnSuccess(long cppPointer, List<String> productIdArray, List<SkuDetails> skuDetailArray) {
                for (SkuDetails skuDetail: skuDetailArray) {
                    String skuType = skuDetail.getType();
                    if(skuType.equals(BillingClient.SkuType.SUBS)) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchaseToken)
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, self);
                    } else if(skuType.equals(BillingClient.SkuType.INAPP)) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchaseToken)
                                        .build();

                        mBillingClient.consumeAsync(consumeParams, self);
                    }
                }
            }

            @Override
            public void OnError(long cppPointer, int responseCode, String debugMessage) { }

            // Hold the outer store, which is used as the acknowledge and consume listener, and the
            // token of the purchase to finish; both are filled by setSelf right after
            // construction.
            InAppStore self = null;
            String purchaseToken = "";

            public FetchInfoCallback setSelf(InAppStore this_, String purchaseToken_) {
                self = this_;
                purchaseToken = purchaseToken_;
                return this;
            }
        }.setSelf(this, purchaseToken);

        try {
            List<String> productIdArray = new ArrayList<String>();
            productIdArray.add(productId);

            ArrayList<String> orderedSkuTypes = new ArrayList<String>(Arrays.asList(SKU_TYPES));
            findProductInfoBySkuType(productIdArray, orderedSkuTypes, fetchInfoCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Acknowledge and consume results are not passed on to native code.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // NOP
    }
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // NOP
    }

// ##############################################################################
// REQUEST DESTROY
// ##############################################################################
    public void destroy() {
        // Afterwards mBillingClient is null, so connect and queryPurchasesAsync return early and a
        // disconnect callback does not reconnect.
        if(mBillingClient != null) {
            mBillingClient.endConnection();

            mBillingClient = null;
        }
    }

// ##############################################################################
// QUERY PURCHASES
// ##############################################################################
    private synchronized boolean addQueryPurchases(List<Purchase> purchases) {
        if(mQueryPurchases.numQuery >= SKU_TYPES.length)
            return false;

        mQueryPurchases.numQuery+=1;

        if(purchases == null)
            return true;

        mQueryPurchases.purchases.addAll(purchases);

        return mQueryPurchases.numQuery < SKU_TYPES.length;
    }

    private synchronized List<Purchase> getQueryPurchases() {
        // Returns a copy so the stored list can be reset while the copy is being reported.
        return new ArrayList<Purchase>(mQueryPurchases.purchases);
    }

    /**
     * Must follow each report so the next round starts counting from zero.
     */
    private synchronized void resetQueryPurchases() {
        mQueryPurchases.numQuery = 0;
        mQueryPurchases.purchases.clear();
    }

// ##############################################################################
// PRIVATE
// ##############################################################################
    private boolean getIsBillingClientConnected() {
        if(mBillingClient == null) {
            return false;
        }
        return mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * A non-OK result reports only the code and message. Otherwise every purchase's JSON goes into
     * the first list, and purchases in the PURCHASED state also go into the second; a null list
     * reports two empty lists.
     */
    private void updatePurchases(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if(responseCode != BillingClient.BillingResponseCode.OK) {
            OnNativeResultFailed(mCppPointer, responseCode, billingResult.getDebugMessage());
            return;
        }

        ArrayList<String> detailsExtern = new ArrayList<String>();
        ArrayList<String> pendingDetailsExtern = new ArrayList<String>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                detailsExtern.add(purchase.getOriginalJson());

                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && responseCode == BillingClient.BillingResponseCode.OK) {
                    pendingDetailsExtern.add(purchase.getOriginalJson());
                }
            }
        }

        OnNativePurchasesUpdated(mCppPointer, detailsExtern, pendingDetailsExtern);
    }

// ##############################################################################
// INTERFACE
// ##############################################################################
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Results of launched billing flows go straight to native code.
        updatePurchases(billingResult, purchases);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Only the response that completes the set is forwarded, carrying the merged purchases of
        // all types and the result code of that last response.
        if(!addQueryPurchases(purchases)) {
            updatePurchases(billingResult, getQueryPurchases());
            resetQueryPurchases();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup sends nothing to native code.
        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            OnNativeClientConnected(mCppPointer);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        connect();
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesHistoryRecordList) {
        List<String> detailExtern = new ArrayList<String>();

        // A null list is sent as an empty one; the result code is neither checked nor passed on.
        if (purchasesHistoryRecordList != null) {
            for(PurchaseHistoryRecord record: purchasesHistoryRecordList) {
                detailExtern.add(record.getOriginalJson());
            }
        }

        OnNativePurchaseHistoryResponse(mCppPointer, detailExtern);
    }

    /**
     * Implemented in native code; each receives mCppPointer as its first argument.
     */
    private native void OnNativeResultFailed(long cppPointer, int responseCode, String debugMessage);

    private native void OnNativeClientConnected(long cppPointer);

    private native void OnNativePurchasesUpdated(long cppPointer, ArrayList<String> purchases, ArrayList<String> pendingPurchases);

    private native void OnNativePurchaseHistoryResponse(long cppPointer, List<String> purchasesHistoryRecordJsonString);

    private native void OnNativeProductInfoFetchingFinished(long cppPointer, ArrayList<String> productIdArray, ArrayList<String> productDetailArray);

    private native void OnNativeProductInfoFetchingError(long cppPointer, String debugMessage);
}
