/*
 * Records Google Play in-app purchases through the Play Billing library, reached only by
 * reflection, and turns each new recent purchase into a purchase log for GrowthyManager. The
 * constructor builds a billing client and starts a connection; a state-listener proxy sets
 * hasBillingServiceV3 once setup succeeds. trackPurchaseData then reads purchases, keeps those
 * with a new token from the last day, and collects their product ids. Product details come from a
 * timed SharedPreferences cache or, for ids not cached, an asynchronous details query whose
 * callback fills the cache. Each path ends in sendPurchaseLogV3Sup. Purchases and details pass
 * between these steps through the mPurchasesV3 and mSkuDetailsV3 fields, not through arguments.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stays usable when the billing library is absent: each reflective step returns null instead of
 * throwing, so missing classes end in log lines and no purchase logs.
 */
class GrowthyIABEventManager {
    private static final String TAG = GrowthyIABEventManager.class.getSimpleName();

    private static final String BILLING_CLIENT_BUILDER_V3 = "com.android.billingclient.api.BillingClient$Builder";
    private static final String BILLING_CLIENT_STATE_LISTENER_V3 = "com.android.billingclient.api.BillingClientStateListener";
    private static final String PURCHASES_UPDATED_LISTENER_V3 = "com.android.billingclient.api.PurchasesUpdatedListener";
    private static final String BILLING_CLIENT_V3 = "com.android.billingclient.api.BillingClient";
    private static final String PURCHASE_V3 = "com.android.billingclient.api.Purchase";
    private static final String SET_LISTENER_V3 = "setListener";
    private static final String ENABLE_PENDING_PURCHASES_V3 = "enablePendingPurchases";
    private static final String BUILD_V3 = "build";
    private static final String NEW_BUILDER_V3 = "newBuilder";
    private static final String START_CONNECTION_V3 = "startConnection";
    private static final String IS_READY_V3 = "isReady";
    private static final String BILLING_RESULT_V3 = "com.android.billingclient.api.BillingResult";
    private static final String GET_RESPONSE_CODE_V3 = "getResponseCode";
    private static final String QUERY_SKU_DETAILS_ASYNC_V3 = "querySkuDetailsAsync";
    private static final String SKU_DETAILS_PARAMS_BUILDER_V3 = "com.android.billingclient.api.SkuDetailsParams$Builder";
    private static final String SKU_DETAILS_PARAMS_V3 = "com.android.billingclient.api.SkuDetailsParams";
    private static final String SKU_DETAILS_RESPONSE_LISTENER_V3 = "com.android.billingclient.api.SkuDetailsResponseListener";
    private static final String SET_TYPE_V3 = "setType";
    private static final String SET_SKUS_LIST_V3 = "setSkusList";
    private static final String SKU_DETAILS_V3 = "com.android.billingclient.api.SkuDetails";
    private static final String PURCHASES_RESULT_V3 = "com.android.billingclient.api.Purchase$PurchasesResult";
    private static final String GET_PURCHASES_LIST_V3 = "getPurchasesList";
    private static final String QUERY_PURCHASES_V3 = "queryPurchases";
    private static final String GET_SKU_V3 = "getSku";
    private static final String GET_ORIGINAL_JSON_V3 = "getOriginalJson";

    private static final String SUBSCRIPTION = "subs";
    private static final String INAPP = "inapp";

    /**
     * Set to true only when onBillingSetupFinished reports response code 0, and set back to false
     * on disconnect; trackPurchaseData does nothing while it is false.
     */
    private Boolean hasBillingServiceV3 = false;

    /**
     * Filtered purchases from the latest trackPurchaseData call, read later by
     * sendPurchaseLogV3Sup, which may run inside the asynchronous details callback.
     */
    private ArrayList<JSONObject> mPurchasesV3;
    /**
     * Product id to raw product-detail JSON; getSkuDetailsV3 replaces it with the cache hits and
     * the details callback merges fetched entries into it.
     */
    private Map<String, String> mSkuDetailsV3;

    /**
     * Stays null until the builder's build call succeeds in the constructor.
     */
    private Object mBillingClientV3 = null;
    private Object proxyInstanceV3 = null;
    /**
     * Permits one reconnect after a disconnect; it is set back to true only by a successful setup,
     * so repeated disconnects without a setup in between do not keep reconnecting.
     */
    private Boolean shouldRetryV3Connect = true;

    private final Context appContext;

    /**
     * Pairs every purchase with its details by product id, queues one log per purchase, then
     * flushes the queue once after the loop. A purchase without a readable productId is logged and
     * skipped, and the flush still runs.
     */
    private final void sendPurchaseLogV3Sup() {
        GLog.i(TAG, "sendPurchaseLogs purchases.size() = " + mPurchasesV3.size());
        for (JSONObject purchase : mPurchasesV3) {
            try {
                String productId = purchase.getString("productId");

                String skuDetails = mSkuDetailsV3.get(productId);
                sendPurchaseLog(purchase, skuDetails);
            } catch (JSONException e) {
                GLog.e(TAG, "failed to fetch product id.");
            }
        }

        GrowthyManager.flushPurchaseQueue();
    }

    /**
     * Builds the log from two JSON sources: order id, product id, time and token from the
     * purchase, and type, price, currency, title and description from the product details. If any
     * required key is missing, the JSONException is caught and that purchase is not queued.
     */
    private void sendPurchaseLog(final JSONObject purchase, final String skuDetails) {
        try {
            JSONObject productMeta = new JSONObject(skuDetails);

            GLog.d(TAG, purchase.toString() + " This is the final sent purchase log");
            GLog.d(TAG, skuDetails.toString() + " This is the final sent product info");

            String orderId = purchase.getString("orderId");
            String productId = purchase.getString("productId");
            long purchaseTime = purchase.getLong("purchaseTime");
            String purchaseReceipt = purchase.getString("purchaseToken");

            String productType = productMeta.getString("type");
            long originalPrice = productMeta.getLong("price_amount_micros");
            String currency = productMeta.getString("price_currency_code");
            String productName = productMeta.getString("title");
            String productDescription = productMeta.getString("description");

            JSONObject purchaseLog = new JSONObject();
            purchaseLog.put("store", "gp");
            purchaseLog.put("status", "1");
            purchaseLog.put("order_no", orderId);
            purchaseLog.put("product_id", productId);
            // An "inapp" type maps to "1"; any other type, such as "subs", maps to "2".
            purchaseLog.put("product_type", productType.equals(INAPP) ? "1" : "2");
            // Converts micro-units to a currency amount, for example 1990000 micros becomes 1.99.
            purchaseLog.put("price", originalPrice / 1000000D);
            purchaseLog.put("currency", currency);
            purchaseLog.put("product_name", productName);
            purchaseLog.put("product_desc", productDescription);
            purchaseLog.put("txn_time", purchaseTime);
            purchaseLog.put("receipt", purchaseReceipt);
            purchaseLog.put("__sdk_collected__", true);

            GrowthyManager.enquePurchaseEvent(purchaseLog);
        } catch (JSONException e) {
            GLog.e(TAG, "purchase info send error.");
        }
    }

    private final static String LAST_CLEARED_TIME = "LAST_CLEARED_TIME";
    /**
     * Seven days, in seconds, between full clears of the product-detail store.
     */
    private final static int CACHE_CLEAR_TIME_LIMIT_SEC = 604800;

    private final static String SKU_DETAILS_STORE = "com.linecorp.growthy.internal.SKU_DETAILS";

    /**
     * Twelve hours: a cached detail entry is used only while it is younger than this.
     */
    private static final int SKU_DETAIL_EXPIRE_TIME_SEC = 3600 * 12;

    private final static String PURCHASE_INAPP_STORE = "com.linecorp.growthy.internal.PURCHASE";

    private static final int MAX_QUERY_PURCHASE_NUM = 30;

    /**
     * One day: purchases older than this are dropped by filterPurchases.
     */
    private static final int PURCHASE_EXPIRE_TIME_SEC = 3600 * 24;
    private static final int PURCHASE_STOP_QUERY_TIME_SEC = 1200;

    private final SharedPreferences getSkuDetailSharedPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(SKU_DETAILS_STORE, Context.MODE_PRIVATE);
    }

    private final SharedPreferences getPurchaseInappSharedPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PURCHASE_INAPP_STORE, Context.MODE_PRIVATE);
    }

    /**
     * Entries are stored as "<epoch seconds>;<json>", so the text is split at the first semicolon
     * only and any semicolons inside the JSON stay intact. For example, an entry written at second
     * 1000 and read at second 40000 is 39000 seconds old, below 43200, so it is kept; read at
     * 50000 it is 49000 seconds old and left out. Ids with no entry are also left out, so the
     * caller sees them as missing.
     */
    private Map<String, String> readSkuDetailsFromCache(Context context, ArrayList<String> productIds) {
        HashMap<String, String> result = new HashMap<>();

        long now = System.currentTimeMillis() / 1000;

        SharedPreferences skuDetailPrefs = getSkuDetailSharedPrefs(context);

        for (String productId : productIds) {
            String productStr = skuDetailPrefs.getString(productId, null);
            if (productStr != null) {
                String[] splitted = productStr.split(";", 2);

                long timestamp = Long.parseLong(splitted[0]);
                if (now - timestamp < SKU_DETAIL_EXPIRE_TIME_SEC) {
                    result.put(productId, splitted[1]);
                }
            }
        }

        return result;
    }

    /**
     * Prefixes each JSON value with the current epoch second so readSkuDetailsFromCache can expire
     * it. Existing entries for the same product id are overwritten, and apply writes them
     * asynchronously.
     */
    private void writeSkuDetailsToCache(Context context, Map<String, String> skuDetails) {
        long now = System.currentTimeMillis() / 1000;

        SharedPreferences.Editor skuDetailPrefsEditor = getSkuDetailSharedPrefs(context).edit();
        for (Map.Entry<String, String> entry : skuDetails.entrySet()) {
            String productId = entry.getKey();
            String detailStr = now + ";" + entry.getValue();
            skuDetailPrefsEditor.putString(productId, detailStr);
        }
        skuDetailPrefsEditor.apply();
    }

    /**
     * On the first call it only records the current time. On later calls it erases the whole store
     * once more than 604800 seconds have passed since that time, then records the time again,
     * because clear also removes the marker.
     */
    private void clearSkuDetailsCache(Context context) {
        long now = System.currentTimeMillis() / 1000;

        SharedPreferences prefs = getSkuDetailSharedPrefs(context);
        long lastCleared = prefs.getLong(LAST_CLEARED_TIME, 0);

        if (lastCleared == 0) {
            prefs.edit()
                    .putLong(LAST_CLEARED_TIME, now)
                    .apply();
        } else if (now - lastCleared > CACHE_CLEAR_TIME_LIMIT_SEC) {
            prefs.edit()
                    .clear()
                    .putLong(LAST_CLEARED_TIME, now)
                    .apply();
        }
    }

    /**
     * Returns only purchases made within the last day whose token differs from the token last
     * stored for that product id, and stores the new token. Reporting a purchase therefore marks
     * it as seen, so the next call skips it. Stored tokens are read from prefs and not from the
     * pending editor, so two purchases of one product in a single batch are both compared with the
     * older token, and the later one's token is kept. Unparseable entries are logged and skipped.
     */
    private ArrayList<JSONObject> filterPurchases(Context context, ArrayList<String> purchases) {
        SharedPreferences prefs = getPurchaseInappSharedPrefs(context);
        ArrayList<JSONObject> result = new ArrayList<>();

        SharedPreferences.Editor prefsEditor = prefs.edit();

        long now = System.currentTimeMillis() / 1000;

        for (String p : purchases) {
            try {
                JSONObject purchase = new JSONObject(p);

                String productId = purchase.getString("productId");
                long purchaseTimeMSec = purchase.getLong("purchaseTime");
                String token = purchase.getString("purchaseToken");

                // purchaseTime is in milliseconds, while now is in seconds.
                long purchaseTimeSec = purchaseTimeMSec / 1000;

                if (now - purchaseTimeSec > PURCHASE_EXPIRE_TIME_SEC) {
                    continue;
                }

                String prevToken = prefs.getString(productId, "");
                if (!prevToken.equals(token)) {
                    prefsEditor.putString(productId, token);
                    result.add(purchase);
                }
            } catch (JSONException e) {
                GLog.e(TAG, "parsing purchase failure: ", e);
            }
        }

        prefsEditor.apply();

        return result;
    }

    /**
     * Shared by all instances. The method key is class name plus method name, without parameter
     * types.
     */
    private static final HashMap<String, Method> methodMap = new HashMap<>();
    private static final HashMap<String, Class<?>> classMap = new HashMap<>();

    /**
     * Returns the cached Method when one is present; otherwise it looks the method up with
     * getDeclaredMethod and caches it. When the method is not found it logs the failure and
     * returns null, and nothing is cached.
     */
    private Method getMethod(Class<?> methodClass, String methodName, Class<?>[] parameterTypes) {
        GLog.always(TAG, "Enter getMethod~~~~~~~~~~~~~~~~");
        GLog.always(TAG, methodClass.getName() + " - " + methodName);
        String key = methodClass.getName() + methodName;
        Method cachedMethod = methodMap.get(key);
        if (cachedMethod != null) {
            GLog.always(TAG, "Found in the methodMap and return");
            return cachedMethod;
        }

        Method method = null;
        try {
            method = methodClass.getDeclaredMethod(methodName, parameterTypes);
            methodMap.put(key, method);
        } catch (NoSuchMethodException e) {
            GLog.always(TAG, methodClass.getName() + "." + methodName + " method not found!!!", e);
        }
        return method;
    }

    /**
     * Loads through the given context's class loader and caches each class found; when a class is
     * not found it logs and returns null.
     */
    private Class<?> getClass(Context context, String className) {
        Class<?> clazz = classMap.get(className);
        if (clazz != null) {
            return clazz;
        }
        try {
            clazz = context.getClassLoader().loadClass(className);
            classMap.put(className, clazz);
        } catch (ClassNotFoundException e) {
            GLog.always(TAG, className + " is not available, please add " + className + " to the project.", e);
        }
        return clazz;
    }

    /**
     * Runs one reflective call, returning null if the class or method cannot be found or if the
     * invocation throws. Callers therefore cannot tell a failure from a null result. A null
     * receiver makes it a static call, and null args with null parameterTypes select a no-argument
     * method.
     */
    private Object invokeMethod(Context context, String className, String methodName, Object receiver, Object[] args, Class<?>[] parameterTypes) {
        Object response = null;
        // try to get the class
        Class<?> methodClass = getClass(context, className);
        if (methodClass == null) {
            return null;
        }
        // try to get the method
        Method method = getMethod(methodClass, methodName, parameterTypes);
        if (method == null) {
            return null;
        }
        // cast the receiver for object method (args can be bolean, String, int, bundle, ...)
        if (receiver != null) {
            // Checks that the receiver is an instance of the class named by className before the
            // call.
            receiver = methodClass.cast(receiver);
        }
        // execute the method
        try {
            response = method.invoke(receiver, args);
        } catch (IllegalAccessException | InvocationTargetException ignore) {
        }
        // return the response
        return response;
    }

    /**
     * Order matters: the client must exist and proxyInstanceV3 must be assigned before
     * tryConnectBillingServiceV3, which passes both to startConnection.
     */
    public GrowthyIABEventManager(final Context context) {
        this.appContext = context;
        GLog.d(TAG, "Start BillingClient Initializing.");
        // mBillingClientV3 is still null here, so newBuilder runs as a static call.
        Object builder = invokeMethod(context, BILLING_CLIENT_V3, NEW_BUILDER_V3, mBillingClientV3, new Object[]{context}, new Class[]{Context.class});
        builder = invokeMethod(context, BILLING_CLIENT_BUILDER_V3, ENABLE_PENDING_PURCHASES_V3, builder, null, null);
        Class purchasesUpdatedListenerClass;
        Class billingClientStateListenerClass;
        try {
            purchasesUpdatedListenerClass = Class.forName(PURCHASES_UPDATED_LISTENER_V3);
            billingClientStateListenerClass = Class.forName(BILLING_CLIENT_STATE_LISTENER_V3);
        } catch (ClassNotFoundException e) {
            GLog.e(TAG, e.toString());
            // Returning here leaves mBillingClientV3 and proxyInstanceV3 null, and no connection
            // is attempted.
            return;
        }
        builder = invokeMethod(context, BILLING_CLIENT_BUILDER_V3, SET_LISTENER_V3,
                builder,
                new Object[]{Proxy.newProxyInstance(purchasesUpdatedListenerClass.getClassLoader(), new Class[]{purchasesUpdatedListenerClass}, new InvocationHandler() {
                    // Only logs purchase updates; purchases are read on demand in
                    // trackPurchaseData instead.
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("onPurchasesUpdated")) {
                            GLog.i(TAG, "on Purchases Updated");
                        }
                        return null;
                    }
                })},
                new Class[]{purchasesUpdatedListenerClass});

        mBillingClientV3 = invokeMethod(context, BILLING_CLIENT_BUILDER_V3, BUILD_V3, builder, null, null);

        proxyInstanceV3 = Proxy.newProxyInstance(billingClientStateListenerClass.getClassLoader(), new Class[]{billingClientStateListenerClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("onBillingSetupFinished")) {
                    // args[0] is the BillingResult; response code 0 counts as a successful setup,
                    // and any other code leaves hasBillingServiceV3 unchanged.
                    Integer responseCode = (Integer) invokeMethod(context, BILLING_RESULT_V3, GET_RESPONSE_CODE_V3, args[0], null, null);
                    if (responseCode != null && responseCode == 0) {
                        GLog.i(TAG, "Billing Client Connected.");
                        hasBillingServiceV3 = true;
                        shouldRetryV3Connect = true;
                    }
                } else if (method.getName().equals("onBillingServiceDisconnected")) {
                    GLog.d(TAG, "Billing Client Disonnected, try to reconnect");
                    hasBillingServiceV3 = false;
                    // Example: a first disconnect finds the flag true, clears it and reconnects. A
                    // second disconnect before any successful setup finds it false and only marks
                    // the service unavailable.
                    if (shouldRetryV3Connect) {
                        shouldRetryV3Connect = false;
                        tryConnectBillingServiceV3(context);
                    }
                }
                return null;
            }
        });

        tryConnectBillingServiceV3(context);
    }

    /**
     * Passes the stored state-listener proxy to startConnection, so results come back through the
     * constructor's handler and not through a return value.
     */
    private void tryConnectBillingServiceV3(Context context) {
        Class<?> billingClientStateListenerClass;
        try {
            billingClientStateListenerClass = Class.forName(BILLING_CLIENT_STATE_LISTENER_V3);
        } catch (ClassNotFoundException e) {
            GLog.e(TAG, e.toString());
            return;
        }
        invokeMethod(context, BILLING_CLIENT_V3,
                START_CONNECTION_V3,
                mBillingClientV3,
                new Object[]{proxyInstanceV3},
                new Class[]{billingClientStateListenerClass});
    }

    /**
     * Asks the billing service for details of the given ids. It uses type "subs" when
     * isSubscription is set, else "inapp"; its result arrives later through the listener proxy.
     */
    private void getSkuDetailsFromGoogleV3(final Context context, final ArrayList<String> productIds, final boolean isSubscription) {
        GLog.d(TAG, "getSkuDetailsFromGoogle");
        Object builder = invokeMethod(context, SKU_DETAILS_PARAMS_V3, NEW_BUILDER_V3, null, null, null);

        builder = invokeMethod(context, SKU_DETAILS_PARAMS_BUILDER_V3, SET_TYPE_V3, builder,
                new Object[]{isSubscription ? SUBSCRIPTION : INAPP},
                new Class[]{String.class});
        builder = invokeMethod(context, SKU_DETAILS_PARAMS_BUILDER_V3, SET_SKUS_LIST_V3, builder,
                new Object[]{productIds},
                new Class[]{List.class});
        Class skuDetailsParamsClass;
        Class skuDetailsResponseListenerClass;
        try {
            skuDetailsParamsClass = Class.forName(SKU_DETAILS_PARAMS_V3);
            skuDetailsResponseListenerClass = Class.forName(SKU_DETAILS_RESPONSE_LISTENER_V3);
        } catch (ClassNotFoundException e) {
            GLog.e(TAG, e.toString());
            return;
        }
        Object skuDetailsParams = invokeMethod(context, SKU_DETAILS_PARAMS_BUILDER_V3, BUILD_V3, builder, null, null);
        // The callback receives the BillingResult in args[0] and the detail list in args[1]. A
        // null list logs the response code and ends there, so no logs are sent for this batch.
        Object skuDetailsResponseListenerProxyInstance = Proxy.newProxyInstance(skuDetailsResponseListenerClass.getClassLoader(), new Class[]{skuDetailsResponseListenerClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("onSkuDetailsResponse")) {
                    if (args[1] == null) {
                        GLog.e(TAG, "onSkuDetailsResponse failed " + "billingResult.getResponseCode() = " + invokeMethod(context, BILLING_RESULT_V3, GET_RESPONSE_CODE_V3, args[0], null, null));
                        return null;
                    }
                    Map<String, String> cacheMap = new HashMap<>();
                    // Keys the map by each detail's own product id and stores its raw JSON, the
                    // same format sendPurchaseLog parses and the cache stores.
                    for (Object skuDetails : (List) args[1]) {
                        String sku = (String) invokeMethod(context, SKU_DETAILS_V3, GET_SKU_V3, skuDetails, null, null);
                        String json = (String) invokeMethod(context, SKU_DETAILS_V3, GET_ORIGINAL_JSON_V3, skuDetails, null, null);
                        cacheMap.put(sku, json);
                    }
                    writeSkuDetailsToCache(context, cacheMap);

                    // Merges into the map that getSkuDetailsV3 filled with cache hits, so
                    // sendPurchaseLogV3Sup sees both cached and fetched details.
                    mSkuDetailsV3.putAll(cacheMap);
                    sendPurchaseLogV3Sup();
                }
                return null;
            }
        });
        GLog.i(TAG, "querySkuDetailsAsync");
        invokeMethod(context, BILLING_CLIENT_V3, QUERY_SKU_DETAILS_ASYNC_V3, mBillingClientV3,
                new Object[]{skuDetailsParams, skuDetailsResponseListenerProxyInstance},
                new Class[]{skuDetailsParamsClass, skuDetailsResponseListenerClass});
    }

    /**
     * Fills mSkuDetailsV3 from the cache and gathers the ids not found there. When every id is
     * cached, logs are sent at once; otherwise only the missing ids are fetched, and sending waits
     * for that callback.
     */
    private void getSkuDetailsV3(final Context context, final ArrayList<String> productIds, final boolean isSubscription) {
        mSkuDetailsV3 = readSkuDetailsFromCache(context, productIds);

        ArrayList<String> cacheExisting = new ArrayList<>();

        for (String id : productIds) {
            if (!mSkuDetailsV3.containsKey(id)) {
                cacheExisting.add(id);
            }
        }

        if (cacheExisting.isEmpty()) {
            sendPurchaseLogV3Sup();
        } else {
            getSkuDetailsFromGoogleV3(context, cacheExisting, isSubscription);
        }
    }

    private ArrayList<JSONObject> getPurchasesInappV3(Context context) {
        return filterPurchases(context, getPurchasesV3(context, INAPP));
    }

    /**
     * Returns the original JSON of each purchase, or an empty list when the client is not ready,
     * the query returns null, or the list is null.
     */
    private ArrayList<String> getPurchasesV3(Context context, String skuType) {
        ArrayList<String> purchases = new ArrayList<>();
        Boolean isReady = (Boolean) invokeMethod(context, BILLING_CLIENT_V3, IS_READY_V3, mBillingClientV3, null, null);
        if (isReady != null && isReady) {
            Object result;
            result = invokeMethod(context, BILLING_CLIENT_V3, QUERY_PURCHASES_V3, mBillingClientV3, new Object[]{INAPP},
                    new Class[]{String.class});

            if (result == null) {
                GLog.i(TAG, "queryPurchases: null purchase result");
            } else {
                List<Object> purchasesList = (List<Object>) invokeMethod(context, PURCHASES_RESULT_V3, GET_PURCHASES_LIST_V3, result, null, null);
                if (purchasesList == null) {
                    GLog.i(TAG, "queryPurchases: null purchase list");
                } else {
                    for (Object purchase : purchasesList) {
                        String purchaseJson = (String) invokeMethod(context, PURCHASE_V3, GET_ORIGINAL_JSON_V3, purchase, null, null);
                        purchases.add(purchaseJson);
                        GLog.d(TAG, purchaseJson);
                    }
                }
            }
        }
        return purchases;
    }

    /**
     * Entry point: does nothing until a successful billing setup has set hasBillingServiceV3.
     * Duplicate product ids from several purchases are passed on as they are; the cache lookup
     * collapses them into one map key.
     */
    public void trackPurchaseData() {
        GLog.d(TAG, "track purchase data.");
        GLog.d(TAG, "hasBillingServiceV3 = " + hasBillingServiceV3.toString());
        if (hasBillingServiceV3) {
            GLog.d(TAG, "track purchase data in Billing Client V3.");
            Boolean isReady = (Boolean) invokeMethod(appContext, BILLING_CLIENT_V3, IS_READY_V3, mBillingClientV3, null, null);
            // A null result, from a failed reflective call, does not stop the run; only an
            // explicit false does.
            if (isReady != null && !isReady) {
                GLog.d(TAG, "In App Billing Client is not ready.");
                return;
            }

            // Overwrites mPurchasesV3, which a details callback that has not yet arrived will read
            // when it runs.
            mPurchasesV3 = getPurchasesInappV3(appContext);
            GLog.i(TAG, ">>> trackPurchaseData mPurchases.size() = " + mPurchasesV3.size());

            final ArrayList<String> productIds = new ArrayList<>();
            for (JSONObject purchase : mPurchasesV3) {
                try {
                    productIds.add(purchase.getString("productId"));
                } catch (JSONException e) {
                    GLog.e(TAG, "product id fetch error.");
                }
            }

            // With no new purchases, neither the detail lookup nor the queue flush runs.
            if (!productIds.isEmpty()) {
                GLog.d(TAG, "fetch sku details v3.");
                getSkuDetailsV3(appContext, productIds, false);
            } else {
                GLog.d(TAG, "no purchase data.");
            }
        } else {
            GLog.d(TAG, "No any App Billing Service.");
        }
    }
}
