/*
 * Logs in to XMPP off the main thread: it connects and authenticates only where needed, then
 * reports to the callback on the main thread. On failure it drops the connection and passes the
 * XMPP error code to onFail, or -1 when there is none. On success it stores the user name and
 * password in LoginSession and sets up the chat manager's connection listener, once per
 * ChatManager instance, before calling onSuccess.
 */
package com.dralero.ctimsdkshort.xmpp;

import android.content.Context;

import com.dralero.ctimsdkshort.chat.ChatManager;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.managers.LoginSession;
import com.dralero.ctimsdkshort.utils.ThreadUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * XMPP登录：子线程连接并登录，成功后保存登录信息、注册连接监听，回调在主线程
 */
public class XmppLoginHelper {

	// 已注册连接监听的ChatManager，同一个ChatManager只注册一次
	private ChatManager listening;

	public void login(final XMPPConnection connection, final Context context, final String username,
			final String password, final String type, final CTIMCallBack callBack) {
		ThreadUtils.runOnSubThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each step is skipped when already done, so a retry on a connected but
					// unauthenticated connection only logs in.
					if (!connection.isConnected()) {
						connection.connect();
					}
					if (!connection.isAuthenticated()) {
						connection.login(username, password, type);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					// 登录失败时断开，下次登录重新建立流
					connection.disconnect();
					// Example: an XMPPException carrying an error with code 401 yields 401, while
					// an IOException or an XMPPException without an error yields -1.
					final int code = e instanceof XMPPException && ((XMPPException) e).getXMPPError() != null
							? ((XMPPException) e).getXMPPError().getCode() : -1;
					ThreadUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callBack.onFail(code, "登录失败：" + e.getMessage());
						}
					});
					return;
				}
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// Session data and listener setup happen before onSuccess, so the callback
						// already sees them in place.
						LoginSession.getInstance().setLoginUser(username);
						LoginSession.getInstance().setLoginPassword(password);
						ChatManager chatManager = CTIMClient.getInstance().chatManager();
						if (chatManager != listening) {
							chatManager.initConnectionListener();
							listening = chatManager;
						}
						callBack.onSuccess(username);
					}
				});
			}
		});
	}
}
