/*
 * Drives InAppStore under Robolectric with its callback methods replaced by a shadow that records
 * each call, and with a RecordingBillingClient put into the store's mBillingClient field so
 * billing requests are captured instead of sent. Each test either calls the store's listener
 * methods directly with built BillingResults, or answers a captured SkuDetails request through the
 * listener the store handed over. It then compares the recorded calls and client requests in
 * order. startApp gives every store the pointer 21, so every expected call string carries it, and
 * the first test uses no recording client to check what the store reports when no connection is
 * ever made.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belnevel.mediaapp.App;
import com.belnevel.mediaapp.MainActivity;

import mediaapp.engine.Calls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppStoreTest.ShadowStoreNatives.class)
public class InAppStoreTest {
    /**
     * Replaces the store's callback methods with recorders, so each one lands in Calls as its name
     * followed by its arguments, which the asserts read as space-separated strings.
     */
    @Implements(InAppStore.class)
    public static class ShadowStoreNatives {
        @Implementation protected void OnNativeResultFailed(long p, int code, String message) { Calls.record("OnNativeResultFailed", p, code, message); }
        @Implementation protected void OnNativeClientConnected(long p) { Calls.record("OnNativeClientConnected", p); }
        @Implementation protected void OnNativePurchasesUpdated(long p, ArrayList<String> all, ArrayList<String> purchased) {
            Calls.record("OnNativePurchasesUpdated", p, all, purchased);
        }
        @Implementation protected void OnNativePurchaseHistoryResponse(long p, List<String> records) { Calls.record("OnNativePurchaseHistoryResponse", p, records); }
        @Implementation protected void OnNativeProductInfoFetchingFinished(long p, ArrayList<String> ids, ArrayList<String> details) {
            Calls.record("OnNativeProductInfoFetchingFinished", p, ids, details);
        }
        @Implementation protected void OnNativeProductInfoFetchingError(long p, String message) { Calls.record("OnNativeProductInfoFetchingError", p, message); }
    }

    /**
     * Takes the store's requests and answers none of them: the test answers through the listeners
     * it kept, the way the library would call them.
     */
    static class RecordingBillingClient extends BillingClient {
        /**
         * Starts disconnected, and only a test changes it, because startConnection drops its
         * listener; isReady follows this value.
         */
        int connectionState = ConnectionState.DISCONNECTED;
        /**
         * Each request as a readable string, in the order the store made it; tests compare the
         * whole list, so an extra or missing request fails them.
         */
        final List<String> requests = new ArrayList<>();
        /**
         * Kept in call order, so a test answers the store's n-th SkuDetails request through index
         * n.
         */
        final List<SkuDetailsResponseListener> skuListeners = new ArrayList<>();
        /**
         * Holds the params of the latest launchBillingFlow; each startBuy overwrites it.
         */
        BillingFlowParams launched;

        @Override public int getConnectionState() { return connectionState; }
        /**
         * Reports every feature as supported, so no feature check can stop a flow in these tests.
         */
        @Override public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.OK); }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            launched = params;
            return result(BillingResponseCode.OK);
        }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
        /**
         * Records the token but never calls the listener, so no acknowledge result ever reaches
         * the store here.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
            requests.add("acknowledge " + params.getPurchaseToken());
        }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) { requests.add("consume " + params.getPurchaseToken()); }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { }
        /**
         * Records type and ids, for example "skuDetails subs [coins, gold]", and keeps the
         * listener without answering it.
         */
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            requests.add("skuDetails " + params.getSkuType() + " " + params.getSkusList());
            skuListeners.add(listener);
        }
        @Override public void startConnection(BillingClientStateListener listener) { requests.add("startConnection"); }
        @Override public boolean isReady() { return connectionState == ConnectionState.CONNECTED; }
    }

    /**
     * Product and purchase JSON fed to SkuDetails and Purchase; expected call strings embed these
     * same constants, so the store has to pass each object's JSON through unchanged. PURCHASED is
     * expected in the purchased list, PENDING only in the full list.
     */
    private static final String GOLD_SUBS = "{\"productId\":\"gold\",\"type\":\"subs\",\"price\":\"$1\"}";
    private static final String COINS_INAPP = "{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$2\"}";
    private static final String PURCHASED = "{\"productId\":\"gold\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}";
    private static final String PENDING = "{\"productId\":\"coins\",\"purchaseState\":4,\"purchaseToken\":\"t2\"}";

    private MainActivity mMain;
    private InAppStore mStore;

    @Before
    public void startApp() {
        mMain = App.start();
        mStore = new InAppStore(mMain);
        // Every expected call string below carries this 21.
        mStore.setCppPointer(21);
        // Cleared after the store is built, so only calls made by the test itself are compared.
        Calls.clear();
    }

    /**
     * Runs every main-looper task that is due; tests call it after create and startBuy so work
     * posted there has run before anything is checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The debug message "code N" lets failure reports be matched exactly: USER_CANCELED, code 1,
     * is expected as "OnNativeResultFailed 21 1 code 1".
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    /**
     * Sets the store's private field by reflection; it has to run before the store makes the
     * requests a test inspects.
     */
    private RecordingBillingClient recordingClient() {
        RecordingBillingClient client = new RecordingBillingClient();
        ReflectionHelpers.setField(mStore, "mBillingClient", client);
        return client;
    }

    /**
     * Purchase parses its JSON in the constructor, which is declared to throw, hence the throws
     * clause.
     */
    private static List<Purchase> purchases(String... json) throws Exception {
        List<Purchase> list = new ArrayList<>();
        for (String one : json) {
            list.add(new Purchase(one, "signature"));
        }
        return list;
    }

    @Test
    public void withoutAPlayStoreEveryCallAnswersUnpaid() {
        mStore.create();
        idle();
        mStore.fetchProductInfo(Collections.singletonList("gold"));
        mStore.queryPurchaseHistoryAsync();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mMain);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mMain);
        mStore.startBuy(GOLD_SUBS, "", "");
        idle();

        List<String> calls = Calls.all();
        // No step in this test may report a connection.
        assertFalse(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("OnNativeClientConnected")));
        // Fetching product info reports an error with some message rather than an empty result.
        assertTrue(calls.toString(), calls.get(0).matches("OnNativeProductInfoFetchingError 21 .+"));
        // Purchase history answers with an empty list.
        assertEquals("OnNativePurchaseHistoryResponse 21 []", calls.get(1));
        // resume requeries both kinds and reports once, then the purchase flow fails
        assertTrue(calls.toString(), calls.get(2).matches("OnNativeResultFailed 21 -1 .+"));
        assertTrue(calls.toString(), calls.get(3).matches("OnNativeResultFailed 21 -1 .+"));
        // Exactly four calls, so create and pause added nothing.
        assertEquals(4, calls.size());
    }

    @Test
    public void setupResultAndReconnection() {
        RecordingBillingClient client = recordingClient();
        // BILLING_UNAVAILABLE reports nothing; only the OK result yields the single connected
        // call.
        mStore.onBillingSetupFinished(result(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        mStore.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
        assertEquals(Collections.singletonList("OnNativeClientConnected 21"), Calls.all());

        // While DISCONNECTED a lost service starts the connection again; once the state is
        // CONNECTED the second notice does nothing, leaving one startConnection.
        mStore.onBillingServiceDisconnected();
        client.connectionState = BillingClient.ConnectionState.CONNECTED;
        mStore.onBillingServiceDisconnected();
        assertEquals(Collections.singletonList("startConnection"), client.requests);
    }

    @Test
    public void productInfoAsksForSubscriptionsThenInAppProducts() throws Exception {
        RecordingBillingClient client = recordingClient();
        mStore.fetchProductInfo(Arrays.asList("coins", "gold"));
        // Subscriptions are asked first and answer empty; the in-app answer then brings
        // COINS_INAPP. One report follows with all requested ids and the details JSON of both
        // answers, here only COINS_INAPP.
        client.skuListeners.get(0).onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK), Collections.emptyList());
        client.skuListeners.get(1).onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new SkuDetails(COINS_INAPP)));
        assertEquals(Arrays.asList("skuDetails subs [coins, gold]", "skuDetails inapp [coins, gold]"), client.requests);
        assertEquals(Collections.singletonList("OnNativeProductInfoFetchingFinished 21 [coins, gold] [" + COINS_INAPP + "]"),
                Calls.all());
    }

    @Test
    public void subscriptionIsAcknowledgedAndInAppProductConsumed() throws Exception {
        RecordingBillingClient client = recordingClient();
        // gold is found among subscriptions, so acknowledge t1 follows at once with no in-app
        // query.
        mStore.startAcknowledgePurchase("gold", "t1");
        client.skuListeners.get(0).onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new SkuDetails(GOLD_SUBS)));
        // coins is missing from the subscription answer, so the store asks for in-app products
        // and, finding it there, consumes t2.
        mStore.startAcknowledgePurchase("coins", "t2");
        client.skuListeners.get(1).onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK), Collections.emptyList());
        client.skuListeners.get(2).onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new SkuDetails(COINS_INAPP)));
        assertEquals(Arrays.asList("skuDetails subs [gold]", "acknowledge t1", "skuDetails subs [coins]",
                "skuDetails inapp [coins]", "consume t2"), client.requests);
        // Neither path reports anything, because the client never answers the acknowledge or
        // consume listeners.
        assertTrue(Calls.all().isEmpty());
    }

    @Test
    public void buyLaunchesTheFlowOrTheUpgradeWithItsProration() {
        RecordingBillingClient client = recordingClient();
        // An empty old token means a plain purchase: the flow gets no upgrade token, whatever mode
        // name is given.
        mStore.startBuy(GOLD_SUBS, "", "DEFERRED");
        idle();
        // BillingFlowParams keeps the upgrade's old token in zzd() and its proration mode in zza()
        assertEquals("gold", ((SkuDetails) client.launched.zze().get(0)).getSku());
        assertNull(client.launched.zzd());

        // Each name should map to the ProrationMode at the same index; "UNKNOWN" maps to 0.
        String[] names = {"IMMEDIATE_WITH_TIME_PRORATION", "IMMEDIATE_AND_CHARGE_PRORATED_PRICE",
                "IMMEDIATE_WITHOUT_PRORATION", "DEFERRED", "IMMEDIATE_AND_CHARGE_FULL_PRICE", "UNKNOWN"};
        int[] modes = {BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION,
                BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE,
                BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION, BillingFlowParams.ProrationMode.DEFERRED,
                BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE, 0};
        for (int i = 0; i < names.length; i++) {
            mStore.startBuy(GOLD_SUBS, "old-token", names[i]);
            idle();
            assertEquals("old-token", client.launched.zzd());
            assertEquals(names[i], modes[i], client.launched.zza());
        }
    }

    @Test
    public void purchaseOutcomeSeparatesPurchasedFromPendingAndReportsFailures() throws Exception {
        // For an OK update the first list has every purchase's JSON in order and the second only
        // the purchased ones, so PENDING is missing from it.
        mStore.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchases(PURCHASED, PENDING));
        // A non-OK code is reported as a failure with that code and the debug message, even when
        // the purchase list is null.
        mStore.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals(Arrays.asList("OnNativePurchasesUpdated 21 [" + PURCHASED + ", " + PENDING + "] [" + PURCHASED + "]",
                "OnNativeResultFailed 21 1 code 1"), Calls.all());
    }

    @Test
    public void queryAnswersOfBothKindsAreMergedAndReportedOnce() throws Exception {
        // Two rounds show the store resets between reports: the first answer alone reports
        // nothing, the second reports both merged, and round two carries nothing over from round
        // one.
        for (int round = 0; round < 2; round++) {
            Calls.clear();
            mStore.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), purchases(PURCHASED));
            assertTrue(Calls.all().isEmpty());
            mStore.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), purchases(PENDING));
            assertEquals(Collections.singletonList(
                    "OnNativePurchasesUpdated 21 [" + PURCHASED + ", " + PENDING + "] [" + PURCHASED + "]"), Calls.all());
        }
    }

    @Test
    public void purchaseHistoryGivesEachRecordsJson() throws Exception {
        // Each history record is expected to pass as its own JSON string.
        String record = "{\"productId\":\"gold\",\"purchaseToken\":\"t1\",\"purchaseTime\":1}";
        mStore.onPurchaseHistoryResponse(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new PurchaseHistoryRecord(record, "signature")));
        assertEquals(Collections.singletonList("OnNativePurchaseHistoryResponse 21 [" + record + "]"), Calls.all());
    }
}
