/*
 * Handles partner-circle push messages. The payload's "content" field holds a second JSON string,
 * and its "return_type" picks which notice GuyCircleContractor stores and which action it sends to
 * its observers. The instance is a lazily built singleton.
 */
package com.sybenex.fuxing.im.push;

import android.util.Log;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.push.PushType;
import com.dralero.ctimsdkshort.push.TransportMessageChain;
import com.sybenex.fuxing.im.utils.GuyCircleContractor;

import org.json.JSONObject;

public class GuycircleChain extends TransportMessageChain{

	private static GuycircleChain singleton;

	private static final Object LOCK = new Object();


	private GuycircleChain()
	{
		super(PushType.GUYCIRCLE);
	}

	public static GuycircleChain getInstance() {
		synchronized (LOCK) {
			if (singleton == null) {
				singleton = new GuycircleChain();
			}
		}
		return singleton;
	}

	@Override
	protected boolean doNotificationReceived() {
		return false;
	}

	@Override
	protected boolean doNotificationClicked() {
		return false;
	}

	@Override
	protected boolean doHintMessage() {
		Log.e("伙伴圈", "------------------圈---------------------------------");
		try{
		JSONObject jsonObject =new JSONObject(jsonObjectTeam.getString("content"));
		// "2" stores a reply notice and notifies ACTION_REPLYANDRAISE. "1" is a new post and is
		// ignored when its sender is the signed-in user. Any other value does nothing.
		if(jsonObject.getString("return_type").equals("2")){
			GuyCircleContractor.storeReplyAndRaiseNotice(context);
			GuyCircleContractor.notifiAllOB(GuyCircleContractor.Type.ACTION_REPLYANDRAISE);
		}else if(jsonObject.getString("return_type").equals("1")){
			if(jsonObject.getString("sent_peopleid").equals(CTIMClient.getInstance().getCurrentUser())){
				return true;
			}else{
			GuyCircleContractor.storeSendNotice(context);
		    GuyCircleContractor.notifiAllOB(GuyCircleContractor.Type.ACTION_SEND);
			}
		}
		}catch(Exception e){
			// Malformed content or a missing key ends here with a logged trace, and the method
			// still returns true.
			e.printStackTrace();
		}
		return true;
	}

}
