/*
 * A static bridge between the Cocos2d-x JavaScript layer and Android services. Init must run
 * first, because every other method reaches the platform through mainTarget. Results go back to
 * script as JSON strings passed to __platform.onNativeEvent on the GL thread, while ad, chat and
 * review calls move to the UI thread first. Billing calls are forwarded to the GooglePayManager
 * singleton, and googleReview depends on the ReviewInfo that Init requests asynchronously.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class APPzhanyi {
    private static final String TAG = "APPzhanyi";
    /**
     * Set only by Init, and every other method dereferences it, so calling any of them earlier
     * throws a NullPointerException.
     */
    public static AppActivity mainTarget = null;
    public static ReviewManager manager = null;
    /**
     * Stays null until the review request started in Init succeeds.
     */
    public static ReviewInfo reviewInfo = null;

    public static void Init(AppActivity target) {
        mainTarget = target;

        // This call must follow the assignment above, because showHashCode reads the package
        // manager and package name from mainTarget.
        showHashCode();

        manager = ReviewManagerFactory.create(mainTarget.getApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The listener fires later, so a googleReview call made before the request completes still
        // finds reviewInfo null.
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                reviewInfo = task.getResult();
            }else{
                Log.d(TAG, "get reviewInfo fail");
            }
        });
    }

    /**
     * Logs the Base64 form of the SHA-1 digest of each signing certificate of this package; if the
     * package or algorithm is not found, the exception is swallowed and nothing is logged.
     */
    public static void showHashCode() {
        try {
            PackageInfo info = mainTarget.getPackageManager().getPackageInfo(mainTarget.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String shastr = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", "KeyHash:" + shastr);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }



    /**
     * Sends a login event carrying the device id and Build.PRODUCT with errcode "0"; a JSON
     * failure is only printed and nothing reaches the script.
     */
    public static void Login() {
        final String uniqueID = PhoneSign.getDeviceId();
        Log.d(TAG, "Login:" + uniqueID);

        try {
            JSONObject json = new JSONObject();
            json.put("type", "login");
            json.put("value", uniqueID);
            json.put("name", Build.PRODUCT);
            json.put("errcode", "0");
            final String sendStr = json.toString();

            // The script engine runs on the GL thread, so evaluation is queued there rather than
            // run on the caller's thread.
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


    /**
     * Shows an advert on the UI thread; when its callback fires, a video event with errcode "0" is
     * sent to script whatever Message arrives.
     */
    public static void loadVideo() {
        mainTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googleApp.showAdvert(new Callback() {
                    @Override
                    public void call(Message m) {
                        Log.d(TAG, "loadVideo ok");

                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", "video");
                            json.put("errcode", "0");
                            final String sendStr = json.toString();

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
        });
    }

    public static  void  showInterstitialAd(){
        mainTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googleApp.showInterstitialAd();
            }
        });
    }

    public static void joinQQGroup(final String key) {
        mainTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The key is appended as the final query value of the deep link; if no installed
                // app handles the link, startActivity throws and the exception is ignored.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
                try {
                    mainTarget.startActivity(intent);
                } catch (Exception e) {
                    // 未安装手Q或安装的版本不支持
                }
            }
        });
    }

    public static void joinQQ(final String key) {
        mainTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The key goes unescaped into the chat link; a failed launch is only printed.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + key;//uin是发送过去的qq号码
                try {
                    mainTarget.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
//    google支付


    public static void googlePay(final String productId){
            // Routes to payGoogle, which buys productId directly instead of going through pay, so
            // neither the restore check nor a cpOrderID is involved.
            Log.i(TAG,"GooglePay orderId:" + productId);
            GooglePayManager.getInstance().payGoogle(productId);
    }


    //消耗无法自动确认的订单
    public static void consumeGoogleOrder(final String productId){
            Log.i("GooglePay","consumeGoogleOrder： " + productId);
            // Consumes only the first owned purchase whose SKU equals productId.
            GooglePayManager.getInstance().consumeGoogleOrder(productId);
    }

    public static void queryGoogleMissOrders(){
            Log.i("GooglePay","queryGoogleMissOrders： ");
            // Has no effect until billing setup is done.
            GooglePayManager.getInstance().checkbillState();
    }

    public static  void  googleReview(){
        // Skipped without any feedback while reviewInfo is null, for example when the request in
        // Init failed or is still pending.
        if(reviewInfo != null){
            Log.i(TAG,"googleReview...");
            Task<Void> flow = manager.launchReviewFlow(mainTarget, reviewInfo);
            flow.addOnCompleteListener(task -> {
               if(task.isSuccessful()){
                   Log.i(TAG, "googleReview OK...");
               }
            });

        }
    }

}
