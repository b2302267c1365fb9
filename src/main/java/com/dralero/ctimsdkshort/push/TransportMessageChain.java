/*
 * Dispatches a typed push event to one of three callbacks by intent action: message received,
 * notification received, or notification opened. Before the notification-received callback it
 * builds a system notification, and posts it only if the subclass hook allows. Subclasses may pass
 * conditions whose rules test payload fields, by key or dotted path, for a given action; when no
 * rule matches, the plain action dispatch runs instead. The callback's boolean becomes the chain's
 * handled flag.
 */
package com.dralero.ctimsdkshort.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import org.json.JSONObject;

/**
 * Description:在TypedPushHandler基础上封装了一层透传的处理器, 增加了类型判定
 * 并且根据自定义的规则字段进行区别化判定
 * <p>
 * 当 rule 被设置为 "*" 时候, 意味着 whatever
 */
public abstract class TransportMessageChain extends TypedPushHandler{

    /**
     * Null or empty means dispatch by action alone.
     */
    protected Condition[] conditions;
    /**
     * Gate for posting the notification; the base fixNotificationBuilder clears it, and nothing
     * sets it back to true.
     */
    private boolean isNotiInit = true;

    public TransportMessageChain(String type, Condition... conditions) {
        super(type);
        this.conditions = conditions;
    }

    @Override
    protected boolean uperLevelDeliver() {

        // With no conditions, each action maps straight to its callback, and an unknown action is
        // reported as unhandled.
        if (conditions == null || conditions.length == 0) {

            if (PushConstant.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                return doHintMessage();
            }
            if (PushConstant.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                sendNoti();
                return doNotificationReceived();
            }
            if (PushConstant.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                return doNotificationClicked();
            }

            return false;
        }
        // Stays null when no branch ran, so the fallback below can tell "no match" apart from a
        // callback that returned false.
        Boolean delverResult = null;
        // A notification tap goes to its callback whatever the rules say.
        if (PushConstant.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            delverResult = doNotificationClicked();
        } else if (judgeActionAndExtraRule(PushConstant.ACTION_MESSAGE_RECEIVED)) {
            delverResult = doHintMessage();
        } else if (judgeActionAndExtraRule(PushConstant.ACTION_NOTIFICATION_RECEIVED)) {
            sendNoti();
            delverResult = doNotificationReceived();
        }
        // A matched handler's answer stands, so it is not called a second time. If no rule
        // matched, fall back to the same plain action dispatch used when there are no conditions.
        if (delverResult != null) {
            return delverResult;
        }

        if (PushConstant.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return doHintMessage();
        }
        if (PushConstant.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            sendNoti();
            return doNotificationReceived();
        }
        if (PushConstant.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return doNotificationClicked();
        }

        return false;
    }

    /**
     * Only rules for the intent's own action are checked.
     * Returns true at the first "*" rule, at the first matching rule of an OrCondition, or when
     * the last rule of an AndCondition matches. A mismatch inside an AndCondition returns false at
     * once and skips every later condition.
     */
    private boolean judgeActionAndExtraRule(String action) {

        for (Condition c : conditions) {
            for (int i = 0; i < c.extrasRules.length; i++) {
                Rule rule = c.extrasRules[i];
                // Skips rules written for another action, and skips every rule when the intent's
                // action is not the one being tested.
                if (!rule.action.equals(action) || !action.equals(intent.getAction())) {
                    continue;
                }

                try {
                    // A trimmed "*" matches any payload, whatever the condition kind.
                    if (rule.rule != null && rule.rule.trim().equals("*")) {
                        return true;
                    }

                    // Example: " user.id = 5 " gives key "user.id" and value "5". A rule without
                    // "=" throws here; it is logged and dropped at the catch, and the loop goes
                    // on.
                    String[] keyvalues = rule.rule.split("=");
                    String key = keyvalues[0].trim();
                    String value = keyvalues[1].trim();
                    String extraJSONValue = "";
                    JSONObject temp = null;

                    // A dotted key is read as a path: for "data.id", step 0 loads the object under
                    // "data" and the last step reads "id" from it.
                    if (key.contains(".")) {
                        String[] keys = key.split("\\.");
                        for (int j = 0; j < keys.length; j++) {
                            if (j == keys.length - 1) {
                                extraJSONValue = temp.getString(keys[j]);
                            } else {
                                try {
                                    temp = jsonObjectTeam.getJSONObject(keys[j]);
                                } catch (Exception e) {
                                    // Falls back to a field that holds JSON as text, such as
                                    // "data":"{\"id\":\"5\"}".
                                    temp = new JSONObject(jsonObjectTeam.getString(keys[j]));
                                }
                            }
                        }

                        if (value.equals(extraJSONValue)) {
                            if (c instanceof Condition.OrCondition) {
                                return true;
                            } else if (c instanceof Condition.AndCondition) {
                                // True comes only from the array's last rule, so an AndCondition
                                // whose last rule is for another action never yields true here.
                                if (i == c.extrasRules.length - 1) {
                                    return true;
                                }
                            }
                        } else {
                            if (c instanceof Condition.AndCondition)
                                return false;
                        }
                    } else {
                        // A missing key throws, which drops the rule at the catch rather than
                        // failing an AndCondition.
                        if (value.equals(jsonObjectTeam.getString(key))) {
                            if (c instanceof Condition.OrCondition) {
                                return true;
                            } else if (c instanceof Condition.AndCondition) {
                                if (i == c.extrasRules.length - 1) {
                                    return true;
                                }
                            }
                        } else {
                            if (c instanceof Condition.AndCondition) {
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A rule that throws is skipped, and the loop moves on to the next rule.
                    e.printStackTrace();
                    Log.e("TransportMessageChain", "无效的规则，该规则已被抛弃");
                }
            }
        }

        return false;
    }

    /**
     * Hook for subclasses to fill in the builder from the payload. Only an override that skips
     * this base body leaves isNotiInit true, so only then is the notification posted.
     */
    protected void fixNotificationBuilder(Notification.Builder nb, JSONObject extra) {
        this.isNotiInit = false;
    }

    private void sendNoti() {

        // Builds the intent broadcast on tap: the opened action, with this event's payload under
        // the extra key.
        Intent intent = new Intent(context, BasePushReceiver.class);
        intent.setAction(PushConstant.ACTION_NOTIFICATION_OPENED);
        intent.putExtra(PushConstant.EXTRA_EXTRA, jsonObjectTeam.toString());

        // A random request code from 0 to 9999 keeps PendingIntents for different pushes apart,
        // since extras alone do not make them distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (Math.random() * 10000), intent, 0);
        // Auto-cancel removes the notification once it is tapped; the all-zero vibration pattern
        // and the blue light, 1 s on and 1 s off, are fixed here.
        Notification.Builder nb = new Notification.Builder(context).setContentIntent(pendingIntent)
                .setVibrate(new long[]{0, 0, 0, 0})
                .setLights(Color.BLUE, 1000, 1000).setAutoCancel(true);


        try {

            fixNotificationBuilder(nb, jsonObjectTeam);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (isNotiInit) {
                // Id 0 means each posted notification replaces the previous one.
                nm.notify(0, nb.getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each callback's return value is the chain's handled flag: true stops the event from reaching
     * later handlers.
     */
    protected abstract boolean doNotificationClicked();

    protected abstract boolean doHintMessage();

    protected abstract boolean doNotificationReceived();

}
