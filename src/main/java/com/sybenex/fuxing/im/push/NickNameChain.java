/*
 * Applies a contact's nickname change pushed as type "13". It reads the sender's username and name
 * plus optional initials, then updates the stored nickname and the conversation title through
 * NewMessageManager. Last, it sends a local broadcast so open screens can reload the roster.
 */
package com.sybenex.fuxing.im.push;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.ctimsdkshort.push.TransportMessageChain;
import com.sybenex.fuxing.im.utils.NewMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameChain extends TransportMessageChain
{

	//全局单例
	private static NickNameChain singleton;
	private static final Object LOCK = new Object();

	//推送信息：“13”（用户昵称)
	private static final String NICKNAME = "13";

	private NickNameChain()
	{
		// The push type is passed as the literal string rather than as a PushType constant.
		super(NICKNAME);
	}

	public static NickNameChain getInstance(){
		synchronized (LOCK){
			if (singleton == null){
				singleton = new NickNameChain();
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
		//静默接收通知数据
		try{

			//推送数据字段:
//			username -- 发送方的用户名
//			name -- 发送方的昵称
//			firstLetters -- 用户昵称的首字母
//			fullLetters -- 用户昵称的首字母全拼
			//根据此处收到的关于username的数据更新本地"联系人列表"
			String senderUsername = getJsonObjectTeam().getString("username");
			String senderNickName = getJsonObjectTeam().getString("name");
			String firstLetters = null;
			String fullLetters = null;

			// Both initials are read in one try, so a missing firstLetters also leaves fullLetters
			// null. The nickname update still runs either way.
			try{
				firstLetters = getJsonObjectTeam().getString("firstLetters");
				fullLetters = getJsonObjectTeam().getString("fullLetters");
			}catch (JSONException e){
				e.printStackTrace();
			}

			if(senderUsername != null && senderNickName != null) {

				NewMessageManager.getInstance().updateNickName(senderUsername, senderNickName, firstLetters, fullLetters);
				NewMessageManager.getInstance().updateConversationName(senderUsername, senderNickName);

				//发送昵称更新广播
				Intent intent = new Intent("roster.nikenameUpdate");
				// LocalBroadcastManager delivers only inside this app's process, to receivers
				// registered for "roster.nikenameUpdate".
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return true;
	}
}
