/*
 * Turns contact pushes from the server into CTIMContactListener callbacks. One shared instance,
 * registered under PushType.CONTACTOR, holds the listener set through
 * ContactManager.setContactListener. doHintMessage reads the push from the inherited
 * jsonObjectTeam and dispatches the ask, recive and delete actions, the same names ContactManager
 * sends.
 */
package com.dralero.ctimsdkshort.contact;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.listener.CTIMContactListener;
import com.dralero.ctimsdkshort.push.PushType;
import com.dralero.ctimsdkshort.push.TransportMessageChain;
import com.dralero.ctimsdkshort.utils.JsonUtil;

public class ContactMessageChain extends TransportMessageChain {
    private static ContactMessageChain instance;

    private static final Object lock = new Object();

    private CTIMContactListener listener;

    //10-联系人
    private ContactMessageChain() {
        super(PushType.CONTACTOR);
    }

    public static ContactMessageChain getInstance() {
        // Creation is synchronized on a private lock so that concurrent first calls cannot build
        // two chains.
        synchronized (lock) {
            if (instance == null) {
                instance = new ContactMessageChain();
            }
        }
        return instance;
    }

    public void setListener(CTIMContactListener listener) {
        this.listener = listener;
    }



    @Override
    protected boolean doNotificationReceived() {
        return false;
    }

    @Override
    protected boolean doHintMessage() {
        try {
            // Unknown actions are ignored, and any exception, such as a missing field, is printed
            // and swallowed; true is returned in every case.
            String action = jsonObjectTeam.getString("action");
            if(action!=null && action.equals("ask")){
                if (listener != null) {
                    listener.onContactInvited(jsonObjectTeam.getString("asker"), jsonObjectTeam.getString("askername"), jsonObjectTeam.getString("remark"));
                }
            }else if(action!=null && action.equals("recive")){
                FriendBean friend = JsonUtil.parseJsonToBean(jsonObjectTeam.getJSONObject("person").toString(), FriendBean.class);
                if(listener!=null)listener.onContactAgreed(friend);
            }else if(action!=null && action.equals("delete")){
                if (listener!=null) listener.onContactDeleted(jsonObjectTeam.getString("friend"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected boolean doNotificationClicked() {
        return false;
    }
}
