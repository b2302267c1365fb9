/*
 * Turns each push broadcast into a chain event: the JSON payload under the extra key is parsed,
 * and its "type" field picks which typed handler in the chain acts.
 */
package com.dralero.ctimsdkshort.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralero.ctimsdkshort.managers.CTIMClient;

import org.json.JSONObject;

public class CTIMReceiver extends BasePushReceiver {

    @Override
    public void onPushReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            JSONObject jsonObject = new JSONObject(bundle.getString(PushConstant.EXTRA_EXTRA));
            top.startEvent(context, intent, jsonObject,
                    jsonObject.getString("type"));
        } catch (Exception e) {
            // Missing extras, unparsable JSON, a payload without "type" or a null chain head all
            // end here, so the broadcast is dropped after its stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public TypedPushHandler init() {
        top = CTIMClient.getInstance().getPushManager().getTop();
        return top;
    }
}
