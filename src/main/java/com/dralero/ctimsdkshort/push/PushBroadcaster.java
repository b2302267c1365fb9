/*
 * Re-broadcasts a raw push message as a message-received intent, so the handler chain can pick it
 * up.
 */
package com.dralero.ctimsdkshort.push;

import android.content.Context;
import android.content.Intent;

public class PushBroadcaster {


    public static void sendMessage(Context context, String message) {
        Intent msgIntent = new Intent(PushConstant.ACTION_MESSAGE_RECEIVED);
        msgIntent.putExtra(PushConstant.EXTRA_EXTRA, message);
        // Limits delivery to receivers in this app's own package.
        msgIntent.setPackage(context.getPackageName());
        context.sendBroadcast(msgIntent);
    }
}
