/*
 * Connects an XMPP connection to the app's chat features and to an HTTP message store. Chat, group
 * chat and normal-type packets are caught by packet listeners. Each is checked against the ids
 * already seen, answered with a headline receipt and handed to a static receive listener on the
 * main thread, while server "response" messages instead clear entries from the waiting queue.
 * Offline and history messages are fetched over HTTP and turned into IMMessage and Notice lists,
 * with picture and voice content written to local files, and each offline batch is acknowledged
 * with the last id of its arrays. The creat* methods build outgoing bodies and queue file and
 * picture uploads that rewrite the body content when they finish. initConnectionListener must run
 * after construction to wire reconnection, ping failure and a three-minute ping, and reConnect
 * rebuilds the connection from the stored login.
 */
package com.dralero.ctimsdkshort.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.dralero.ctimsdkshort.xmpp.XmppConnectionManager;
import com.dralero.ctimsdkshort.bean.BaseNewBody;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.NewBody;
import com.dralero.ctimsdkshort.bean.NewBodyGroup;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.constants.Constant;
import com.dralero.ctimsdkshort.exception.VoicePathNotFoundException;
import com.dralero.ctimsdkshort.listener.FileChunkDoneListener;
import com.dralero.ctimsdkshort.listener.GetOffLineMsgListener;
import com.dralero.ctimsdkshort.listener.OnConnectionListener;
import com.dralero.ctimsdkshort.listener.OnReceiveMessageListener;
import com.dralero.ctimsdkshort.listener.UploadFileListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.managers.CTIMSetting;
import com.dralero.ctimsdkshort.managers.LoginSession;
import com.dralero.ctimsdkshort.push.PushBroadcaster;
import com.dralero.ctimsdkshort.service.IMChatService;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.dralero.ctimsdkshort.utils.CommonUtils;
import com.dralero.ctimsdkshort.utils.DateUtil;
import com.dralero.ctimsdkshort.utils.JsonUtil;
import com.dralero.ctimsdkshort.utils.LogUtil;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.dralero.ctimsdkshort.utils.MessageUtil;
import com.dralero.ctimsdkshort.utils.NetworkHelper;
import com.dralero.ctimsdkshort.utils.ThreadUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天管理类,IM接收消息处理也在这里实现
 */
public class ChatManager extends BaseConnectionManager {

	/**
	 * Application context from CTIMClient, used to start and stop IMChatService and to reach
	 * XmppConnectionManager.
	 */
	private Context context;
	/**
	 * Static, so every ChatManager shares one connection callback; each use checks it for null
	 * first.
	 */
	private static OnConnectionListener connectionCallback;
	/**
	 * Replaced by reConnect for each new connection and set to null by closeConnection; the ping
	 * runnable checks it for null before pinging.
	 */
	private PingManager pingManager;
	private ConnectionListener connectionListener;
	private PingFailedListener pingFailedListener;
	/**
	 * True while Smack reports a pending reconnect or while reConnect is logging in;
	 * connectionClosedOnError reads it and passes it on to the callback.
	 */
	private boolean reconnecting = false;
	/**
	 * Static like connectionCallback: the last listener set is shared by all instances, and each
	 * packet listener skips delivery when it is null.
	 */
	private static OnReceiveMessageListener receiveListener;
	/**
	 * Static client set by the constructor; ack and the history methods post through it, so a
	 * ChatManager must have been constructed before they run.
	 */
	private static AsyncHttpClient httpClient;
	/**
	 * Reposts itself through the handler every 180 * 1000 ms, so the server is pinged every three
	 * minutes while the runnable keeps running.
	 */
	private Runnable pingRunnable;
	/**
	 * Registered for chat-type messages. The order matters: the duplicate check comes first so a
	 * repeated packet is neither answered nor delivered again, and server responses are consumed
	 * before any receipt is sent.
	 */
	PacketListener chatListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Log.d("pListener1", "pListener1pListener1pListener1");
			Message message = (Message) packet;
			LogUtil.d(message.toXML());
			if (isDuplicatePacket(message.getPacketID())) {
				return;
			}
			// A "response" message only confirms one of our own sends, so it gets no receipt and
			// never reaches the receive listener.
			if (handleResponseMessage(message)) {
				return;
			}
			sendReceivedReceipt(message);
			if (receiveListener != null) {
				// The conversion runs on the listener's thread; only the callback is moved to the
				// main thread. The false flag marks the message as live rather than history.
				final IMMessage imMessage = MessageUtil.message2IMMessage4chat(message, false);
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						receiveListener.onReceiveChatMessage(imMessage);

					}
				});
			}

		}
	};
	/**
	 * Same steps as chatListener, but it passes true to the converter so the message is marked as
	 * history.
	 */
	PacketListener chatHistoryListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Log.d("pListener1", "pListener1pListener1pListener1");
			Message message = (Message) packet;
			if(isDuplicatePacket(message.getPacketID())){
				return;
			}
			if(handleResponseMessage(message)){
				return;
			}
			sendReceivedReceipt(message);
			if (receiveListener != null) {
				final IMMessage imMessage = MessageUtil.message2IMMessage4chat(message, true);
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						receiveListener.onReceiveChatMessage(imMessage);
					}
				});
			}
		}
	};

	/**
	 * 群消息监听listener
	 */
	PacketListener groupChatListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {

			Message message = (Message) packet;
			LogUtil.d(message.toXML());
			// Group ids are kept in their own list, so a chat id and a group id with the same
			// value do not block each other.
			if (isDuplicateGroupPacket(message.getPacketID())) {
				return;
			}
			if (handleResponseMessage(message)) {
				return;
			}
			// Group receipts carry type "2" and the room id taken from the body's subject.
			sendReceipt(message, RECEIPT_TYPE_GROUP);
			if (receiveListener != null) {
				final IMMessage imMessage = MessageUtil.message2IMMessage4groupchat(message, false);
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						receiveListener.onReceiveRoomChatMessage(imMessage);

					}
				});
			}

		}
	};

	/**
	 * Same steps as groupChatListener, converting with the history flag set to true.
	 */
	PacketListener groupChatHistoryListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {

			Message message = (Message) packet;
			if (isDuplicateGroupPacket(message.getPacketID())) {
				return;
			}
			if (handleResponseMessage(message)) {
				return;
			}
			sendReceipt(message, RECEIPT_TYPE_GROUP);
			if (receiveListener != null) {
				final IMMessage imMessage = MessageUtil.message2IMMessage4groupchat(message, true);
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						receiveListener.onReceiveRoomChatMessage(imMessage);

					}
				});
			}
		}
	};

	/**
	 * 推送监听
	 */
	private PacketListener pushListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Log.d("pListener3", "pListener3");
			Message message = (Message) packet;
			// Push messages skip the duplicate and response checks; a "handled" receipt of type
			// "3" is sent for every one of them before delivery.
			sendHandledReceipt(message);
			Log.d("pListener3body", message.toXML());
			final String body = message.getBody();
			if (receiveListener != null) {
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						receiveListener.onPushReceiveMessage(body);
					}
				});
			}
			// The broadcast is sent even when no receive listener is set.
			PushBroadcaster.sendMessage(CTIMClient.getInstance().getContext(), body);
		}
	};

	private String buildAtTags(String body, List<Pair<String, String>> atIds) {

		List<String> atTags = new ArrayList<String>();
		String[] bodys = body.split("@");
		for (int i = 0; i < bodys.length; i++) {
			int end = bodys[i].length() > 5 ? 5 : bodys[i].length();
			String bodyContent = bodys[i].substring(0, end);
			for (int j = 0; j < atIds.size(); j++) {
				if (atIds.get(j).first != null) {
					if (bodyContent.contains(atIds.get(j).first)) {
						atTags.add(atIds.get(j).second);
					}
				}
			}
		}
		// Empties the caller's list, so the same atIds cannot be reused for a second message.
		atIds.clear();
		return atTags.toString();
	}

	/**
	 * Ids are only ever added, never removed, for the life of this instance.
	 */
	private List<String> receivedPacketIds = new ArrayList<String>();

	private List<String> receivedGroupPacketIds = new ArrayList<String>();

	/**
	 * Packet listeners are registered at once, but reconnection and ping handling wait for
	 * initConnectionListener.
	 */
	public ChatManager(Connection connection, CTIMSetting imSetting) {
		super(connection, imSetting);
		this.pingManager = PingManager.getInstanceFor(connection);
		context = CTIMClient.getInstance().getContext();
		httpClient = AsyncHttpWraper.getInstance().getClient();
		addPacketListeners();
	}

	/**
	 * Falls back to the client's shared connection when none was passed in. Any registration error
	 * is printed, not thrown, so construction still succeeds.
	 */
	private void addPacketListeners() {
		try {
			if (connection == null) {
				connection = CTIMClient.getInstance().getConnection();
			}
			connection.addPacketListener(chatListener, new MessageTypeFilter(Message.Type.chat));
			connection.addPacketListener(groupChatListener, new MessageTypeFilter(Message.Type.groupchat));
			connection.addPacketListener(pushListener, new MessageTypeFilter(Message.Type.normal));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receipt type codes used in this class: "1" for chat, this "2" for group chat, "3" for a
	 * handled push.
	 */
	public static final String RECEIPT_TYPE_GROUP = "2";

	/**
	 * Builds the receipt off the main thread: a headline with to and from swapped, and a subject
	 * JSON of id, roomid, type and clienttype "3". The room id is the part of the body's "subject"
	 * before "/", e.g. "room1/Title" gives "room1". If the body is not JSON or has no subject, the
	 * receipt goes out with subject "{}".
	 */
	private void sendReceipt(final Message message, final String type) {
		ThreadUtils.runOnSubThread(new Runnable() {

			@Override
			public void run() {
				Message receipt = new Message();
				receipt.setTo(message.getFrom());
				receipt.setFrom(message.getTo());
				receipt.setType(Message.Type.headline);
				JSONObject json = new JSONObject();
				try {
					JSONObject object = new JSONObject(message.getBody());
					String[] subjectParts = object.getString("subject").split("/");
					json.put("id", message.getPacketID());
					json.put("roomid", subjectParts[0]);
					json.put("type", type);
					json.put("clienttype", "3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				receipt.setSubject(json.toString());
				Log.d("receipt-xml", receipt.toXML());
				try {
					// closeConnection and reConnect can set connection to null, so it is fetched
					// again before sending.
					if (connection == null) {
						connection = CTIMClient.getInstance().getConnection();
					}
					connection.sendPacket(receipt);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * A null id never counts as a duplicate. The first time an id is seen it is recorded and false
	 * is returned; later calls with it return true.
	 */
	private boolean isDuplicatePacket(String packetID) {
		if (packetID == null) {
			return false;
		}
		if (receivedPacketIds.contains(packetID)) {
			return true;
		} else {
			receivedPacketIds.add(packetID);
			return false;
		}
	}

	/**
	 * 处理服务器回执消息，是回执时返回true
	 */
	private boolean handleResponseMessage(Message message) {
		// Only a subject exactly equal to "response" counts. Even when the body cannot be parsed,
		// true is still returned, so the message is dropped silently.
		if (message.getSubject() != null && message.getSubject().equals("response")) {
			try {
				JSONObject object = new JSONObject(message.getBody());
				removeFromWaitingQueue(object.getString("clientid"), object.getString("msgid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	// 回执连续失败的次数，重试3次后不再重试，下次取离线消息时再回执
	private static int ackFailures = 0;

	/**
	 * Posts the id of the last entry of each non-empty array as groupid, msgid and sysid, with the
	 * username in lower case. Nothing is sent when all three arrays are empty. requestParams and
	 * responseObject are used only for the log file written below.
	 */
	public static void ack(final JSONArray groupArray, final JSONArray chatArray, final JSONArray pushArray,
			final RequestParams requestParams, final JSONObject responseObject) {
		final RequestParams param = AsyncHttpWraper.getInstance().getParam();
		param.put("username", CTIMClient.getInstance().getCurrentUser().toLowerCase());
		try {
			if (groupArray.length() > 0) {
				param.put("groupid", groupArray.getJSONObject(groupArray.length() - 1).getString("id"));
			}
			if (chatArray.length() > 0) {
				param.put("msgid", chatArray.getJSONObject(chatArray.length() - 1).getString("id"));
			}
			if (pushArray.length() > 0) {
				param.put("sysid", pushArray.getJSONObject(pushArray.length() - 1).getString("id"));
			}

			if (groupArray.length() > 0 || chatArray.length() > 0 || pushArray.length() > 0) {
				httpClient.post(Constant.GET_ACK_OFFLINE, param, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Log.d("ackoffline", "onFailure");
						// Trace: ackFailures goes 0, 1 and 2 on the first three failures, and each
						// of those posts the same ack again. On the fourth failure the check sees
						// 3, so the counter is reset and the ack is dropped. The counter is
						// static, so concurrent acks share it.
						if (ackFailures++ < 3) {
							ChatManager.ack(groupArray, chatArray, pushArray, requestParams, responseObject);
						} else {
							ackFailures = 0;
						}
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {

						Log.d("ackoffline", "onSuccess");
						ackFailures = 0;
						super.onSuccess(statusCode, headers, response);
					}
				});
				// The post is asynchronous, so this logs before any response arrives.
				Log.d("ackoffline", "after");
				// When either the group batch or the chat batch has 80 or more entries, the
				// request, the ack and the raw response are written to a file in the app's own files.
				if (groupArray.length() >= 80||chatArray.length()>=80) {
					textToFile(new StringBuffer().append(Constant.GET_ALL_OFFLINE + "?"+requestParams.toString())
							.append("\n").append(Constant.GET_ACK_OFFLINE + "?"+param.toString())
							.append(
							"\n").append(responseObject.toString()).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将图片和语音消息的内容还原为本地文件
	 */
	private static void resolveMediaContent(IMMessage msg) {
		// Picture content is "<picture_YY>DATA@NAME<picture_YY>". After the tags are removed it is
		// split on "@" into the encoded data and a remote name, which is "null" when there is
		// none. Content without "@" throws here, and the exception goes to the caller.
		if (msg.getMsgType() == MessageTypes.TYPE_PIC_IN || msg.getMsgType() == MessageTypes.TYPE_PIC_OUT) {
			String content = msg.getContent().replaceAll("<picture_YY>", "");
			String[] contents = content.split("@");
			if (contents[1] == null || contents[1].equals("null")) {
				// A missing name becomes the data's absolute hash code plus ".png", so the same
				// data always maps to the same file.
				contents[1] = Math.abs(contents[0].hashCode()) + ".png";
			}
			String imgPath = null;
			// Only the last path segment is used. For "dir/a.png" the image is written to IMG_PATH
			// + "a.png", unless that file already exists, in which case it is reused.
			if (!new File(CommonUtils.IMG_PATH + contents[1].substring(contents[1].lastIndexOf("/") + 1, contents[1].length())).exists()) {
				imgPath = CommonUtils.GenerateImage(contents[0], CommonUtils.IMG_PATH
						+ contents[1].substring(contents[1].lastIndexOf("/") + 1, contents[1].length()));
			} else {
				imgPath = CommonUtils.IMG_PATH + contents[1].substring(contents[1].lastIndexOf("/") + 1, contents[1].length());
			}
			// After this the content holds the remote name and the path holds the local file.
			msg.setContent(contents[1]);
			msg.setPath(imgPath);
			contents[0]=null;
		} else if (msg.getMsgType() == MessageTypes.TYPE_VOC_IN || msg.getMsgType() == MessageTypes.TYPE_VOC_OUT) {
			// Voice content splits into encoded data and duration; afterwards the content holds
			// only the duration.
			String content = msg.getContent().replaceAll("<voice_YY>", "");
			String[] contents = content.split("@");
			String voicData = contents[0];
			String voiceTime = contents[1];
			String voicePath = CommonUtils.VOICE_PATH + System.currentTimeMillis() + ".aac";

			// The file name comes from the current time, so a new voice file is written on every
			// call unless a file with that exact millisecond name already exists.
			if (!new File(voicePath).exists()) {
				voicePath = CommonUtils.GenerateVoic(voicData, voicePath);

			}
			msg.setContent(voiceTime);
			msg.setPath(voicePath);

		}
	}

	/**
	 * Plain chat receipt: type "1" with the packet id and no room id, sent off the main thread.
	 */
	private void sendReceivedReceipt(final Message message) {
		ThreadUtils.runOnSubThread(new Runnable() {

			@Override
			public void run() {
				Message receipt = new Message();
				receipt.setTo(message.getFrom());
				receipt.setFrom(message.getTo());
				receipt.setType(Message.Type.headline);
				JSONObject json = new JSONObject();
				try {
					json.put("id", message.getPacketID());
					json.put("type", "1");
					json.put("clienttype", "3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				receipt.setSubject(json.toString());
				try {
					if (connection == null) {
						connection = CTIMClient.getInstance().getConnection();
					}
					connection.sendPacket(receipt);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Same rule as isDuplicatePacket, applied to the group id list.
	 */
	private boolean isDuplicateGroupPacket(String packetID) {
		if (packetID == null) {
			return false;
		}
		if (receivedGroupPacketIds.contains(packetID)) {
			return true;
		} else {
			receivedGroupPacketIds.add(packetID);
			return false;
		}
	}

	/**
	 * Receipt for push messages: type "3", built and sent off the main thread.
	 */
	private void sendHandledReceipt(final Message message) {
		ThreadUtils.runOnSubThread(new Runnable() {

			@Override
			public void run() {
				Message receipt = new Message();
				receipt.setTo(message.getFrom());
				receipt.setFrom(message.getTo());
				receipt.setType(Message.Type.headline);
				JSONObject json = new JSONObject();
				try {
					json.put("id", message.getPacketID());
					json.put("type", "3");
					json.put("clienttype", "3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				receipt.setSubject(json.toString());
				try {
					if (connection == null) {
						connection = CTIMClient.getInstance().getConnection();
					}
					connection.sendPacket(receipt);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * 获取断线期间的消息
	 * 
	 * @param listener
	 *            回调
	 */
	public static synchronized void getAllOfflineMsg(final GetOffLineMsgListener listener) {
		// A new client is made for each call. synchronized only covers starting the request,
		// because the response handlers run later.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		final RequestParams param = AsyncHttpWraper.getInstance().getParam();
		param.put("username", CTIMClient.getInstance().getCurrentUser());
		param.put("tag", CTIMClient.getInstance().getNewUserInfo().getTag());
		httpClient.post(Constant.GET_ALL_OFFLINE, param, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					listener.onGetOffLineMsgFailed(statusCode, throwable.toString());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				// The response holds three arrays: "data" for group messages (notice type 4),
				// "data1" for chat (type 3) and "data2" for push. The listener is called in that
				// order. Any exception skips the remaining sections and the ack, and is reported as a
				// failure; the unacked messages stay on the server for the next fetch.
				try {
					JSONArray array = response.getJSONArray("data");
					List<IMMessage> msgs = new ArrayList<IMMessage>();
					List<Notice> notices = new ArrayList<Notice>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// getString throws when a key is missing instead of returning null, so a
						// missing "body" ends in the outer catch and the whole batch is reported
						// as a failure.
						if (obj.getString("body") != null) {
							IMMessage msg = new IMMessage();
							msg.setMsgType(MessageTypes.getMessageType(obj.getString("body")));
							// The sender is the part of fromname before the ","; when it is the
							// current user, the message type is reversed to the outgoing form.
							if (obj.getString("fromname").split(",")[0].equals(CTIMClient.getInstance().getCurrentUser())) {
								msg.setMsgType(MessageTypes.getReverseMessageType(msg.getMsgType()));
							}
							msg.setNoticeType(Notice.GROUPCHAT_MSG);
							// A missing id is only printed; the message is kept without a server
							// id.
							try {
								msg.setServerid(obj.getString("id"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// For group entries, roomname becomes the conversation id, fromname
							// the sender name and toname the subject; logtime is read as
							// milliseconds.
							msg.setFromSubJid(obj.getString("roomname"));
							msg.setFname(obj.getString("fromname"));
							msg.setContent(obj.getString("body"));
							msg.setTime(DateUtil.milis2Date(obj.getLong("logtime")));
							msg.setSubject(obj.getString("toname"));
							msg.setStatus(1);
							resolveMediaContent(msg);
							msgs.add(msg);
	
							Notice notice = new Notice();
							notice.setTitle("群聊信息");
							notice.setNoticeType(Notice.GROUPCHAT_MSG);
							notice.setFrom(obj.getString("roomname"));
							notice.setFname(obj.getString("fromname"));
							notice.setContent(obj.getString("body"));
							notice.setStatus(1);
							notice.setNoticeTime(DateUtil.milis2Date(obj.getLong("logtime")));
							notices.add(notice);
	
						}
					}
					if (listener != null) {
						listener.onGetGroupOffLineMsg(msgs, notices);
					}

					JSONArray chatArray = response.getJSONArray("data1");
					List<IMMessage> chatMsgs = new ArrayList<IMMessage>();
					List<Notice> chatNotices = new ArrayList<Notice>();
					for (int i = 0; i < chatArray.length(); i++) {
						JSONObject obj = chatArray.getJSONObject(i);
						if (obj.getString("content") != null) {
							IMMessage msg = new IMMessage();
							msg.setMsgType(MessageTypes.getMessageType(obj.getString("content")));
							msg.setNoticeType(Notice.CHAT_MSG);
							try {
								msg.setServerid(obj.getString("id"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// When the current user sent the message, the type is reversed and the
							// conversation partner is msgto; otherwise it is msgfrom.
							if (obj.getString("msgfrom").equals(CTIMClient.getInstance().getCurrentUser())) {
								msg.setMsgType(MessageTypes.getReverseMessageType(msg.getMsgType()));
								msg.setFromSubJid(obj.getString("msgto"));
							} else
								msg.setFromSubJid(obj.getString("msgfrom"));

							msg.setFname(obj.getString("msgfname"));
							msg.setContent(obj.getString("content"));
							msg.setTime(DateUtil.milis2Date(obj.getLong("time")));

							msg.setStatus(1);
							ChatManager.resolveMediaContent(msg);
							chatMsgs.add(msg);

							// Unlike the group notices, chat notices get no content.
							Notice notice = new Notice();
							notice.setTitle("会话信息");
							notice.setNoticeType(Notice.CHAT_MSG);
							notice.setFrom(obj.getString("msgfrom"));
							notice.setFname(obj.getString("msgfname"));
							notice.setStatus(1);
							notice.setNoticeTime(DateUtil.milis2Date(obj.getLong("time")));
							chatNotices.add(notice);

						}
					}
					if (listener != null) {
						listener.onGetChatOffLineMsg(chatMsgs, chatNotices);
					}

					JSONArray pushArray = response.getJSONArray("data2");
					List<String> pushs = new ArrayList<String>();
					for (int i = 0; i < pushArray.length(); i++) {
						JSONObject obj = pushArray.getJSONObject(i);
						String content = obj.getString("content");
						// Each push is broadcast as it is parsed, before the listener gets the
						// whole list.
						PushBroadcaster.sendMessage(CTIMClient.getInstance().getContext(), content);
						pushs.add(content);
					}
					if (listener != null) {
						listener.onGetPushOfflineMsg(pushs);
					}
					// The ack is sent only after all three sections were parsed and delivered,
					// using the last id of each raw array.
					ChatManager.ack(array, chatArray, pushArray, param, response);
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onGetOffLineMsgFailed(statusCode, e.toString());
					}
				}

				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Writes to getOfflineLog plus the current milliseconds plus ".txt" in the app's files
	 * directory, so each call makes a new file. Write errors are printed, not thrown.
	 */
	public static void textToFile(String msg) {
		FileWriter writer = null;
		try {
			File file =new File(CTIMClient.getInstance().getContext().getFilesDir(), "getOfflineLog"
					+ System.currentTimeMillis() + ".txt");
			writer = new FileWriter(file);
			writer.write(msg);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				writer.flush();
				writer.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

	@Override
	protected Packet wrapPacket(Packet packet) {
		Message message = (Message) packet;
		NewBody newBody = null;
		NewBodyGroup newBodyGroup = null;
		if (message.getType() == Message.Type.groupchat) {
			try {
				newBodyGroup = JsonUtil.parseJsonToBean(message.getBody(), NewBodyGroup.class);
				newBodyGroup.setResendmsg();
			} catch (Exception e) {
				return message;
			}
		} else if (message.getType() == Message.Type.chat) {
			try {
				newBody = JsonUtil.parseJsonToBean(message.getBody(), NewBody.class);
				newBody.setResendmsg();
			} catch (Exception e) {
				return message;
			}
		} else {
			return message;
		}
		// All existing bodies are removed first so the message carries only the rewritten JSON.
		Iterator<Message.Body> iterator = message.getBodies().iterator();
		while (iterator.hasNext()) {
			Message.Body body = iterator.next();
			message.removeBody(body);
		}
		if (newBody != null) {
			message.setBody(JsonUtil.parseBeanToJson(newBody));
		}
		if (newBodyGroup != null) {
			message.setBody(JsonUtil.parseBeanToJson(newBodyGroup));
		}
		return message;
	}

	/**
	 * On entry the body's content must hold a local file path. A null body or a missing or empty
	 * file returns without calling the listener. The upload runs through the shared UploadQueue,
	 * and both results come back on the main thread.
	 */
	protected void uploadFile(final BaseNewBody body, final int type, final UploadFileListener listener) {
		if(body==null){
			return;
		}
		final String filePath = body.getContent();
		File file = new File(filePath);
		if (!file.exists() || file.length() <= 0) {
			return;
		}
		UploadTask uploadTask = new UploadTask(filePath, type, new FileChunkDoneListener() {
			@Override
			public void suc(final String progressId, final String path) {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							String bodyContent = null;
							// Type 1 (picture) gets inline base64 with the progress id; any other
							// type gets a file descriptor
							// "<file_YY>/name|size@progressId<file_YY>".
							if (type == 1) {
								bodyContent = setFile2Base64(progressId, filePath, 0, 2);
							} else {
								bodyContent = setFile2Base64(progressId, filePath, 0, 3);
							}
							body.setContent(bodyContent);
							listener.onUploadSuccess(body);
						}
					}
				});
			}

			@Override
			public void failed() {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							// On failure only pictures are rewritten, with the key "null"; other
							// bodies keep their current content. With no listener the content is
							// never touched.
							if (type == 1) {
								body.setContent(setFile2Base64("null", filePath, 0, 2));
							}
							listener.onUploadFail(body);
						}
					}
				});

			}
		});
		UploadQueue.getInstance().add(uploadTask);

	}
	
	/**
	 * Same as uploadFile, but the path is passed separately because the body's content may already
	 * have been replaced by a descriptor, as creatGroupFileMessge does.
	 */
	protected void uploadFileAtPath(final BaseNewBody body, final int type, final UploadFileListener listener,final String filePath) {
		if(body==null){
			return;
		}
		File file = new File(filePath);
		if (!file.exists() || file.length() <= 0) {
			return;
		}
		UploadTask uploadTask = new UploadTask(filePath, type, new FileChunkDoneListener() {
			@Override
			public void suc(final String progressId,final String path) {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							String bodyContent = null;
							if (type == 1) {
								bodyContent = setFile2Base64(progressId, filePath, 0, 2);
							} else {
								bodyContent = setFile2Base64(progressId, filePath, 0, 3);
							}
							body.setContent(bodyContent);
							listener.onUploadSuccess(body);
						}
					}
				});
			}

			@Override
			public void failed() {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							if (type == 1) {
								body.setContent(setFile2Base64("null", filePath, 0, 2));
							}
							listener.onUploadFail(body);
						}
					}
				});

			}
		});
		UploadQueue.getInstance().add(uploadTask);

	}
	
	/**
	 * 关闭connection
	 */
	public void closeConnection() {
		// Does nothing when there is no connection, so a second call has no effect. After this the
		// ping runnable finds pingManager null and only reposts itself.
		if (connection != null) {
			connection.removeConnectionListener(connectionListener);
			connection.removePacketListener(chatListener);
			connection.removePacketListener(groupChatListener);
			connection.removePacketListener(pushListener);
			pingManager.unregisterPingFailedListener(pingFailedListener);
			pingManager = null;
			connection = null;
			XmppConnectionManager.getInstance(context).disconnect();
		}
	}

	/**
	 * 创建发送的文件消息
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public NewBody creatFileMessage(String bodyid, String to, String titleFileName, String filePath, UploadFileListener listener) {
		// Returns null for a missing file. On return the content is still the local path; it
		// becomes a file descriptor only when the upload succeeds.
		File f = new File(filePath);
		if (!f.exists()) {
			Log.e("msg", "file does not exist");
			return null;
		}
		NewBody newBody = new NewBody();
		newBody.setClientid(bodyid + "");
		newBody.setMsgType("1");
		newBody.setContent(filePath);
		newBody.setTitleName(titleFileName);
		newBody.setToJid(to);

		newBody.setChatType(Message.Type.chat);
		uploadFile(newBody, 2, listener);
		return newBody;
	}

	/**
	 * 创建发送的文件消息
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public NewBodyGroup creatGroupFileMessge(String bodyid, String to, String titleFileName, String nickName, String filePath,
			UploadFileListener listener) {
		File f = new File(filePath);
		if (!f.exists()) {
			Log.e("msg", "file does not exist");
			return null;
		}

		// The content is set to a file descriptor with the key "null" right away, so the body can
		// be shown or sent before the upload finishes; success replaces it with the real progress
		// id.
		NewBodyGroup.Builder builder = new NewBodyGroup.Builder();
		builder.fromName(nickName).subject(to, titleFileName).clientid(bodyid + "");
		NewBodyGroup newBodyGroup = builder.build();
		newBodyGroup.setChatType(Message.Type.groupchat);
		newBodyGroup.setContent(setFile2Base64("null", filePath, 0, 3));

		uploadFileAtPath(newBodyGroup, 2, listener,filePath);
		return newBodyGroup;
	}

	/**
	 * 创建发送的图片消息
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public NewBodyGroup creatGroupPicMessge(String bodyid, String to, String titleFileName, String nickName, String filePath,
			UploadFileListener listener) {
		File f = new File(filePath);
		if (!f.exists()) {
			Log.e("msg", "image file does not exsit");
			return null;
		}

		NewBodyGroup.Builder builder = new NewBodyGroup.Builder();
		builder.fromName(nickName).subject(to, titleFileName).clientid(bodyid + "");
		NewBodyGroup newBodyGroup = builder.build();
		newBodyGroup.setChatType(Message.Type.groupchat);
		newBodyGroup.setContent(filePath);
		// With a listener the picture is uploaded and rewritten later. Without one, no upload
		// happens and the content becomes inline base64 with "@null" at once.
		if (listener != null) {
			uploadFile(newBodyGroup, 1, listener);
		} else {
			newBodyGroup.setContent(setFile2Base64("null", filePath, 0, 2));
		}
		return newBodyGroup;
	}

	/**
	 * 创建发送的文本消息
	 * 
	 * @param content
	 *            发送内容的字符数量要大于0
	 */
	public NewBodyGroup creatGroupTextMessge(String bodyid, String to, String titleFileName, String nickName, final String content, List<Pair<String, String>> atIds) {
		// An empty string logs and returns null.
		if (content.length() > 0) {

			NewBodyGroup.Builder builder = new NewBodyGroup.Builder();
			builder.fromName(nickName).subject(to, titleFileName).clientid(bodyid + "");
			NewBodyGroup newBodyGroup = builder.build();
			newBodyGroup.setChatType(Message.Type.groupchat);
			newBodyGroup.setContent(content);
			// Mention tags are appended after "<at_YY>", e.g. "hi @Tom ok<at_YY>[u1]". buildAtTags
			// also clears atIds.
			if (atIds != null && atIds.size() != 0) {
				newBodyGroup.setContent(content + "<at_YY>" + buildAtTags(content, atIds));
			}
			return newBodyGroup;
		} else {
			Log.e("msg", "text content size must be greater than 0");
			return null;
		}

	}

	/**
	 * 创建发送的语音消息
	 * 
	 * @param filePath
	 *            文件路径
	 * @param times
	 *            语音时长
	 */
	public NewBodyGroup creatGroupVoiceMessge(String bodyid, String to, String titleFileName, String nickName, String filePath, int times) {
		File f = new File(filePath);
		if (!f.exists()) {
			Log.e("msg", "voice file does not exsit");
			return null;
		}

		NewBodyGroup.Builder builder = new NewBodyGroup.Builder();
		builder.fromName(nickName).subject(to, titleFileName).clientid(bodyid + "");
		NewBodyGroup newBodyGroup = builder.build();
		newBodyGroup.setChatType(Message.Type.groupchat);
		// times is in milliseconds and is stored as whole seconds, so 4500 becomes 4.
		newBodyGroup.setContent(setFile2Base64("null", filePath, times, 1));
		return newBodyGroup;
	}

	/**
	 * 创建发送的图片消息 单聊
	 * 
	 * @param filePath
	 *            图片路径
	 */
	public NewBody creatPicMessage(String bodyid, String to, String titleFileName, String filePath, UploadFileListener listener) {
		File f = new File(filePath);
		if (!f.exists()) {
			Log.e("msg", "image file does not exsit");
			return null;
		}
		NewBody newBody = new NewBody();
		newBody.setClientid(bodyid + "");
		newBody.setMsgType("1");
		newBody.setContent(filePath);
		newBody.setTitleName(titleFileName);
		newBody.setToJid(to);
		newBody.setChatType(Message.Type.chat);
		if (listener != null) {
			uploadFile(newBody, 1, listener);
		} else {
			newBody.setContent(setFile2Base64("null", filePath, 0, 2));
		}
		return newBody;
	}

	/**
	 * 创建发送的文本消息 单聊
	 * 
	 * @param content
	 *            发送内容
	 */
	public NewBody creatTextMessge(String bodyid, String to, String titleFileName, final String content) {
		if (content.length() > 0) {

			NewBody newBody = new NewBody();
			newBody.setContent(content);
			newBody.setClientid(bodyid + "");
			newBody.setMsgType("1");
			newBody.setTitleName(titleFileName);
			newBody.setToJid(to);
			newBody.setChatType(Message.Type.chat);
			return newBody;
		} else {
			Log.e("msg", "text content size must be greater than 0");
			return null;
		}
	}

	/**
	 * 创建发送的语音消息
	 * 
	 * @param filePath
	 *            语音文件路径
	 * @param times
	 *            语音时长
	 */
	public NewBody creatVoiceMessge(String bodyid, String to, String titleFileName, String filePath, int times) {
		File f = new File(filePath);
		if (!f.exists()) {
			Log.e("msg", "voice file does not exsit");
			// Unlike the other builders, a missing voice file throws instead of returning null.
			throw new VoicePathNotFoundException("未找到filePath上的文件");
		}
		NewBody newBody = new NewBody();
		newBody.setContent(setFile2Base64("null", filePath, times, 1));
		newBody.setClientid(bodyid + "");
		newBody.setMsgType("1");
		newBody.setTitleName(titleFileName);
		newBody.setToJid(to);
		newBody.setChatType(Message.Type.chat);
		return newBody;
	}

	/**
	 * Posts username, from, index and, when given, firstmsgid. A response code of -1 hands the
	 * listener nulls. The notice list is always null here, and parse errors are only printed; the
	 * listener is not told.
	 */
	public void getChatHistoryMsg(final String from, final String nickName, final String firstmsgid, final int index,
			final GetOffLineMsgListener listener) {
		final RequestParams param = AsyncHttpWraper.getInstance().getParam();
		param.put("username", CTIMClient.getInstance().getCurrentUser());
		param.put("from", from);
		param.put("index", index);
		if (firstmsgid != null) {
			param.put("firstmsgid", firstmsgid);
		}
		httpClient.post(Constant.GET_CHAT_HISTOTYMSG, param, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					listener.onGetOffLineMsgFailed(statusCode, throwable.toString());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				try {
					if (response.getInt("code") == -1) {
						try {
							LogUtil.d(response.getString("msg"));
							if (listener != null) {
								listener.onGetChatOffLineMsg(null, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					JSONArray array = response.getJSONArray("data");
					List<IMMessage> msgs = new ArrayList<IMMessage>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						if (obj.getString("content") != null) {
							IMMessage msg = new IMMessage();
							msg.setMsgType(MessageTypes.getMessageType(obj.getString("content")));
							String cname = "";
							// Messages the current user sent get the reversed type, the caller's
							// nickName as sender and from as the conversation; others use the
							// server's msgfrom and msgfname.
							if (obj.getString("msgfrom").equals(CTIMClient.getInstance().getCurrentUser())) {
								msg.setMsgType(MessageTypes.getReverseMessageType(msg.getMsgType()));
								cname = nickName;
								msg.setFromSubJid(from);
							} else {
								msg.setFromSubJid(obj.getString("msgfrom"));
								cname = obj.getString("msgfname");
							}

							msg.setFname(cname);
							msg.setNoticeType(Notice.CHAT_MSG);
							try {
								msg.setServerid(obj.getString("id"));
							} catch (Exception e) {
							}
							msg.setContent(obj.getString("content"));
							msg.setTime(DateUtil.milis2Date(obj.getLong("time")));

							msg.setStatus(1);
							ChatManager.resolveMediaContent(msg);
							msgs.add(msg);
						}
					}
					if (listener != null) {
						listener.onGetChatOffLineMsg(msgs, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Group version of getChatHistoryMsg, posting roomid instead of from. Entries are built the
	 * same way as the group section of the offline fetch, but without notices.
	 */
	public void getGroupHistoryMsg(final String from, final String firstmsgid, final int index,
			final GetOffLineMsgListener listener) {

		final RequestParams param = AsyncHttpWraper.getInstance().getParam();
		param.put("username", CTIMClient.getInstance().getCurrentUser());
		param.put("roomid", from);
		param.put("index", index);
		if (firstmsgid != null) {
			param.put("firstmsgid", firstmsgid);
		}
		httpClient.post(Constant.GET_GROUP_HISTOTYMSG, param, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					listener.onGetOffLineMsgFailed(statusCode, throwable.toString());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
				try {
					if (response.getInt("code") == -1) {
						try {
							LogUtil.d(response.getString("msg"));
							if (listener != null) {
								listener.onGetGroupOffLineMsg(null, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					JSONArray array = response.getJSONArray("data");
					List<IMMessage> msgs = new ArrayList<IMMessage>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						if (obj.getString("body") != null) {
							IMMessage msg = new IMMessage();
							msg.setMsgType(MessageTypes.getMessageType(obj.getString("body")));
							if (obj.getString("fromname").split(",")[0].equals(CTIMClient.getInstance().getCurrentUser())) {
								msg.setMsgType(MessageTypes.getReverseMessageType(msg.getMsgType()));
							}
							msg.setNoticeType(Notice.GROUPCHAT_MSG);
							try {
								msg.setServerid(obj.getString("id"));
							} catch (Exception e) {
							}
							msg.setFromSubJid(obj.getString("roomname"));
							msg.setFname(obj.getString("fromname"));
							msg.setContent(obj.getString("body"));
							msg.setTime(DateUtil.milis2Date(obj.getLong("logtime")));
							msg.setSubject(obj.getString("toname"));
							msg.setStatus(1);
							ChatManager.resolveMediaContent(msg);
							msgs.add(msg);
						}
					}
					if (listener != null) {
						listener.onGetGroupOffLineMsg(msgs, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	public void initConnectionListener() {

		// Each callback moves its work to the main thread. reConnect also calls
		// reconnectionSuccessful directly after building a new connection.
		connectionListener = new ConnectionListener() {

			@Override
			public void reconnectionSuccessful() {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						reconnecting = false;
						Intent streamIntent = new Intent(context, IMChatService.class);
						context.startService(streamIntent);
						// The ping listener was taken off in reconnectingIn and is put back here.
						// The callback is then asked to resend messages still in the sending
						// state.
						pingManager.registerPingFailedListener(pingFailedListener);
						if (connectionCallback != null) {
							connectionCallback.reconnectionSuccessful();
							connectionCallback.resendHistorySendingStateMessage(ChatManager.this);
						}

					}
				});
			}

			@Override
			public void reconnectionFailed(final Exception e) {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						reconnecting = false;
						if (connectionCallback != null) {
							connectionCallback.reconnectionFailed(e);
						}
					}
				});

			}

			@Override
			public void reconnectingIn(final int time) {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						reconnecting = true;
						// Removing the ping listener stops a failed ping from starting reConnect
						// while Smack is reconnecting on its own.
						pingManager.unregisterPingFailedListener(pingFailedListener);
						if (connection == null) {
							connection = CTIMClient.getInstance().getConnection();
						}
						if (connectionCallback != null) {
							connectionCallback.reconnectingIn(time);
						}
					}
				});

			}

			@Override
			public void connectionClosedOnError(final Exception e) {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						context.stopService(new Intent(context, IMChatService.class));
						// An error without a message is reported like any other. On a "conflict"
						// error the ping listener is removed, unless a reconnect is running.
						if (String.valueOf(e.getMessage()).contains("conflict")) {
							if(!reconnecting){
								pingManager.unregisterPingFailedListener(pingFailedListener);
							}
						}
						// Timeouts are not reported to the callback; a reconnect starts straight
						// away instead, off the main thread.
						if (!String.valueOf(e.getMessage()).contains("Connection timed out")) {
							if (connectionCallback != null) {
								connectionCallback.connectionClosedOnError(e, reconnecting);
							}
						}
						if (String.valueOf(e.getMessage()).contains("Connection timed out")) {
							reConnectOnSubThread();
							return;
						}
					}
				});

			}

			@Override
			public void connectionClosed() {
				ThreadUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						// A normal close also clears the reconnect flag and stops the chat
						// service.
						reconnecting = false;
						context.stopService(new Intent(context, IMChatService.class));
						if (connectionCallback != null) {
							connectionCallback.connectionClosed();
						}
					}
				});

			}
		};

		// A failed ping starts reConnect off the main thread, because it connects and logs in
		// while blocking.
		pingFailedListener = new PingFailedListener() {

			@Override
			public void pingFailed() {
				reConnectOnSubThread();

			}
		};

		// closeConnection may have set pingManager to null, so it is created again for the current
		// connection.
		if (pingManager == null) {
			pingManager = PingManager.getInstanceFor(connection);
		}
		pingManager.registerPingFailedListener(pingFailedListener);
		
		pingRunnable=new Runnable() {
			@Override
			public void run() {
				try {
					if (pingManager != null) {
						pingManager.pingMyServer();
						Log.d("ping", "ping");
					}
					// The repost sits after pingMyServer inside the try, so an exception from the
					// ping ends the repeating schedule.
					handler.postDelayed(pingRunnable, 180 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// The first post is made from a sub thread; which thread runs the runnable depends on the
		// handler.
		ThreadUtils.runOnSubThread(new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(pingRunnable, 180 * 1000);
			}
		});

		if (connection == null) {
			connection = CTIMClient.getInstance().getConnection();
		}
		connection.addConnectionListener(connectionListener);
		// Resend is requested once at setup as well as after each successful reconnection.
		if (connectionCallback != null) {
			connectionCallback.resendHistorySendingStateMessage(this);
		}
	}

	/**
	 * Blocking, so it should run through reConnectOnSubThread. With no network it returns at once.
	 * A connected and authenticated link is left alone, and an authenticated but disconnected one
	 * just calls connect(). Anything else is torn down and replaced by a new connection logged in
	 * with the stored credentials and the resource "mobile".
	 */
	public void reConnect() {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			return;
		}
		if (connection == null) {
			connection = CTIMClient.getInstance().getConnection();
		}
		try {
			Log.d("pingFailed", "pingFailed");
			if (connection.isConnected() && connection.isAuthenticated()) {
				return;
			} else if (!connection.isConnected() && connection.isAuthenticated()) {
				connection.connect();
				return;
			} else {
				if (connection != null && connectionListener != null) {
					connection.removeConnectionListener(connectionListener);
					connection = null;
					XmppConnectionManager.getInstance(context).disconnect();
				}
				final String user = LoginSession.getInstance().getLoginUser();

				final String password = LoginSession.getInstance().getLoginPassword();

				String loginUser = LoginSession.getInstance().getLoginUser();
				if (user == null || password == null || loginUser == null) {
					return;
				}
				if (!loginUser.equals(user)) {
					return;
				}
				reconnecting = true;
				// Everything the old connection had (packet listeners, connection listener, ping
				// listener) is attached again to the new one, and the new connection is published
				// to CTIMClient before reconnectionSuccessful runs.
				final XMPPConnection newxmppConnection = XmppConnectionManager.getInstance(context).resetConnection();
				newxmppConnection.connect();
				newxmppConnection.login(user, password, "mobile");
				pingManager = PingManager.getInstanceFor(newxmppConnection);
				pingManager.registerPingFailedListener(pingFailedListener);
				reconnecting = false;
				try {
					// The new connection needs the same three packet listeners that
					// addPacketListeners registers.
					newxmppConnection.addPacketListener(chatListener, new MessageTypeFilter(Message.Type.chat));
					newxmppConnection.addPacketListener(groupChatListener, new MessageTypeFilter(Message.Type.groupchat));
					newxmppConnection.addPacketListener(pushListener, new MessageTypeFilter(Message.Type.normal));
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("im-conn-listener", "XMPPConnection null");
				}

				newxmppConnection.addConnectionListener(connectionListener);
				this.connection = newxmppConnection;
				CTIMClient.getInstance().setConnection(newxmppConnection);
				connectionListener.reconnectionSuccessful();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reConnectOnSubThread() {
		ThreadUtils.runOnSubThread(new Runnable() {

			@Override
			public void run() {
				reConnect();
			}
		});
	}


	/**
	 * fileType 1 builds "<voice_YY>DATA@seconds@/name<voice_YY>", fileType 2 hands off to
	 * CommonUtils.getImageBase64 with "@" + key, and fileType 3 builds
	 * "<file_YY>/name|bytes@key<file_YY>". The name keeps its leading separator, e.g. "/a/doc.pdf"
	 * at 2048 bytes with key "k1" gives "<file_YY>/doc.pdf|2048@k1<file_YY>". A null path, another
	 * type, or a path with no separator (the substring throws and is caught) returns null.
	 */
	public String setFile2Base64(String progressKey, String filePath, int times, int fileType) {
		if (filePath != null) {
			try {
				switch (fileType) {
				case 1:
					String fileName = filePath.substring(filePath.lastIndexOf(File.separator));
					StringBuilder b = new StringBuilder();
					b.append("<voice_YY>");
					b.append(CommonUtils.getImageStr(filePath));
					b.append("@");
					b.append(times / 1000);
					b.append("@");
					b.append(fileName);
					b.append("<voice_YY>");
					return b.toString();
				case 2:
					return CommonUtils.getImageBase64(filePath, "@" + progressKey);
				case 3:
					String filename = filePath.substring(filePath.lastIndexOf(File.separator));
					Log.d("filename", filename);
					String filesize = new File(filePath).length() + "";
					StringBuilder b2 = new StringBuilder();
					b2.append("<file_YY>");
					b2.append(filename);
					b2.append("|");
					b2.append(filesize);
					b2.append("@");
					b2.append(progressKey);
					b2.append("<file_YY>");
					return b2.toString();

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Stored in the static field, so it replaces the callback for every instance.
	 */
	public void setOnConnectionListener(OnConnectionListener l) {
		connectionCallback = l;
	}

	/**
	 * Also writes the static field, so the last listener set receives messages from all instances.
	 */
	public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		this.receiveListener = listener;
	}

}
