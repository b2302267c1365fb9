/*
 * Keeps a sent message with its id and listener while a server receipt is awaited. It counts
 * resends and records the latest send time, so a caller can judge timeouts.
 */
package com.dralero.ctimsdkshort.chat;

import com.dralero.ctimsdkshort.listener.SendMessageListener;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 类名称：QueuedMessage.java<br>
 * 功能说明：等待服务器回执的消息。retries从-MAX_RESENDS开始，每次重发加一；
 * 不大于0时仍可进入等待队列，大于0表示重发次数已用完 <br>
 */
class QueuedMessage {

	private static final int MAX_RESENDS = 3;

	private final String id;
	private final Message packet;
	private final SendMessageListener listener;
	/**
	 * Starts at -3. Three markAttempt calls bring it to 0, which may still queue; a fourth call
	 * makes it 1, meaning the resends are used up.
	 */
	private int retries = -MAX_RESENDS;
	/**
	 * Set at construction and reset by markSent, so waiting is measured from the latest send.
	 */
	private long enqueueTime = System.currentTimeMillis();

	QueuedMessage(String id, Message packet, SendMessageListener listener) {
		this.id = id;
		this.packet = packet;
		this.listener = listener;
	}

	String getId() {
		return id;
	}

	Packet getPacket() {
		return packet;
	}

	SendMessageListener getListener() {
		return listener;
	}

	int getRetries() {
		return retries;
	}

	long getEnqueueTime() {
		return enqueueTime;
	}

	/** 记一次重发 */
	void markAttempt() {
		retries++;
	}

	/** 重新开始计算等待时间 */
	void markSent() {
		enqueueTime = System.currentTimeMillis();
	}
}
