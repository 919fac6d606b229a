/*
 * Robolectric tests that start AppActivity, then drive APPzhanyi and GooglePayManager as the
 * game's scripts would and read back the logs: Cocos2dxJavascriptJavaBridge logs each script it is
 * sent, and billing logs owned purchases. The ad, billing, review and engine helper classes used
 * here answer at once on the calling thread, so each assertion follows its call directly. Paying
 * is set by BillingClient's static userPays flag, and consumeMissedOrders is how a test sees which
 * purchases are still owned.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Build;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's jobs, as Android starts the app and the game's scripts call it; what the scripts receive is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityJobsTest {
    /**
     * errcode 1 follows a new paid purchase; errcode 3 follows a pay for a sku that is still
     * owned, as payWithOrderInfoBuysRestoresOrConsumes shows.
     */
    private static final String CHARGE_PAID = "__platform.onNativeEvent('{\"type\":\"charge\",\"errcode\":1}')";
    private static final String CHARGE_RESTORED = "__platform.onNativeEvent('{\"type\":\"charge\",\"errcode\":3}')";

    private AppActivity activity;

    @Before
    public void startApp() {
        ShadowLog.stream = System.out;
        // userPays is static and outlives each test, so every test must start with purchases
        // cancelled.
        BillingClient.setUserPays(false);
        // signed as an installed APK is
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        // setup runs create, start and resume, so AppActivity.onCreate has initialised APPzhanyi
        // and GooglePayManager before any test body.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Keeps messages under tag that start with prefix, minus the prefix: "checkbillState: gem
     * state: 1" under GooglePay with prefix "checkbillState: " gives "gem state: 1"; an empty
     * prefix keeps every message.
     */
    private static List<String> logged(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    private static List<String> scripts() {
        return logged("Cocos2dxJavascriptJavaBridge", "");
    }

    // queryGoogleMissOrders logs, then consumes, each purchase owned
    private static List<String> consumeMissedOrders() {
        ShadowLog.clear();
        APPzhanyi.queryGoogleMissOrders();
        return logged("GooglePay", "checkbillState: ");
    }

    /**
     * Paying stays on for the rest of the test; each paid sku stays owned until consumed.
     */
    private static void buy(String... skus) {
        BillingClient.setUserPays(true);
        for (String sku : skus) {
            APPzhanyi.googlePay(sku);
        }
    }

    @Test
    public void startSetsTargetLogsKeyHashAndGetsReviewInfo() {
        assertSame(activity, APPzhanyi.mainTarget);
        assertEquals(1, logged("KeyHash:", "KeyHash:").size());
        assertNotNull(APPzhanyi.reviewInfo);
    }

    @Test
    public void loginSendsTheSameDeviceIdEachTime() throws Exception {
        APPzhanyi.Login();
        APPzhanyi.Login();

        List<String> scripts = scripts();
        assertEquals(2, scripts.size());
        String prefix = "__platform.onNativeEvent('";
        // Cuts the prefix and the trailing "')" (two characters), leaving the JSON.
        JSONObject first = new JSONObject(scripts.get(0).substring(prefix.length(), scripts.get(0).length() - 2));
        assertEquals("login", first.getString("type"));
        assertEquals("0", first.getString("errcode"));
        assertEquals(Build.PRODUCT, first.getString("name"));
        assertFalse(first.getString("value").isEmpty());
        // Identical scripts mean the value field did not change between logins.
        assertEquals(scripts.get(0), scripts.get(1));
    }

    @Test
    public void rewardedVideoSendsVideoEvent() {
        APPzhanyi.loadVideo();

        // The rewarded ad reports its reward as soon as it shows, so the event is already sent.
        assertEquals(Collections.singletonList("__platform.onNativeEvent('{\"type\":\"video\",\"errcode\":\"0\"}')"), scripts());
    }

    @Test
    public void interstitialAdShows() {
        APPzhanyi.showInterstitialAd();

        assertEquals(Collections.singletonList(googleApp.INTERSTITIAL_AD_UNIT_ID), logged("InterstitialAd", "showed interstitial ad "));
    }

    @Test
    public void joinQQGroupStartsIntentWithKey() {
        APPzhanyi.joinQQGroup("groupKey42");

        String uri = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // %3D is the URL encoding of '=', so the key arrives as k=groupKey42 inside the encoded
        // url parameter.
        assertTrue(uri, uri.endsWith("k%3DgroupKey42"));
    }

    @Test
    public void joinQQViewsChatWithUin() {
        APPzhanyi.joinQQ("12345");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", intent.getDataString());
    }

    @Test
    public void googleReviewLaunchesReviewFlow() {
        APPzhanyi.googleReview();

        assertEquals(1, logged("APPzhanyi", "googleReview OK...").size());
    }

    @Test
    public void buyChargesOnlyWhenPaid() {
        // userPays is still false, so the flow is cancelled: no script and nothing owned.
        APPzhanyi.googlePay("gem");
        assertEquals(Collections.emptyList(), scripts());
        assertEquals(Collections.emptyList(), consumeMissedOrders());

        buy("gem");
        assertEquals(Collections.singletonList(CHARGE_PAID), scripts());
        assertEquals(Collections.singletonList("gem state: 1"), consumeMissedOrders());
    }

    @Test
    public void consumeOrderAndMissedOrdersConsumeOwnedPurchases() {
        buy("gem", "coin");
        APPzhanyi.consumeGoogleOrder("gem");
        // Only coin is left owned, as gem was consumed by its sku.
        assertEquals(Collections.singletonList("coin state: 1"), consumeMissedOrders());

        buy("gem", "coin");
        assertEquals(Arrays.asList("gem state: 1", "coin state: 1"), consumeMissedOrders());
        assertEquals(Collections.emptyList(), consumeMissedOrders());
    }

    @Test
    public void payWithOrderInfoBuysRestoresOrConsumes() {
        BillingClient.setUserPays(true);
        GooglePayManager.getInstance().pay("not json");
        assertEquals(Collections.emptyList(), scripts());

        GooglePayManager.getInstance().pay("{\"productID\":\"gem\",\"cpOrderID\":\"order1\"}");
        assertEquals(Collections.singletonList(CHARGE_PAID), scripts());

        GooglePayManager.getInstance().pay("{\"productID\":\"gem\",\"cpOrderID\":\"order2\"}");
        // gem from order1 was never consumed, so paying for it again gives the restored code 3.
        assertEquals(Arrays.asList(CHARGE_PAID, CHARGE_RESTORED), scripts());

        // Nothing is left owned after a pay with no cpOrderID, so the gem bought under order1 has
        // been consumed.
        GooglePayManager.getInstance().pay("{\"productID\":\"gem\"}");
        assertEquals(Collections.emptyList(), consumeMissedOrders());
    }
}
