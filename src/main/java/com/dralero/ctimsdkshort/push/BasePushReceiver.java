/*
 * Receives push broadcasts, creates the chain head once through init() on the first broadcast this
 * instance gets, then passes each intent to onPushReceive, which subclasses implement.
 */
package com.dralero.ctimsdkshort.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushReceiver extends BroadcastReceiver {

    TypedPushHandler top;
    
    @Override
    public void onReceive(Context context, Intent intent) {

        if (top == null) {
            top = init();
        }
        onPushReceive(context, intent);

    }
    
    public abstract void onPushReceive(Context context, Intent intent);

    public abstract TypedPushHandler init();

}
