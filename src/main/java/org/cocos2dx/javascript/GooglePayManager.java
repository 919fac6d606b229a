/*
 * Wraps the Play Billing client as a singleton that runs one purchase request at a time and
 * reports outcomes to the Cocos2d-x script. init(activity) must be called first, because every
 * path uses the static client and activity it stores. Each public entry point writes the shared
 * SKU and mDeveloperPayload fields, then either acts at once when mSetupDone is true or restarts
 * the connection and acts from the setup callback. Purchases run through buyProduct, which fetches
 * SkuDetails through checkSkuDetail when they are not cached and then calls itself again.
 * Completed purchases and failures go through handlerResult as "charge" events carrying a numeric
 * errcode, and owned items are consumed by consumeProduct.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager implements PurchasesUpdatedListener {

    /**
     * Created eagerly, so getInstance never returns null, but the client and activity below are
     * static and shared across all callers.
     */
    private static final GooglePayManager _instance = new GooglePayManager();

    private static Activity context = null;
    /**
     * Assigned by init and set back to null by release; until init runs again, any method that
     * uses it fails.
     */
    private static BillingClient mBillingClient = null;

    public final String TAG = "GooglePay";
    //=======================================
    public final int HAND_RESULT_PAY_SUCCESS = 1;    // 成功
    public final int HAND_RESULT_CONNECT_FAIL = 10;    // 连接失败
    public final int HAND_RESULT_PAY_FAIL = 2;    // 购买失败
    /**
     * These values become the errcode of the charge event; RESTORE is sent when checkUnconsume
     * finds an item the user already owns.
     */
    public final int HAND_RESULT_PAY_RESTORE = 3;


    /**
     * Per-request state that every entry point overwrites, so a second request started before the
     * first finishes replaces the SKU and payload the first one is still reading.
     */
    private String SKU = "";
    private String mDeveloperPayload = "";
    /**
     * Decides whether an entry point can query the client at once or must reconnect first;
     * callbacks set it true after setup and false after a disconnect or failure.
     */
    private boolean mSetupDone = false;


    /**
     * A cache of queried SkuDetails that addSkuDetail keeps to at most one entry per SKU id, so
     * buyProduct can skip a new query.
     */
    private List<SkuDetails> mSkuDetails = new ArrayList<>();

    public static GooglePayManager getInstance() {
        return _instance;
    }

    public void init(Activity activity) {
        context = activity;

        // Registering this instance as listener routes every purchase result to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                // Any finished setup marks the client ready here, whatever the response code.
                mSetupDone = true;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mSetupDone = true;
                    return;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                // Clearing the flag makes the next pay, payGoogle or consumeGoogleOrder reconnect
                // before acting.
                mSetupDone = false;
            }
        });
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());

        // A non-OK result, such as a cancelled flow, or a null list sends nothing to script.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                // Pending purchases are skipped, so only PURCHASED items reach handlerResult, and
                // each one sends its own success event.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "onPurchasesUpdated: purchase not completed, state: " + purchase.getPurchaseState());
                    continue;
                }
                handlerResult(HAND_RESULT_PAY_SUCCESS, purchase.getOriginalJson());
            }
        }
    }

    /**
     * Reads productID into SKU and cpOrderID into the payload; for example,
     * {"productID":"gem_10","cpOrderID":"A1"} gives SKU "gem_10" and payload "A1". If parsing
     * fails, both stay empty, and checkUnconsume then buys nothing.
     */
    public void pay(final String orderInfo) {
        SKU = "";
        mDeveloperPayload = "";

        try {
            JSONObject object = new JSONObject(orderInfo);
            Object goodsID = object.opt("productID");
            Object cpOrderID = object.opt("cpOrderID");

            if (goodsID != null) {
                SKU = goodsID.toString();
                Log.d(TAG, "goodsID: " + goodsID + " cpOrderID: " + cpOrderID);
            }

            if (cpOrderID != null) {
                mDeveloperPayload = cpOrderID.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (mSetupDone) {
            checkUnconsume();
        } else {
            // The old connection is ended and a new one started, and the checkUnconsume step waits
            // in the setup callback.
            mBillingClient.endConnection();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        mSetupDone = false;
                        // A failed reconnect is reported with code 10 and nothing is bought.
                        handlerResult(HAND_RESULT_CONNECT_FAIL, "");
                        return;
                    }
                    mSetupDone = true;
                    checkUnconsume();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                    mSetupDone = false;
                }
            });
        }
    }

    /**
     * Clears the payload and buys productId directly; on the reconnect path, the setup callback
     * marks setup done and calls buyProduct whatever the response code.
     */
    public void payGoogle(final String productId) {
        mDeveloperPayload = "";

        SKU = productId;

        if (mSetupDone) {
            buyProduct();
        } else {
            mBillingClient.endConnection();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "Setup finished. Response code 123: " + billingResult.getResponseCode());
                    mSetupDone = true;
                    buyProduct();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                    mSetupDone = false;
                }
            });
        }
    }

    //消耗无法自动确认的订单
    public void consumeGoogleOrder(final String productId) {
        // With the payload cleared, the condition below holds whenever productId is not empty, so
        // the call consumes the first owned purchase with a matching SKU, or nothing if none
        // matches.
        SKU = productId;
        mDeveloperPayload = "";

        if(mSetupDone)
        {
            // A synchronous query of owned in-app purchases, read on the calling thread.
            Purchase.PurchasesResult restoreResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> restorePurchaseList = restoreResult.getPurchasesList();
            if (!SKU.isEmpty() && mDeveloperPayload.isEmpty()) {
                if (restoreResult.getResponseCode() == BillingClient.BillingResponseCode.OK && restorePurchaseList != null) {
                    for (Purchase purchase : restorePurchaseList) {
                        String productID = purchase.getSku();
                        if (SKU.equals(productID)) {
                            consumeProduct(purchase);
                            break;
                        }
                    }
                }
            }

        }else{
            mBillingClient.endConnection();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        mSetupDone = false;
                        handlerResult(HAND_RESULT_CONNECT_FAIL, "");
                        return;
                    }
                    mSetupDone = true;
                    //查询漏单
                    Purchase.PurchasesResult restoreResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> restorePurchaseList = restoreResult.getPurchasesList();
                    if (!SKU.isEmpty() && mDeveloperPayload.isEmpty()) {
                        // This checks the setup result, which is already OK because of the early
                        // return above.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && restorePurchaseList != null) {
                            for (Purchase purchase : restorePurchaseList) {
                                String productID = purchase.getSku();
                                if (SKU.equals(productID)) {
                                    consumeProduct(purchase);
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                    mSetupDone = false;
                }
            });
        }


    }


    /**
     * Consumes every owned in-app purchase, whether the query code is OK or not and whatever each
     * purchase's state, because both branches below do the same.
     */
    public void checkbillState() {
        Log.d(TAG, "checkbillState");
        if(!mSetupDone)
            return;

        Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchaseList = queryPurchases.getPurchasesList();
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                Log.d(TAG, "checkbillState: " + purchase.getSku() + " state: " + purchase.getPurchaseState());
                if (queryPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumeProduct(purchase);
                } else {
                    consumeProduct(purchase);
                }
            }
        }
    }

    /**
     * Queries the details for the current SKU only. On success, each returned entry is cached, and
     * a matching one re-enters buyProduct, which now finds it in the cache and launches the flow.
     * An empty result ends the request silently. A failed query clears mSetupDone and sends
     * PAY_FAIL.
     */
    private void checkSkuDetail() {
        Log.d(TAG, "checkSkuDetail sku: " + SKU);

        List<String> skuList = new ArrayList<>();
        skuList.add(SKU);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetails) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "BillingClient code: " + billingResult.getResponseCode() + " successful query count: " + skuDetails.size());
                if (skuDetails != null && skuDetails.size() > 0) {
                    for (SkuDetails skuData : skuDetails) {
                        addSkuDetail(skuData);
                        if (SKU.equals(skuData.getSku())) {
                            buyProduct();
                        }
                    }
                }
            } else {
                Log.d(TAG, "Unsuccessful query");
                mSetupDone = false;
                handlerResult(HAND_RESULT_PAY_FAIL, "");
            }
        });
    }

    /**
     * Chooses between consuming and buying from the shared fields. For example, pay with
     * {"productID":"gem_10"} and no cpOrderID gives SKU "gem_10" and an empty payload, so an owned
     * gem_10 is consumed and no flow is launched. With payload "A1", the first PURCHASED item the
     * user owns is reported as RESTORE instead of buying; if there is none and the SKU is set,
     * buyProduct runs.
     */
    private void checkUnconsume() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Log.d(TAG, "checkUnconsume:" + result.getResponseCode());
        // A failed query clears mSetupDone, so the next request reconnects first, and it reports
        // PAY_FAIL.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "checkUnconsume 123");
            mSetupDone = false;
            handlerResult(HAND_RESULT_PAY_FAIL, "");
            return;
        }
        BillingResult billingResult = result.getBillingResult();
        List<Purchase> purchaseList = result.getPurchasesList();

        // Only logs each owned SKU.
        for (Purchase purchase : purchaseList) {
            Log.d(TAG, "purchase" + purchase.getSku());

        }

        if (!SKU.isEmpty() && mDeveloperPayload.isEmpty()) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    String productID = purchase.getSku();
                    if (SKU.equals(productID)) {
                        consumeProduct(purchase);
                        break;
                    }
                }
            }
        } else {
            // Only the first PURCHASED item is reported, so at most one RESTORE event is sent per
            // call.
            boolean isRestore = false;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    isRestore = true;
                    handlerResult(HAND_RESULT_PAY_RESTORE, purchase.getOriginalJson());
                    break;
                }
            }
            if (!isRestore && !SKU.isEmpty()) {
                buyProduct();
            }
        }
    }


    /**
     * An OK response only means the purchase screen opened; the purchase result arrives later
     * through onPurchasesUpdated.
     */
    private void buyProduct() {
        Log.d(TAG, "buyProduct: " + SKU);
        SkuDetails skuDetails = getSkuDetail(SKU);
        if (skuDetails == null) {
            Log.d(TAG, "buyProduct,skuDetails == null");
            // Returns now; checkSkuDetail calls buyProduct again once the details are cached.
            checkSkuDetail();
            return;
        }

        // The cpOrderID payload travels with the purchase as its account identifier; it is empty
        // when the call came through payGoogle.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(mDeveloperPayload)
                .build();

        BillingResult billingResult = mBillingClient.launchBillingFlow(context, billingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A launch failure clears the setup flag and reports PAY_FAIL.
            mSetupDone = false;
            handlerResult(HAND_RESULT_PAY_FAIL, "");
        }
    }

    /**
     * Consumes the purchase by its token asynchronously, which lets the same in-app item be bought
     * again; the response is only logged on OK, and no event goes to script.
     */
    private void consumeProduct(Purchase purchase) {
        Log.d(TAG, "consumeProduct: " + purchase.getSku());
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String message) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Problem setting up In-app Billing: " + message);
                }
            }
        });


    }

    /**
     * Removes the first cached entry with the same SKU and then appends the new one, so the newest
     * details sit at the end and each SKU appears once.
     */
    private void addSkuDetail(SkuDetails skuDetails) {
        for (int i = 0; i < mSkuDetails.size(); i++) {
            if (mSkuDetails.get(i).getSku().equals(skuDetails.getSku())) {
                mSkuDetails.remove(i);
                break;
            }
        }
        mSkuDetails.add(skuDetails);
    }

    /**
     * skuData is reset after every mismatch, so the method returns null when the cache is empty or
     * holds no matching id.
     */
    private SkuDetails getSkuDetail(String id) {
        SkuDetails skuData = null;
        for (int i = 0; i < mSkuDetails.size(); i++) {
            skuData = mSkuDetails.get(i);
            if (skuData.getSku().equals(id)) {
                break;
            }
            skuData = null;
        }
        return skuData;
    }

    public void release() {
        // The connection is closed and the field cleared only when the client reports ready;
        // otherwise the client is left in place.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Sends {"type":"charge","errcode":code} to script; for example, code 1 becomes
     * {"type":"charge","errcode":1}. purchaseJson is only logged and is not part of the event.
     */
    public void handlerResult(final int code, final String purchaseJson) {
        Log.d(TAG, "handlerResult: " + code + " token: " + purchaseJson);

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", "charge");
                    json.put("errcode", code);
                    final String sendStr = json.toString();

                    // The evaluation is posted as a second GL-thread task from within the first,
                    // so it runs after the outer task has built the string.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("__platform.onNativeEvent('" + sendStr + "')");
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
