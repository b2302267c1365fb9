/*
 * Turns room-management push messages into calls on the group listener. It is a lazily created
 * singleton built for the ROOMMGR push type; GroupManager stores the app's listener in it, and
 * doHintMessage reads the action field of the inherited jsonObjectTeam to pick a callback.
 */
package com.dralero.ctimsdkshort.group;

import android.util.Log;

import com.dralero.ctimsdkshort.listener.CTIMGroupListener;
import com.dralero.ctimsdkshort.push.PushType;
import com.dralero.ctimsdkshort.push.TransportMessageChain;

import org.json.JSONException;

public class GroupMessageChain extends TransportMessageChain{

	private static final Object lock = new Object();
	private static GroupMessageChain instance;
	private CTIMGroupListener listener;

	public static GroupMessageChain getInstance(){
		// The instance is created inside the static lock, so concurrent first calls still make
		// only one instance.
		synchronized (lock) {
			if(instance == null){
				instance = new GroupMessageChain();
			}
		}
		return instance;
	}

	public void setListener(CTIMGroupListener listener){
		this.listener = listener;
	}
	
	private GroupMessageChain() {
		super(PushType.ROOMMGR);
	}

	@Override
	protected boolean doHintMessage() {
		// 获取action，判断具体行为

		try {
			// A missing field sends the whole message to the catch below, and true is returned
			// either way.
			String action = jsonObjectTeam.getString("action");
			// rename reads its fields before the listener check, while delete and kickout read
			// theirs only when a listener is set; a notice action calls nothing.
			if (action!=null&&action.equals("rename")) {// 重命名
				String roomid = jsonObjectTeam
						.getString("roomid");
				String roomjid = jsonObjectTeam
						.getString("roomjid");
				String name = jsonObjectTeam.getString("name");
				if (listener != null) {
					listener.onGroupRename(roomid, roomjid, name);
				}
			} else if (action!=null&&action.equals("delete")) {// 删除房间
				if (listener != null) {
					String roomid = jsonObjectTeam.getString("roomid");
					String roomjid = jsonObjectTeam
							.getString("roomjid");
					listener.onGroupDestory(roomid, roomjid);
				}
			} else if (action!=null&&action.equals("notice")) {// 更改公告
			} else if (action!=null&&action.equals("kickout")) { 
				if (listener != null) {
					String roomid = jsonObjectTeam.getString("roomid");
					String roomjid = jsonObjectTeam
							.getString("roomjid");
					listener.onMemberKickout(roomid, roomjid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	protected boolean doNotificationClicked() {
		return true;
	}

	@Override
	protected boolean doNotificationReceived() {
		// The placeholder default is what gets logged when the action field cannot be read.
		String action = "123";
		try {
			action = jsonObjectTeam.getString("action");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("GroupMgrChain", action);

		return true;
	}

}
