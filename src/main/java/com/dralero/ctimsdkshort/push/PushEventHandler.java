/*
 * A chain of responsibility for push events. startEvent offers an event to this handler and,
 * unless the handler reports it as handled, forwards it to next. When the chain ends, the event is
 * dropped silently.
 */
package com.dralero.ctimsdkshort.push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public abstract class PushEventHandler {
    protected PushEventHandler next;

    /**
     * Returns the handler just linked, so a.setNext(b).setNext(c) builds the chain a, then b, then
     * c.
     */
    public PushEventHandler setNext(PushEventHandler next) {
        this.next = next;
        return this.next;
    }

    public void startEvent(Context context, Intent intent, JSONObject jsonObjectTeam, String type) {
        if (onHandleEvent(context, intent, jsonObjectTeam, type)) {
            return;
        }

        if (next != null) {
            next.startEvent(context, intent, jsonObjectTeam, type);
        }
    }

    protected abstract boolean onHandleEvent(Context context, Intent intent, JSONObject jsonObjectTeam, String type);
}
