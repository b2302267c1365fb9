/*
 * A chain link that acts only on events whose type equals its own and hands those to
 * uperLevelDeliver. The context, intent and payload of the latest event offered are kept in fields
 * for subclasses to read.
 */
package com.dralero.ctimsdkshort.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public abstract class TypedPushHandler extends PushEventHandler {
    protected String type;
    protected Context context;
    protected Intent intent;
    protected JSONObject jsonObjectTeam;

    public TypedPushHandler(String type) {
        this.type = type;
    }
    protected Context getContext() {
        return context;
    }

    protected Intent getIntent() {
        return intent;
    }

    protected JSONObject getJsonObjectTeam() {
        return jsonObjectTeam;
    }

    @Override
    protected boolean onHandleEvent(Context context, Intent intent, JSONObject jsonObjectTeam, String type) {
        Log.d("bun", type + ":onHandleEvent");
        // Stored before the type check, so the fields hold the latest event even when this handler
        // passes it on.
        this.context = context;
        this.intent = intent;
        this.jsonObjectTeam = jsonObjectTeam;
        // A null type never matches, so such a handler always forwards.
        if (this.type == null || !this.type.equals(type)) {
            return false;
        }

        return uperLevelDeliver();
    }

    protected abstract boolean uperLevelDeliver();
}
