/*
 * Exercises IAPPlugIn's product lookup, purchase, history and consume calls, each reported back as
 * one nativeJSBridge script. The @Before step loads three product ids and expects an empty-object
 * reply, so every test starts with details already known. Purchases in these tests come back
 * unpaid unless BillingClient.payForNextPurchase is called first. The last test swaps the static
 * billingClient and isInit fields by reflection to reach the not-ready and not-initialised
 * replies.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.cocos2dx.testing.AppTestCase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PurchaseTest extends AppTestCase {
    /**
     * Each expected script is one of these prefixes followed by a JSON object and a closing
     * parenthesis.
     */
    private static final String DETAILS = "nativeJSBridge.callBrigeFunc(\"onIAPSetProductSkuInfos_AOS\", ";
    private static final String PURCHASE = "nativeJSBridge.callBrigeFunc(\"onIAPPurchase_AOS\", ";
    private static final String HISTORY = "nativeJSBridge.callBrigeFunc(\"onIAPQueryPurchaseHistory_AOS\", ";

    @Before
    public void productsKnown() {
        start();
        // One id is unknown, yet the reply is still {}; the unknown id only shows up later as an
        // empty details string.
        IAPPlugIn.setProductSkuInfos("{\"productInfos\":[\"gem_100\",\"remove_ads\",\"no_such_item\"]}");
        idle();
        assertEquals(DETAILS + "{})", script());
    }

    @Test
    public void theStoreAnswersUnpaid() throws Exception {
        JSONObject gem = new JSONObject(IAPPlugIn.getSkuDetailsString("gem_100"));
        assertEquals("100 Gems", gem.getString("title"));
        // The price is in micros: 990000 / 1,000,000 gives 0.99 in the given currency.
        assertEquals(990000, gem.getLong("priceAmountMicros"));
        assertEquals("USD", gem.getString("currency"));
        assertEquals("", IAPPlugIn.getSkuDetailsString("no_such_item"));

        IAPPlugIn.purchaseItem("gem_100", "player-1");
        idle();
        // An unpaid purchase gives errorCode 1 instead of a receipt.
        assertEquals(1, json(script()).getInt("errorCode"));

        IAPPlugIn.purchaseItem("no_such_item", "player-1");
        idle();
        // A product with no details fails before any purchase flow, with errorCode 4 and this
        // message.
        assertEquals(PURCHASE + "{\"errorMsg\":\"getProductDetails fail\",\"errorCode\":4})", script());

        IAPPlugIn.queryPurchasesHistory();
        idle();
        assertEquals(HISTORY + "{\"purchaseHistory\":[]})", script());

        IAPPlugIn.consumeItem("some-token");
        idle();
        // Consuming a token that was never bought is logged with response 8, against 0 for an
        // owned purchase in the next test.
        assertTrue(log("BILLING").contains("onConsumeResponse: 8"));
    }

    @Test
    public void aPaidPurchaseIsOwnedUntilConsumed() throws Exception {
        BillingClient.payForNextPurchase();
        IAPPlugIn.purchaseItem("remove_ads", "player-1");
        idle();
        // receiptStr is a JSON string nested inside the reply's JSON, so it is parsed a second
        // time.
        JSONObject receipt = new JSONObject(json(script()).getString("receiptStr"));
        assertEquals("remove_ads", receipt.getString("productId"));
        assertEquals("player-1", receipt.getString("obfuscatedAccountId"));

        IAPPlugIn.queryPurchasesHistory();
        idle();
        String token = json(script()).getJSONArray("purchaseHistory").getJSONObject(0).getString("purchaseToken");
        // The history token matching the receipt's shows that the paid purchase is held until it
        // is consumed.
        assertEquals(receipt.getString("purchaseToken"), token);

        IAPPlugIn.consumeItem(token);
        idle();
        assertTrue(log("BILLING").contains("onConsumeResponse: 0"));
        IAPPlugIn.queryPurchasesHistory();
        idle();
        // After consuming, the history is empty again, so the same product could be bought anew.
        assertEquals(HISTORY + "{\"purchaseHistory\":[]})", script());
    }

    @Test
    public void aShortJsonIsAParseError() {
        // A truncated JSON body is reported as PARSE_EXCEPTION, not as a thrown exception.
        IAPPlugIn.setProductSkuInfos("{\"productInfos\":");
        idle();
        assertEquals(DETAILS + "{\"errorMsg\":\"PARSE_EXCEPTION\"})", script());
    }

    @Test
    public void beforeSetUpOrWhileNotReadyTheScriptIsTold() throws Exception {
        Field client = IAPPlugIn.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        Object connected = client.get(null);
        // A freshly built client that was never connected makes each call take its not-ready
        // branch; the connected one is put back in finally so the isInit checks below run against
        // it.
        client.set(null, BillingClient.newBuilder(activity).build());
        try {
            IAPPlugIn.purchaseItem("gem_100", "player-1");
            IAPPlugIn.queryPurchasesHistory();
            IAPPlugIn.setProductSkuInfos("{\"productInfos\":[\"gem_100\"]}");
            idle();
            // Three calls give three scripts in call order; the details reply carries no
            // errorCode, unlike the other two.
            assertEquals(Arrays.asList(
                    PURCHASE + "{\"errorMsg\":\"Not Ready\",\"errorCode\":2})",
                    HISTORY + "{\"errorMsg\":\"Not Ready\",\"errorCode\":2})",
                    DETAILS + "{\"errorMsg\":\"Not Ready\"})"), scripts());
        } finally {
            client.set(null, connected);
        }

        Field isInit = IAPPlugIn.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        // With isInit false, purchase and details report not-initialised, each with its own
        // wording.
        isInit.set(null, false);
        IAPPlugIn.purchaseItem("gem_100", "player-1");
        IAPPlugIn.setProductSkuInfos("{\"productInfos\":[\"gem_100\"]}");
        idle();
        assertEquals(Arrays.asList(
                PURCHASE + "{\"errorMsg\":\"Not INIT\",\"errorCode\":2})",
                DETAILS + "{\"errorMsg\":\"Not initialized\"})"), scripts());
    }
}
