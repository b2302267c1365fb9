/*
 * Performs the group-chat HTTP operations: creating, renaming, inviting into, kicking from,
 * announcing in, listing and destroying groups, plus reading member lists and finding the owner.
 * Each request method builds form parameters from the shared wrapper, posts them with the one
 * AsyncHttpClient held in a field, and returns at once; the outcome arrives later in an anonymous
 * JsonHttpResponseHandler. The create, rename, invite, kick, announce and destroy handlers treat a
 * reply code of "0" as success and otherwise pass the server's msg to the failure callback with
 * the HTTP status. Member lists arrive either as a bare JSON array or as an object holding a data
 * array, and both shapes are parsed with the same rules. The current user's name from CTIMClient
 * serves as the group creator, the list owner and the subject of owner checks.
 */
package com.dralero.ctimsdkshort.group;

import android.text.TextUtils;
import android.util.Log;

import com.dralero.ctimsdkshort.bean.BqqRoomInfo;
import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.MainPageItem;
import com.dralero.ctimsdkshort.constants.Constant;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.listener.CTIMGroupListener;
import com.dralero.ctimsdkshort.listener.CreatGroupListener;
import com.dralero.ctimsdkshort.listener.GetGroupListListener;
import com.dralero.ctimsdkshort.listener.GetGroupMembersListener;
import com.dralero.ctimsdkshort.listener.GetGroupOwnerListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.dralero.ctimsdkshort.utils.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager {

	/**
	 * One HTTP client taken from the wrapper when the manager is built, and used for every post
	 * below.
	 */
	private AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();

	// 判断要添加的用户是否都已在群成员列表中,true是，false否
	private boolean containsAllMembers(List<FriendBean> users,
			List<MainPageItem> list) {
		// Counts every (user, member) pair whose username equals the member's name, and returns
		// true only when that count equals users.size(). Example: users [a, b] with members [a, c]
		// give 1, not 2, so the result is false. An empty users list gives 0 == 0, which is true.
		int couter = 0;
		for (int i = 0; i < users.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (users.get(i).getUsername()
						.equals(list.get(j).getName())) {
					couter++;
				}
			}
		}
		if (couter == users.size()) {
			return true;
		}
		return false;
	}

	/**
	 * 添加群成员
	 * 
	 * @param users
	 *            要添加的用户列表
	 * @param list
	 *            已存在于群里的用户列表
	 * @param roomID
	 *            群的id
	 * @param callback
	 *            sdk自有回调接口
	 */
	public void addUsersToGroup(List<FriendBean> users,
			List<MainPageItem> list, String roomID, final CTIMCallBack callback) {
		// A null list, or users who are all already members, returns silently, and the callback is
		// never called in these cases.
		if (users == null) {
			return;
		}
		if (list == null) {
			return;
		}
		if (containsAllMembers(users, list)) {
			return;
		}
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		StringBuffer members = new StringBuffer();
		boolean isNew;
		// Keeps only users who are not yet in the group, each one prefixed with a comma.
		for (int i = 0; i < users.size(); i++) {
			isNew = true;
			for (int j = 0; j < list.size(); j++) {
				if (users.get(i).getUsername().equals(list.get(j).getName())) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				members.append(",").append(users.get(i).getUsername());
			}
		}
		// replaceFirst drops only the leading comma, so new users b and c build ",b,c", which is
		// sent as "b,c".
		params.put("addmembers", members.toString().replaceFirst(",", ""));
		params.put("roomid", roomID);
		client.post(Constant.INVITE_GROUP, params, new JsonHttpResponseHandler() {

			// Transport and HTTP errors reach the callback with the status code and the
			// throwable's text.
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if(callback != null){
					callback.onFail(arg0, arg2.toString());
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				try {
					String msg = arg2.getString("msg");
					String code = arg2.getString("code");
					// Only a code of "0" counts as success; any other code hands the server's msg
					// to onFail along with the HTTP status.
					if(!TextUtils.isEmpty(code) && code.equals("0")){
						if(callback != null){
							callback.onSuccess(msg);
						}
					}else{
						if(callback != null){
							callback.onFail(arg0, msg);
						}
					}

				} catch (JSONException e) {
					// A reply missing msg or code lands here and is reported through onFail with
					// the exception text.
					e.printStackTrace();
					if (callback != null) {
						callback.onFail(arg0, e.toString());
					}
				}
				super.onSuccess(arg0, arg1, arg2);
			}
			
		});

	}
	
	/**
	 * 修改群名称
	 * 
	 * @param groupName
	 *            要修改的群名称
	 * @param roomid
	 *            群的id
	 * @param roomjid
	 *            群jid
	 * @param callback
	 *            sdk自有回调接口
	 */
	public void changeGroupName(String groupName, String roomid, String roomjid,
			final CTIMCallBack callback) {
		// matches needs the whole string to be whitespace, so "  " is rejected while " a " is not;
		// a rejection only logs, and the callback gets no call.
		if(groupName == null || groupName.equals("") || groupName.matches("\\s+")){
			LogUtil.d("群名称不能为空");
			return;
		}
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("name", groupName);
		params.put("roomid", roomid);
		params.put("roomjid", roomjid);
		client.post(Constant.RENAME_GROUP, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if (callback != null) {
					callback.onFail(arg0, arg2.toString());
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				try {
					String code = arg2.getString("code");
					// Each branch reads msg on its own, so a missing msg also ends up in the catch
					// below and is reported through onFail.
					if (code.equals("0")) {
						if (callback != null) {
							callback.onSuccess(arg2.getString("msg"));
						}
					} else {
						if (callback != null) {
							callback.onFail(arg0, arg2.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFail(arg0, e.toString());
					}
				}
				super.onSuccess(arg0, arg1, arg2);
			}
			
		});
	}
	
	
	/**
	 * 创建群
	 * 
	 * @param users
	 *            创建群时指定的用户
	 * @param subject
	 *            群名称
	 * @param listener
	 *            sdk自有回调接口
	 */
	public void creatGroup(List<FriendBean> users, final String subject,
			final CreatGroupListener listener) {
		if (users == null) {
			return;
		}
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		StringBuffer thisUsers = new StringBuffer();
		for (int i = 0; i < users.size(); i++) {
			thisUsers.append(",").append(users.get(i).getUsername());
		}
		// The commas put the current user first: current user me with users a and b give "me,a,b",
		// and an empty list sends just "me".
		params.put("members", CTIMClient.getInstance().getCurrentUser() + thisUsers.toString());
		params.put("subject", subject);
		client.post(Constant.CREAT_GROUP, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if (listener != null) {
					listener.onFail(arg0, arg2.toString());
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				try {
					// The jid is read from key roomjid and the id from key RoomID, cased exactly
					// as here; the subject passed back is the one that was sent.
					if (arg2.getString("code") != null
							&& arg2.getString("code").equals("0")) {
						if (listener != null) {
							listener.onSuccess(subject,
									arg2.getString("roomjid"),
									arg2.getString("RoomID"));
						}
					} else {
						if (listener != null) {
							listener.onFail(arg0, arg2.getString("msg"));
						}
					}
				} catch (Exception e) {
					// Any Exception is caught here, so a missing roomjid or RoomID reaches the
					// listener through onFail.
					e.printStackTrace();
					if (listener != null) {
						listener.onFail(arg0, e.toString());
					}
				}
				super.onSuccess(arg0, arg1, arg2);
			}
		});
	}

	/**
	 * 以创建群时默认的群名称，创建群
	 * 
	 * @param users
	 *            创建群时指定的用户
	 * @param listener
	 *            sdk自有接口回调
	 */
	public void creatGroupNoName(List<FriendBean> users,
			final CreatGroupListener listener) {
		if (users == null) {
			return;
		}
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		StringBuffer thisUsers = new StringBuffer();
		// Members are built from each user's username, while the generated subject below uses
		// getName instead.
		for (int i = 0; i < users.size(); i++) {
			thisUsers.append(",").append(users.get(i).getUsername());
		}
		params.put("members", CTIMClient.getInstance().getCurrentUser() + thisUsers.toString());

		// 群名是自己和里面的其他成员，中间用、链接,最多显示2个成员名加入到群名中
		StringBuffer subject = new StringBuffer();
		// Needs at least one user: an empty list passes the null check and then throws at
		// users.get(0) before any request is made.
		subject.append(CTIMClient.getInstance().getCurrentNick() + "、");
		subject.append(users.get(0).getName());
		// Example: nick Ann with users Bob, Cy and Dee gives "Ann、Bob、Cy…(4)", and Bob alone gives
		// "Ann、Bob(2)"; the count adds one for the current user.
		if (users.size() > 1) {
			subject.append("、" + users.get(1).getName());
			subject.append("…");
		}
		subject.append("(" + (users.size() + 1) + ")");
		params.put("subject", subject.toString());

		client.post(Constant.CREAT_GROUP, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						if (listener != null) {
							listener.onFail(arg0, arg2.toString());
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject arg2) {
						try {
							String code = arg2.getString("code");
							if (code.equals("0")) {
								if (listener != null) {
									// The name reported on success is the locally built subject;
									// the reply is only read for roomjid and RoomID.
									listener.onSuccess(subject.toString(),
											arg2.getString("roomjid"),
											arg2.getString("RoomID"));
								}
							} else {
								if (listener != null) {
									listener.onFail(arg0, arg2.getString("msg"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFail(arg0, e.toString());
							}
						}
						super.onSuccess(arg0, arg1, arg2);
					}

				});

	}

	/**
	 * 销毁群聊
	 * 
	 * @param roomid
	 *            群的ID
	 * @param roomjid
	 *            群的jid
	 * @param callback
	 *            sdk自有回调接口
	 */
	public void destoryGroup(String roomid, String roomjid,
			final CTIMCallBack callback) {
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("roomid", roomid);
		params.put("roomjid", roomjid);
		client.post(Constant.DELETE_GROUP, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						// Unlike the other failure handlers, this one prefers the response body's
						// text and does not call super.onFailure.
						if (callback != null) {
							// 无响应体时arg3为null
							callback.onFail(arg0, arg3 != null ? arg3.toString() : String.valueOf(arg2));
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject arg2) {
						try {
							if (arg2.getString("code").equals("0")) {
								if (callback != null) {
									callback.onSuccess(arg2.getString("msg"));
								}
							} else {
								if (callback != null) {
									callback.onFail(arg0, arg2.getString("msg"));
								}
							}
						} catch (JSONException e) {
							// A malformed reply is only printed; the callback receives neither
							// onSuccess nor onFail, and super.onSuccess is not called in this
							// handler.
							e.printStackTrace();
						}
					}

				});

	}
	
	/**
	 * 从服务器获取群列表
	 * 
	 * @param index
	 *            请求的index参数
	 * @param listener
	 *            sdk自有回调接口
	 */
	public void getGroupListFromServer(int index,
			final GetGroupListListener listener) {
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("username", CTIMClient.getInstance().getCurrentUser());
		params.put("index", index);
		client.post(Constant.GET_ALL_GROUPS, params,
				new JsonHttpResponseHandler() {

					// A plain-text error body and a JSON error body arrive through different
					// overloads, and both end in onGetGroupListFailed.
					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						if (listener != null) {
							listener.onGetGroupListFailed(arg0, arg3.toString());
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						if (listener != null) {
							listener.onGetGroupListFailed(arg0, arg2.toString());
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONArray arg2) {
						super.onSuccess(arg0, arg1, arg2);
						try {
							List<BqqRoomInfo> bqqRoomInfos = new ArrayList<BqqRoomInfo>();
							// Only an array-shaped reply is parsed here; each element becomes a
							// BqqRoomInfo, with role 1 mapped to "owner" and any other number to
							// "member".
							for (int i = 0; i < arg2.length(); i++) {
								JSONObject object = (JSONObject) arg2.opt(i);
								bqqRoomInfos.add(new BqqRoomInfo(object.getString("roomid"), object.getString("roomname"),object.getString("subject"),(object.getInt("role")==1)?"owner":"member"));
							}
							if (listener != null) {
								listener.onGetGroupListSuccess(bqqRoomInfos);
							}
						} catch (JSONException e) {
							// One bad element fails the whole list, so no partial list is ever
							// delivered.
							e.printStackTrace();
							if (listener != null) {
								listener.onGetGroupListFailed(arg0,
										e.toString());
							}
						}
					}

				});
	}
	
	/**
	 * 获取群主
	 * @param members
	 *            群成员的列表
	 * @param userName
	 *            要查询的群成员的名字
	 * @return 群主对象
	 */
	public MainPageItem getOwner(List<MainPageItem> members, String userName){
		if(members == null){
			return null;
		}
		// Linear scan that returns the first member whose name equals userName and whose role is
		// "owner"; it returns null when nothing matches.
		for(int i = 0; i <members.size(); i++){
			MainPageItem item = members.get(i);
			if(item.getName().equals(userName)&&item.getRole().equals("owner")){
				return item;
			}
		}
		return null;
	}
	
	
	/**
	 * 从服务器获取群成员，当前用户是群主时回调群主对象
	 * 
	 * @param roomid
	 *            群的id
	 * @param listener
	 *            sdk自有回调接口
	 */
	public void getOwnerFromServer(String roomid,
			final GetGroupOwnerListener listener) {
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("roomid", roomid);
		// Uses the same endpoint as queryGroupMember but only reports an owner who is the current
		// user; if the current user does not own the group, no listener method is called at all.
		client.post(Constant.GET_GROUP_MEMBERS, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						if (listener != null) {
							listener.onGetGroupOwnerFailed(arg0, arg3.toString());
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						if (listener != null) {
							listener.onGetGroupOwnerFailed(arg0, arg2.toString());
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONArray arg2) {
						Log.d("groupmember", arg2.toString());
						try {
							List<MainPageItem> items = new ArrayList<MainPageItem>();
							MainPageItem item = null;
							for (int i = 0; i < arg2.length(); i++) {
								JSONObject object = (JSONObject) arg2.opt(i);
								// The jid is cut at "@" and the part before it is kept, so
								// "alice@host" gives "alice", and a jid without "@" stays whole.
								item = new MainPageItem(object.getString("jid").split("@")[0],object.getString("name"),
										0,(object.getInt("role")==1)?"owner":"member");
								items.add(item);
								if(item.getName().equals(CTIMClient.getInstance().getCurrentUser())&&item.getRole().equals("owner")){
									if(listener!=null){
										listener.onGetGroupOwnerSuccess(item);
									}
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onGetGroupOwnerFailed(arg0,
										e.toString());
							}
						}

					}

					// The object-shaped reply carries its members in the data array and is parsed
					// with the same rules as the array reply.
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject arg2) {
						try {
							JSONArray array = arg2.getJSONArray("data");
							JSONObject object = null;

							MainPageItem item = null;
							for (int i = 0; i < array.length(); i++) {
								object = (JSONObject) array.opt(i);
								item = new MainPageItem(object.getString("jid").split("@")[0],object.getString("name"),
										0,(object.getInt("role")==1)?"owner":"member");
								if(item.getName().equals(CTIMClient.getInstance().getCurrentUser())&&item.getRole().equals("owner")){
									if(listener!=null){
										listener.onGetGroupOwnerSuccess(item);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onGetGroupOwnerFailed(arg0,
										e.toString());
							}
						}
						super.onSuccess(arg0, arg1, arg2);
					}
				});
	}
	
	/**
	 * 是否群主
	 * @param owner
	 *            群主对象
	 * @param key
	 *            要判定是否是群主的名字
	 * @return true为群主，false不是群主
	 */
	public boolean isOwner(MainPageItem owner, String key){
		// A null owner, as getOwner returns when nothing matches, gives false; otherwise both the
		// name and the "owner" role must match key.
		if(owner == null){
			return false;
		}
		return (owner.getName().equals(key)&&owner.getRole().equals("owner"));
	}
	
	
	/**
	 * 查询群成员
	 * 
	 * @param roomid
	 *            群的ID
	 * @param listener
	 *            sdk自有接口回调
	 */
	public void queryGroupMember(String roomid,
			final GetGroupMembersListener listener) {
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("roomid", roomid);
		client.post(Constant.GET_GROUP_MEMBERS, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						if (listener != null) {
							listener.onGetGroupMembersFailed(arg0, arg3.toString());
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							Throwable arg2, JSONObject arg3) {
						if (listener != null) {
							listener.onGetGroupMembersFailed(arg0, arg2.toString());
						}
					}

					// An array reply carries no notice, so it uses the two-argument success call;
					// the object reply below uses the three-argument form that includes the
					// notice.
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONArray arg2) {
						Log.d("groupmember", arg2.toString());
						try {
							List<MainPageItem> items = new ArrayList<MainPageItem>();
							JSONObject object = null;
							MainPageItem item = null;
							// Becomes true if any member is the current user with role "owner",
							// and every member is still collected either way.
							boolean isOwner = false;
							for (int i = 0; i < arg2.length(); i++) {
								object = (JSONObject) arg2.opt(i);
								item = new MainPageItem(object.getString("jid").split("@")[0],object.getString("name"),
										0,(object.getInt("role")==1)?"owner":"member");
								items.add(item);
								if(item.getName().equals(CTIMClient.getInstance().getCurrentUser())&&item.getRole().equals("owner")){
									isOwner = true;
								}
							}
							if(listener!=null){
								listener.onGetGroupMembersSuccess(items,isOwner);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onGetGroupMembersFailed(arg0,
										e.toString());
							}
						}

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject arg2) {
						
						// The notice is read in its own try so that a missing notice only leaves
						// it null and does not stop member parsing; an empty value or the text
						// "null" is also turned into null.
						String notice = null;
						try{
							notice = arg2.getString("notice");
							if(TextUtils.isEmpty(notice) || notice.equals("null")){
								notice = null;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						try {
							JSONArray array = arg2.getJSONArray("data");
							JSONObject object = null;
							boolean isOwner = false;
							MainPageItem item = null;
							List<MainPageItem> items = new ArrayList<MainPageItem>();
							for (int i = 0; i < array.length(); i++) {
								object = (JSONObject) array.opt(i);
								item = new MainPageItem(object.getString("jid").split("@")[0],object.getString("name"),
										0,(object.getInt("role")==1)?"owner":"member");
								items.add(item);
								if(item.getName().equals(CTIMClient.getInstance().getCurrentUser())&&item.getRole().equals("owner")){
									isOwner = true;
								}
							}
							
							if(listener!=null){
								listener.onGetGroupMembersSuccess(notice,items,isOwner);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onGetGroupMembersFailed(arg0,
										e.toString());
							}
						}
						super.onSuccess(arg0, arg1, arg2);
					}
				});
	}
	
	/**
	 * 踢人
	 * 
	 * @param users
	 *            要踢出群的用户
	 * @param roomid
	 *            群的id
	 * @param roomjid
	 *            群的jid
	 * @param callback
	 *            sdk自有回调接口
	 */
	public void removeUserFromGroup(ArrayList<MainPageItem> users,
			String roomid, String roomjid, final CTIMCallBack callback) {
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		StringBuffer members = new StringBuffer();
		// Names are joined as in addUsersToGroup, so items a and b give "a,b", and an empty list
		// sends "" because replaceFirst finds no comma. users must not be null, because the loop
		// has no null check.
		for (MainPageItem item : users) {
			members.append(",").append(item.getName());
		}
		params.put("deletemembers", members.toString().replaceFirst(",", ""));
		params.put("roomid", roomid);
		params.put("roomjid", roomjid);
		client.post(Constant.KICKOUT_GROUP, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if(callback != null){
					callback.onFail(arg0, arg2.toString());
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				try {
					String msg = arg2.getString("msg");
					String code = arg2.getString("code");
					if(!TextUtils.isEmpty(code) && code.equals("0")){
						if(callback != null){
							callback.onSuccess(msg);
						}
					}else{
						if(callback != null){
							callback.onFail(arg0, msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFail(arg0, e.toString());
					}
				}
				super.onSuccess(arg0, arg1, arg2);
			}
			
		});
	}
	
	/**
	 * 设置群聊通知回调监听
	 * @param listener
	 * 要设置的监听
	 */
	public void setGroupListerner(CTIMGroupListener listener) {
		// The listener is kept in the GroupMessageChain singleton, so it is shared by every
		// GroupManager and replaces any listener set earlier.
		GroupMessageChain.getInstance().setListener(listener);
	}
	
	/**
	 * 修改群公告
	 * 
	 * @param roomid
	 *            群的id
	 * @param content
	 *            要修改的群公告内容
	 * @param callback
	 *            sdk自有回调接口
	 */
	public void updateGroupAnnouncement(String roomid, String content,
			final CTIMCallBack callback) {
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("roomid", roomid);
		params.put("content", content);
		// Unlike changeGroupName, content gets no empty check before it is sent.
		client.post(Constant.NOTICE_GROUP, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				if(callback != null){
					callback.onFail(arg0, arg2.toString());
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				// Here super.onSuccess runs before the reply is read, the reverse of the order in
				// the other success handlers.
				super.onSuccess(arg0, arg1, arg2);
				try {
					if(arg2.getString("code").equals("0")){
						if(callback != null){
							callback.onSuccess(arg2.getString("msg"));
						}
					}else{
						if(callback != null){
							callback.onFail(arg0, arg2.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFail(arg0, e.toString());
					}
				}
			}
		});
	}

}
