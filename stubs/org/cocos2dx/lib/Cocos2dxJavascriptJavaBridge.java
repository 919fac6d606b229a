// Stand-in for the Cocos2d-x engine's JS bridge: there are no game scripts here, so the script that they
// would receive is logged under this class's name.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
