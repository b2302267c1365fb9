/*
 * Runs the outgoing-message thread. sendMessage and sendGroupMessage build a Smack Message from a
 * body, register it in the waiting queue and send it at once. A Handler task runs each second and
 * moves messages that have waited 60 seconds without acknowledgement into the ready queue. run()
 * blocks on that queue and resends each message through sendTask and wrapPacket.
 * removeFromWaitingQueue clears acknowledged messages and reports success. Resent history messages
 * go straight to the ready queue. All listener callbacks are posted to the main thread.
 */
package com.dralero.ctimsdkshort.chat;

import android.os.Handler;
import android.util.Log;

import com.dralero.ctimsdkshort.bean.BaseNewBody;
import com.dralero.ctimsdkshort.bean.NewBody;
import com.dralero.ctimsdkshort.bean.NewBodyGroup;
import com.dralero.ctimsdkshort.listener.SendMessageListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.managers.CTIMSetting;
import com.dralero.ctimsdkshort.managers.LoginSession;
import com.dralero.ctimsdkshort.utils.JsonUtil;
import com.dralero.ctimsdkshort.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;

/** 
 * 类名称：BaseConnectionManager.java<br>
 * 功能说明：消息发送线程基类，维护等待队列与就绪队列，等待超时的消息重新发送 <br>
 */

public abstract class BaseConnectionManager extends Thread {

	protected Connection connection;

	/**
	 * Static, so every instance shares it and each constructor replaces it. The no-argument
	 * Handler binds to the constructing thread's Looper, so construction must happen on a thread
	 * that has one.
	 */
	protected static Handler handler;

	protected Queue<QueuedMessage> waitingQueue;
	protected Queue<QueuedMessage> readyQueue;

	protected CTIMSetting setting;

	protected static final Object sendLock = new Object();

	protected BaseConnectionManager(Connection connection,
			final CTIMSetting setting) {
		this.setting = setting;
		this.connection = connection;
		waitingQueue = new LinkedBlockingQueue<QueuedMessage>();
		readyQueue = new LinkedBlockingQueue<QueuedMessage>();

		handler = new Handler();
		// The first expiry check runs one second after construction.
		handler.postDelayed(dispatcher, 1000);
		

		// Daemon, so the endless run() loop does not keep the process alive; the thread is already
		// running when the constructor returns.
		this.setDaemon(true);
		this.start();

	}
	
	
	// 每秒检查一次，把等待超时的消息移到就绪队列
	protected Runnable dispatcher = new Runnable() {

		@Override
		public void run() {
			// Only the head is checked, so the loop stops at the first entry that has not yet
			// expired.
			while (hasExpiredHead()) {
				moveWaitingToReady();
			}
			if (handler != null) {
				handler.postDelayed(dispatcher, 1000);
			}
		}
	};

	private static final int RESULT_OK = 0;
	private static final int RESULT_RETRIES_ZERO = 2;

	private void moveWaitingToReady() {
		QueuedMessage m = waitingQueue.poll();
		if (m != null) {
			// The message is queued before notify, so the woken run() loop finds it; notify
			// requires holding the readyQueue monitor.
			readyQueue.offer(m);
			synchronized (readyQueue) {
				readyQueue.notify();
			}
		}
	}
	
	/**
	 * Code 0 calls onSuccess and any other code calls onError, always on the main thread.
	 */
	private  void notifyResult(final int code,final String errorMsg, final SendMessageListener l,final String packetId, final String result) {
		ThreadUtils.runOnMainThread(new Runnable() {
			public void run() {
				if (code == RESULT_OK) {
					l.onSuccess(packetId, result);
				} else {
					l.onError(code, errorMsg, packetId);
				}
			}
		});
	}

	private void enqueueReady(List<QueuedMessage> list) {
		readyQueue.addAll(list);
		synchronized (readyQueue) {
			readyQueue.notify();
		}
	}

	private boolean admit(QueuedMessage m) {
		// Only messages whose retry count is zero or below enter the waiting queue. Others are
		// dropped, and their listener gets error code 2 with the message id.
		if (m.getRetries() <= 0) {
			waitingQueue.offer(m);
			return true;
		} else {
			Log.d("drop", "" + m.getRetries() + "");
			SendMessageListener l = m.getListener();
			if (l != null) {
				notifyResult(RESULT_RETRIES_ZERO, "", l, m.getId(), null);
			}
			return false;
		}
	}

	private void sendTask(QueuedMessage m) {
		if (m == null) {
			return;
		}
		m.markAttempt();
		m.markSent();
		if (admit(m)) {
			try {
				if (connection == null) {
					connection = CTIMClient.getInstance().getConnection();
				}
				// Only this retry path passes the packet through the subclass's wrapPacket; first
				// sends go out unwrapped.
				connection.sendPacket(wrapPacket(m.getPacket()));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
	}

	private boolean hasExpiredHead() {
		QueuedMessage head = waitingQueue.peek();
		// With 60000 ms, a message enqueued at time t is not expired at t+59999 and is expired at
		// t+60000.
		return head == null ? false : System.currentTimeMillis()
				- head.getEnqueueTime() >= 60000;
	}

	/**
	 * Matches on the queued id, which is the body's client id. It reports success with a null
	 * result. The iterator tolerates the removal inside the loop.
	 */
	public void removeFromWaitingQueue(String matcher) {
		for (QueuedMessage m : waitingQueue) {
			if (m.getId().equals(matcher)) {
				waitingQueue.remove(m);
				SendMessageListener l = m.getListener();
				if (l != null) {
					notifyResult(RESULT_OK, null, l, matcher, null);
				}
			}
		}
	}
	
	/**
	 * Same as above, but forwards the given result to onSuccess.
	 */
	public void removeFromWaitingQueue(String matcher, String result) {
		for (QueuedMessage m : waitingQueue) {
			if (m.getId().equals(matcher)) {
				waitingQueue.remove(m);
				SendMessageListener l = m.getListener();
				if (l != null) {
					notifyResult(RESULT_OK, null, l, matcher, result);
				}
			}
		}
	}
	
	/**
	 * Rebuilds each stored body as a Message on a background thread, with the resend flag set.
	 * Chat bodies get their receivers cleared; other chat types are skipped. The whole batch goes
	 * to the ready queue, so sendTask admits and sends each one.
	 */
	public void resendHistorySendingStateMessage(final Map<BaseNewBody,SendMessageListener> history) {
		Runnable reSendRunnable = new Runnable() {
			@Override
			public void run() {
				Set<Entry<BaseNewBody, SendMessageListener>> set = history.entrySet();
				List<QueuedMessage> list = new ArrayList<QueuedMessage>();
				Iterator<Entry<BaseNewBody, SendMessageListener>> iter = set.iterator();
				while(iter.hasNext()){
					Entry<BaseNewBody, SendMessageListener> nextEntry = iter.next();
					BaseNewBody nextMsgBody = nextEntry.getKey();
					SendMessageListener nextListener = nextEntry.getValue();
					Message m = new Message();
					switch (nextMsgBody.getChatType()) {
					case chat:
						NewBody body = (NewBody)nextMsgBody;
						body.setReceivers("");
						body.setResendmsg();
						m.setBody(JsonUtil.parseBeanToJson(body));
						String to =  body.getToJid()
								+ "@"
								+ setting.xmppServiceName();
						m.setTo(to);
						String from = LoginSession.getInstance().getLoginUser() + "@"
								+ setting.xmppServiceName();
						m.setFrom(from);
						m.setType(Type.chat);
						
						QueuedMessage q1 = new QueuedMessage("" + body.getClientid(),
								m, nextListener);
						list.add(q1);
						break;
					case groupchat:
						m = new Message();
						m.setFrom(CTIMClient.getInstance()
								.getCurrentUser() + "@" + setting.xmppServiceName());
						// Group messages are always addressed to the "openfire" account on the
						// service domain.
						m.setTo("openfire@" + setting.xmppServiceName());
						m.setType(Type.groupchat);
						NewBodyGroup groupBody = (NewBodyGroup) nextMsgBody;
						groupBody.setResendmsg();
						m.setBody(JsonUtil.parseBeanToJson(groupBody));
						QueuedMessage q2 = new QueuedMessage("" + groupBody.getClientid(),
								m, nextListener);
						list.add(q2);
						break;		
					default:
						break;
					}
				}
				enqueueReady(list);
			}
		};
		ThreadUtils.runOnSubThread(reSendRunnable);
	}

	/**
	 * The readyQueue monitor is held while draining, so producers calling notify block until the
	 * drain ends. An interrupt is printed and the loop continues.
	 */
	public void run() {

		while (true) {
			synchronized (readyQueue) {
				try {
					while (readyQueue.isEmpty()) {
						readyQueue.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (!readyQueue.isEmpty()) {
					sendTask(readyQueue.poll());
				}
			}
		}

	}

	public void sendGroupMessage(BaseNewBody body,
			SendMessageListener listener) {
		Message m = null;
		m = new Message();
		NewBodyGroup groupBody = (NewBodyGroup) body;
		m.setFrom(CTIMClient.getInstance()
				.getCurrentUser().toLowerCase() + "@" + setting.xmppServiceName());
		m.setTo("openfire@" + setting.xmppServiceName());
		m.setType(groupBody.getChatType());
		m.setBody(JsonUtil.parseBeanToJson(groupBody));
		Log.d("xml", m.toXML());
		QueuedMessage q = new QueuedMessage(groupBody.getClientid(), m,
				listener);
		// The result of admit is ignored. The packet is sent either way, but only an admitted
		// message is resent if no acknowledgement arrives within 60 seconds.
		admit(q);
		try {
			if(connection==null){
				connection = CTIMClient.getInstance().getConnection();
			}
			connection.sendPacket(m);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void sendMessage(BaseNewBody body, SendMessageListener listener) {
		Message m = new Message();
		NewBody msg = (NewBody) body;
		m.setBody(JsonUtil.parseBeanToJson(msg));
		String to = msg.getToJid()+ "@"
				+ setting.xmppServiceName();
		m.setTo(to);
		m.setFrom(CTIMClient.getInstance().getCurrentUser().toLowerCase()
				+ "@" + setting.xmppServiceName());
		m.setType(msg.getChatType());
		Log.d("xml", m.toXML());
		QueuedMessage q = new QueuedMessage(msg.getClientid(), m, listener);
		// As in sendGroupMessage, the message is sent whether or not admit accepted it.
		admit(q);
		try {
			if(connection==null){
				connection = CTIMClient.getInstance().getConnection();
			}
			connection.sendPacket(m);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only from sendTask, on the resend path.
	 */
	protected abstract Packet wrapPacket(Packet p);

}
