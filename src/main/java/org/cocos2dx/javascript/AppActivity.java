/*
 * Cocos2d-x activity of the app: after the engine's own onCreate it sets up Initializer, APPzhanyi
 * and GooglePayManager in that order, and releases GooglePayManager once destroyed.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.zenbevio.yd.Initializer;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Initializer.init(getApplicationContext());
        // PhoneSign and googleApp later read this activity back as APPzhanyi.mainTarget.
        APPzhanyi.Init(this);
        GooglePayManager.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GooglePayManager.getInstance().release();
    }
}
