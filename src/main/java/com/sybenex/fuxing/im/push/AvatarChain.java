/*
 * Handles avatar-change push messages as one link of the transport message chain. A lazily built
 * shared instance reads the sender's username from each hint message and has AvatarManager
 * download that avatar again.
 */
package com.sybenex.fuxing.im.push;

import com.dralero.ctimsdkshort.push.PushType;
import com.dralero.ctimsdkshort.push.TransportMessageChain;
import com.sybenex.fuxing.im.utils.AvatarManager;

import org.json.JSONException;

public class AvatarChain extends TransportMessageChain
{

    private static AvatarChain singleton;

    private static final Object LOCK = new Object();


    private AvatarChain()
    {
        super(PushType.AVATAR);
    }


    public static AvatarChain getInstance()
    {
        synchronized (LOCK)
        {
            if (singleton == null)
            {
                singleton = new AvatarChain();
            }
        }
        return singleton;
    }

    @Override
    protected boolean doNotificationReceived()
    {
        return false;
    }

    @Override
    protected boolean doNotificationClicked()
    {
        return false;
    }

    @Override
    protected boolean doHintMessage()
    {
        try{
            // This drops the user from the no-avatar filter and fetches a fresh copy on the pool.
            // A missing "username" key is only logged.
            AvatarManager.getInstance(context).getOtherAvatarForce(jsonObjectTeam.getString("username"));
        }catch(JSONException e){
            e.printStackTrace();
        }
        return true;
    }

}
