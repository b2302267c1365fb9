/*
 * Holds one XMPP connection per process, built from the SDK settings. getConnection lazily creates
 * an unconnected connection whose configuration re-reads host, port and service name from
 * CTIMSetting on every query, so setting changes take effect on the next connect. disconnect turns
 * off automatic reconnection before closing and drops the connection, and resetConnection chains
 * the two to hand back a fresh one. All three are synchronized on the instance, so creation and
 * teardown cannot interleave.
 */
package com.dralero.ctimsdkshort.xmpp;

import android.content.Context;

import com.dralero.ctimsdkshort.managers.CTIMModuleManager;
import com.dralero.ctimsdkshort.managers.CTIMSetting;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPP连接管理（单例），按设置中的主机、端口、域名连接；断线由Smack自动重连
 */
public class XmppConnectionManager {

	/**
	 * Created on the first getInstance call; the Context passed on later calls is ignored.
	 */
	private static XmppConnectionManager instance;
	private final CTIMSetting setting;
	private XMPPConnection connection;
	/**
	 * Kept so disconnect can switch off reconnection on the same configuration object the
	 * connection was built with.
	 */
	private ConnectionConfiguration config;

	private XmppConnectionManager(Context context) {
		setting = CTIMModuleManager.getInstance(context).getSetting();
	}

	public static synchronized XmppConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new XmppConnectionManager(context);
		}
		return instance;
	}

	/** 当前连接，没有时新建一个（未连接） */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			// 文件、图片、语音都走消息体和HTTP，不需要Smack的本地SOCKS5代理
			SmackConfiguration.setLocalSocks5ProxyEnabled(false);
			// 主机、端口、域名在每次连接时从设置读取，设置改动后（重）连接即生效
			config = new ConnectionConfiguration(setting.xmppHost(),
					setting.xmppPort(), setting.xmppServiceName()) {
				@Override
				public String getHost() {
					return setting.xmppHost();
				}

				@Override
				public int getPort() {
					return setting.xmppPort();
				}

				@Override
				public String getServiceName() {
					return setting.xmppServiceName();
				}
			};
			config.setReconnectionAllowed(true);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	/** 断开并丢弃当前连接，并停止Smack对它的自动重连 */
	public synchronized void disconnect() {
		if (connection != null) {
			// Reconnection is disabled before disconnecting, so Smack does not try to revive the
			// connection being thrown away.
			config.setReconnectionAllowed(false);
			connection.disconnect();
			// Cleared so the next getConnection builds a new configuration, which turns
			// reconnection back on.
			connection = null;
		}
	}

	/** 丢弃旧连接，返回一个新的未连接的连接 */
	public synchronized XMPPConnection resetConnection() {
		disconnect();
		return getConnection();
	}
}
