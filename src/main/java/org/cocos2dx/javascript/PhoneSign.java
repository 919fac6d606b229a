/*
 * Gives a random UUID as this install's id, kept under deviceId in the PhoneSign preferences of
 * APPzhanyi.mainTarget, so later calls return the same string.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PhoneSign {
    private static final String PREFS_NAME = "PhoneSign";
    private static final String KEY_DEVICE_ID = "deviceId";

    // made once for this install, then kept
    public static String getDeviceId() {
        // APPzhanyi.mainTarget must already be set, or there are no preferences to read.
        SharedPreferences prefs = APPzhanyi.mainTarget.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply writes to disk later, but the in-memory preferences already hold the id, so an
            // immediate second call gets the same value.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
