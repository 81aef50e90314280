/*
 * Wraps the Play Billing client for a Cocos JavaScript game. Init builds and connects one shared
 * static BillingClient. setProductSkuInfos fills a static cache of product details, purchaseItem
 * launches a purchase for a cached product, queryPurchasesHistory lists the in-app purchases the
 * client reports, and consumeItem consumes a purchase token. Results arrive asynchronously in
 * billing listeners and go to the script side as JSON, by evaluating nativeJSBridge.callBrigeFunc
 * on the GL thread. consumeItem, purchaseItem, queryPurchasesHistory and setProductSkuInfos each
 * check isInit and billingClient.isReady first, so Init's connection must succeed before they do
 * anything, and purchaseItem also needs setProductSkuInfos to have filled the cache.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class IAPPlugIn {
    /**
     * Activity used to build the billing client and to host the purchase screen in
     * launchBillingFlow; Init sets it together with app.
     */
    static AppActivity activity;
    //app since used directly in methods like run on game thread
    static AppActivity app;
    /**
     * One client shared by every method and created only by Init; the isInit checks keep the other
     * methods from using it before its connection has succeeded.
     */
    private static BillingClient billingClient;
    /**
     * Cache of product details from the last successful setProductSkuInfos query. Each OK response
     * clears and refills it, and getProductDetails and getSkuDetailsString search it linearly by
     * product id.
     */
    private static List<ProductDetails> billingProductDetailsList = new ArrayList<>();

    /**
     * Becomes true only in onBillingSetupFinished with an OK code, not when Init returns. Because
     * Init exits early only while this is true, a failed setup leaves it false and lets a later
     * Init call build a new client and try again.
     */
    private static boolean isInit = false;
    /**
     * Id of the product most recently handed to launchBillingFlow by purchaseItem.
     */
    private static String purchaseProductId = "";
    private static String consumedProductId = "";

    /**
     * Stores the activity, builds the client with purchasesUpdatedListener as the receiver of
     * purchase results, and starts the connection. The method returns before setup finishes, so a
     * call made right after it still sees isInit false: purchaseItem and queryPurchasesHistory
     * answer Not INIT, setProductSkuInfos answers Not initialized, and consumeItem returns
     * silently.
     */
    public static void Init(AppActivity activity) {
        if (isInit) {
            Log.d("BILLING", "IAPPlugIn already init");
            return;
        }

        IAPPlugIn.activity = activity;
        app = activity;

        Log.d("BILLING", "billingClient Start");
        billingClient = BillingClient.newBuilder(IAPPlugIn.activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("BILLING", "billingClient onBillingSetupFinished" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isInit = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("BILLING", "billingClient onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Consumes the purchase named by purchaseToken so the same in-app product can be bought again.
     * Without init or a ready client it returns with no message to the script side, and the
     * outcome of the consume goes only to consumeResponseListener.
     */
    public static void consumeItem(String purchaseToken) {
        if (!isInit) {
            Log.d("BILLING", "consumeProduct not init");
            return;
        }

        if (!billingClient.isReady()) {
            Log.d("BILLING", "consumeProduct isReady false");
            return;
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Returns the first cached entry whose product id matches exactly, or null when
     * setProductSkuInfos has not run, failed, or did not return that id; purchaseItem turns null
     * into an ITEM_UNAVAILABLE error.
     */
    public static ProductDetails getProductDetails(String productId) {
        Log.d("BILLING", "getProductDetails start " + productId);
        for (int i = 0; i < billingProductDetailsList.size(); i++) {
            if (billingProductDetailsList.get(i).getProductId().equals(productId)) {
                return billingProductDetailsList.get(i);
            }
        }
        return null;
    }

    /**
     * Same lookup as getProductDetails, but returns the product as JSON text from
     * productDetailsToJsonString. When the id is not cached it returns an empty string, not null,
     * so callers must test for "".
     */
    public static String getSkuDetailsString(String productId) {
        Log.d("BILLING", "getSkuDetails start " + productId);
        for (int i = 0; i < billingProductDetailsList.size(); i++) {
            if (billingProductDetailsList.get(i).getProductId().equals(productId)) {
                Log.d("BILLING", "getSkuDetails Success " + productId);
                return productDetailsToJsonString(billingProductDetailsList.get(i));
            }
        }
        return "";
    }

    /**
     * Debug dump of one product; the price lines are printed only when the product has one-time
     * purchase offer details.
     */
    public static void logProductDetails(ProductDetails productDetails) {
        if (productDetails == null) {
            Log.d("Billing", "ProductDetails is null");
            return;
        }

        Log.d("Billing", "===== ProductDetails =====");
        Log.d("Billing", "Product ID: " + productDetails.getProductId());
        Log.d("Billing", "Title: " + productDetails.getTitle());
        Log.d("Billing", "Description: " + productDetails.getDescription());

        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (offerDetails != null) {
            Log.d("Billing", "Price: " + offerDetails.getFormattedPrice());
            Log.d("Billing", "Price Amount Micros: " + offerDetails.getPriceAmountMicros());
            Log.d("Billing", "Currency: " + offerDetails.getPriceCurrencyCode());
        } else {
            Log.d("Billing", "No OneTimePurchaseOfferDetails");
        }

        Log.d("Billing", "===========================");
    }

    /**
     * Turns the result into text on the calling thread, then evaluates onIAPPurchase_AOS on the GL
     * thread. The JSON text is inserted unquoted, so the script function receives it as an object
     * literal. purchaseItem's early failures and every purchasesUpdatedListener result come
     * through here.
     */
    static void onPurchaseProductCallback(JSONObject result) {
        Log.d("BILLING", "onPurchaseCallback");
        final String resultJson = result.toString();
        // The Runnable captures only the finished string, so later changes to the JSONObject
        // cannot reach what the script side sees.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("BILLING", "onPurchaseCallback" + resultJson);
                Cocos2dxJavascriptJavaBridge.evalString("nativeJSBridge.callBrigeFunc(\"onIAPPurchase_AOS\", " + resultJson + ")");
            }
        });
    }

    /**
     * Same pattern for purchase queries, delivered as onIAPQueryPurchaseHistory_AOS.
     */
    static void onQueryPurchaseHistoryCallback(JSONObject result) {
        final String resultJson = result.toString();
        Log.d("BILLING", "onQueryPurchaseHistoryCallback start");

        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("BILLING", "onQueryPurchaseHistoryCallback" + resultJson);
                Cocos2dxJavascriptJavaBridge.evalString("nativeJSBridge.callBrigeFunc(\"onIAPQueryPurchaseHistory_AOS\", " + resultJson + ")");
            }
        });
    }

    /**
     * Same pattern for product loading, delivered as onIAPSetProductSkuInfos_AOS; an empty object
     * means success.
     */
    static void onSetProductSkuInfosCallback(JSONObject result) {
        Log.d("BILLING", "onSetProductSkuInfosCallback");
        final String resultJson = result.toString();

        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("BILLING", "onSetProductSkuInfosCallback" + resultJson);
                Cocos2dxJavascriptJavaBridge.evalString("nativeJSBridge.callBrigeFunc(\"onIAPSetProductSkuInfos_AOS\", " + resultJson + ")");
            }
        });
    }

    /**
     * Builds the JSON with json-simple. Products without one-time offer details get an empty price
     * and currency and 0 micros, so all six keys are always present. Micros are millionths of the
     * currency unit: a price of 1.99 gives priceAmountMicros 1990000. Any exception returns "{}".
     */
    public static String productDetailsToJsonString(ProductDetails productDetails) {
        try {
            org.json.simple.JSONObject json = new org.json.simple.JSONObject();

            json.put("productId", productDetails.getProductId());
            json.put("title", productDetails.getTitle());
            json.put("description", productDetails.getDescription());

            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            if (offer != null) {
                json.put("price", offer.getFormattedPrice());
                json.put("currency", offer.getPriceCurrencyCode());
                json.put("priceAmountMicros", offer.getPriceAmountMicros());
            } else {
                json.put("price", "");
                json.put("currency", "");
                json.put("priceAmountMicros", 0);
            }

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public static void purchaseItem(String productId, String obfuscationAccountId) {
        if (!isInit) {
            Log.d("BILLING", "purchaseItem not init");
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", "Not INIT");
            outFail.put("errorCode", BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            onPurchaseProductCallback(new JSONObject(outFail));
            return;

        }

        if (!billingClient.isReady()) {
            Log.d("BILLING", "purchaseItem isReady false");
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", "Not Ready");
            outFail.put("errorCode", BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            onPurchaseProductCallback(new JSONObject(outFail));

            return;
        }

        ProductDetails productDetails = getProductDetails(productId);
        if (productDetails == null) {
            Log.d("BILLING", "purchaseItem getProductDetails fail" + productId);
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", "getProductDetails fail");
            outFail.put("errorCode", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            onPurchaseProductCallback(new JSONObject(outFail));

            return;
        }

        //set before launch
        purchaseProductId = productId;

        Log.d("BILLING", "purchaseItem launchBillingFlow Start");
        final List<BillingFlowParams.ProductDetailsParams> productList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());

        final BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productList)
                        .setObfuscatedAccountId(obfuscationAccountId)
                        .build();

        // This result only tells whether the flow could start; it is logged and not sent to the
        // script side.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.d("BILLING", "purchaseItem launchBillingFlow responseCode: " + billingResult.getResponseCode());
    }

    /**
     * Receives every purchase outcome for the client. On OK with a list, each purchase is sent
     * separately, so one update can cause several onIAPPurchase_AOS calls. Any other code,
     * including a user cancel, and an OK with a null list are sent once as errorMsg from the debug
     * message plus errorCode.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Log.d("BILLING", "onPurchasesUpdated" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    Log.d("BILLING", "handlePurchase purchase: " + purchase.getOriginalJson());
                    Map<String, Object> outSuccess = new LinkedHashMap<>();
                    // The receipt is put in as a string, so the script side gets escaped JSON text
                    // that it must parse itself.
                    outSuccess.put("receiptStr", purchase.getOriginalJson());
                    onPurchaseProductCallback(new JSONObject(outSuccess));
                }
            } else {
                Log.d("BILLING", "onPurchasesUpdated failed  " + billingResult.getResponseCode());
                Map<String, Object> outFail = new LinkedHashMap<>();
                outFail.put("errorMsg", billingResult.getDebugMessage());
                outFail.put("errorCode", billingResult.getResponseCode());
                onPurchaseProductCallback(new JSONObject(outFail));
            }
        }
    };

    /**
     * Queries the purchases the client currently reports for the INAPP type; the answer arrives in
     * purchasesResponseListener. The two guard failures send errorMsg and SERVICE_UNAVAILABLE
     * through onQueryPurchaseHistoryCallback.
     */
    public static void queryPurchasesHistory() {
        if (!isInit) {
            Log.d("BILLING", "queryPurchasesHistory not init");
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", "Not INIT");
            outFail.put("errorCode", BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            onQueryPurchaseHistoryCallback(new JSONObject(outFail));
            return;
        }

        if (!billingClient.isReady()) {
            Log.d("BILLING", "queryPurchasesHistory isReady false");
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", "Not Ready");
            outFail.put("errorCode", BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
            onQueryPurchaseHistoryCallback(new JSONObject(outFail));
            return;
        }

        Log.d("BILLING", "queryPurchasesHistory Start");

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
    }

    /**
     * Logs the consume response code; nothing is sent to the script side.
     */
    private static ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Log.d("BILLING", "onConsumeResponse: " + billingResult.getResponseCode());
            billingResult.getResponseCode();
        }
    };

    /**
     * On OK, parses each purchase's original JSON into an object and collects them under
     * purchaseHistory, so here the script side gets objects rather than the strings sent as
     * receiptStr. An empty list gives {"purchaseHistory":[]}.
     */
    private static PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            Log.d("BILLING", "onQueryPurchasesResponse: " + billingResult.getResponseCode());

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                JSONArray jsonArray = new JSONArray();
                try {
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        Log.d("BILLING", "onQueryPurchasesResponse:" + i + " " + purchase.getOriginalJson());
                        // A purchase whose JSON cannot be parsed throws, which drops the whole
                        // list and reports only the error object.
                        JSONObject object = new JSONObject(purchase.getOriginalJson());
                        jsonArray.put(object);
                    }

                    JSONObject outputJson = new JSONObject();
                    outputJson.put("purchaseHistory", jsonArray);
                    Log.d("BILLING", "onQueryPurchasesResponse json str: " + outputJson.toString());
                    onQueryPurchaseHistoryCallback(outputJson);
                } catch (Exception e) {
                    Log.d("BILLING", "onQueryPurchasesResponse json exception...");
                    Map<String, Object> outFail = new LinkedHashMap<>();
                    outFail.put("errorMsg", e.toString());
                    // A local JSON failure is reported with the billing ERROR code.
                    outFail.put("errorCode", BillingClient.BillingResponseCode.ERROR);
                    onQueryPurchaseHistoryCallback(new JSONObject(outFail));
                }
            }
        }
    };

    /**
     * Expects text such as {"productInfos":["coin_100","gem_5"]} and queries details for those ids
     * as INAPP products. An OK response replaces the cache and sends an empty object. Failures
     * send an object with only errorMsg, without the errorCode that the purchase and query
     * callbacks carry.
     */
    public static void setProductSkuInfos(String json) {
        if (!isInit) {
            Log.d("BILLING", "setProductSkuInfos not init");
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", "Not initialized");
            onSetProductSkuInfosCallback(new JSONObject(outFail));
            return;
        }

        if (!billingClient.isReady()) {
            Log.d("BILLING", "setProductSkuInfos isReady false");
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", "Not Ready");
            onSetProductSkuInfosCallback(new JSONObject(outFail));
            return;
        }

        Log.d("BILLING", "initSkuInfo start " + json);
        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        try {
            org.json.simple.JSONObject object = (org.json.simple.JSONObject) parser.parse(json);
            // Malformed text is caught as a ParseException. Well-formed text without productInfos,
            // or with a non-string entry, fails with a NullPointerException or ClassCastException
            // here or in the loops and is reported with the exception text.
            org.json.simple.JSONArray skuIdArray = (org.json.simple.JSONArray) object.get("productInfos");
            List<String> skuIdList = new ArrayList<>();
            for (int i = 0; i < skuIdArray.size(); i++) {
                skuIdList.add((String) skuIdArray.get(i));
            }

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Each id becomes one INAPP product entry; the order and any duplicates are kept as
            // given.
            for (int i = 0; i < skuIdArray.size(); i++) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId((String) skuIdArray.get(i))
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
            }

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    Log.d("BILLING", "onProductDetailsResponse: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        // Clearing only inside the OK branch keeps the old cache when a query
                        // fails. On success, any id the service did not return is dropped from the
                        // cache, so a later purchaseItem for it gets ITEM_UNAVAILABLE.
                        billingProductDetailsList.clear();
                        for (ProductDetails productDetails : list) {
                            Log.d("BILLING", "onProductDetailsResponse: " + productDetails.getProductId());
                            logProductDetails(productDetails);
                            billingProductDetailsList.add(productDetails);
                        }

                        onSetProductSkuInfosCallback(new JSONObject());
                    } else {
                        Map<String, Object> outFail = new LinkedHashMap<>();
                        outFail.put("errorMsg", billingResult.getDebugMessage());
                        onSetProductSkuInfosCallback(new JSONObject(outFail));
                    }
                }
            });

        } catch (org.json.simple.parser.ParseException ex) {
            Log.d("BILLING", "setProductSkuInfos ParseException...");
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", "PARSE_EXCEPTION");
            onSetProductSkuInfosCallback(new JSONObject(outFail));
        } catch (Exception e) {
            Log.d("BILLING", "setProductSkuInfos exception...");
            Map<String, Object> outFail = new LinkedHashMap<>();
            outFail.put("errorMsg", e.toString());
            onSetProductSkuInfosCallback(new JSONObject(outFail));
        }
    }
}
