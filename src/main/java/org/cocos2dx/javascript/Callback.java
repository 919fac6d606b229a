/*
 * googleApp calls it with a fresh Message once an ad's reward is earned.
 */
package org.cocos2dx.javascript;

import android.os.Message;

public interface Callback {
    void call(Message m);
}
