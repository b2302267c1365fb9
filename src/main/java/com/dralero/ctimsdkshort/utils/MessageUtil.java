/*
 * Converts received Smack XMPP messages into IMMessage records for one-to-one and group chats.
 * Each body is parsed from JSON into a bean, and its content tag picks the message type. Picture
 * or voice payloads are then written to local files, and their paths replace the raw data. Time
 * stamps come from the local clock at conversion.
 */
package com.dralero.ctimsdkshort.utils;

import com.dralero.ctimsdkshort.bean.BaseNewBody;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.NewBody;
import com.dralero.ctimsdkshort.bean.NewBodyGroup;
import com.dralero.ctimsdkshort.bean.Notice;

import java.io.File;
import java.util.Calendar;

import org.jivesoftware.smack.packet.Message;

public class MessageUtil {

	/**
	 * Picture content has the form "<picture_YY>url@name" and voice content
	 * "<voice_YY>data@duration"; both need an "@" or the index [1] throws. Content of any other
	 * type is left unchanged.
	 */
	private static void initNewBodyPath(IMMessage msg, BaseNewBody newBody) {
		if (msg.getMsgType() == MessageTypes.TYPE_PIC_IN || msg.getMsgType() == MessageTypes.TYPE_PIC_OUT) {
			String[] newBodyArray = newBody.getContent().replaceAll("<picture_YY>", "").split("@");
			String url = newBodyArray[0];
			String name = newBodyArray[1];
			if (null == name || name.contains("null")) {
				// A name holding "null" is replaced by the URL's hash code plus ".png", so the
				// same URL always maps to the same file name.
				name = Math.abs(newBodyArray[0].hashCode()) + ".png";
			}
			// Only the part after the last "/" is used, so "a/b/c.png" is stored as IMG_PATH plus
			// "c.png".
			String path = CommonUtils.IMG_PATH + name.substring(name.lastIndexOf("/") + 1, name.length());
			if (!new File(CommonUtils.IMG_PATH + name.substring(name.lastIndexOf("/") + 1, name.length())).exists()) {
				path = CommonUtils.GenerateImage(url, path);
			} else {
				path = CommonUtils.IMG_PATH + name.substring(name.lastIndexOf("/") + 1, name.length());
			}
			// The content becomes the file name, and callers copy it into the IMMessage.
			newBody.setContent(name);
			newBody.setPath(path);
			newBodyArray[0] = null;
		} else if (msg.getMsgType() == MessageTypes.TYPE_VOC_IN || msg.getMsgType() == MessageTypes.TYPE_VOC_OUT) {
			String[] bodyMsgs = newBody.getContent().replaceAll("<voice_YY>", "").split("@");
			String vocString = bodyMsgs[0];
			String time = bodyMsgs[1];
			// The time-based file name is new on each call, so voice data is written through
			// GenerateVoic, and the content becomes the duration text.
			String path = CommonUtils.VOICE_PATH + System.currentTimeMillis() + ".aac";
			if (!new File(path).exists()) {
				path = CommonUtils.GenerateVoic(vocString, path);
			}
			newBody.setContent(time);
			newBody.setPath(path);
		}
	}

	public static IMMessage message2IMMessage4chat(Message message, boolean isOut) {
		return trans(message, isOut);
	}

	public static IMMessage message2IMMessage4groupchat(Message message, boolean isOut) {
		return trans4Group(message, isOut);
	}

	private static IMMessage trans(Message message, boolean isOut) {
		IMMessage msg = new IMMessage();
		NewBody body = JsonUtil.parseJsonToBean(message.getBody(),NewBody.class);
		int type = MessageTypes.getMessageType(body.getContent());
		msg.setMsgType(isOut ? MessageTypes.getReverseMessageType(type) : type );
		String face = body.getContent();
		// Escaped quotes are restored before the paths are set up, so the stored content carries
		// real quote characters.
		if (face != null && face.contains("&quot;")) {
			face = body.getContent().replaceAll("&quot;", "\"");
			body.setContent(face);
		}
		initNewBodyPath(msg, body);
		String currentTime = DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss.SSS");
		// Keeps only the local part of the sender JID: "user@host/res" gives "user".
		String fromSubJid = message.getFrom().split("/")[0].split("@")[0];
		msg.setNoticeType(Notice.CHAT_MSG);
		msg.setFromSubJid(fromSubJid);

		msg.setContent(body.getContent());
		msg.setPath(body.getPath());
		msg.setFname(body.getFromName());

		msg.setStatus(0);
		msg.setTime(currentTime);
		msg.setServerid(message.getPacketID());

		return msg;
	}

	public static IMMessage trans4Group(Message message, boolean isOut) {
		IMMessage msg = new IMMessage();
		NewBodyGroup newBody = JsonUtil.parseJsonToBean(message.getBody(),NewBodyGroup.class);
		int type = MessageTypes.getMessageType(newBody.getContent());
		// Adding 1 maps each incoming kind to its outgoing partner; null content (-1) becomes 0.
		msg.setMsgType(isOut ? type + 1 : type);
		String body = newBody.getContent();
		if (body != null && body.contains("&quot;")) {
			body = newBody.getContent().replaceAll("&quot;", "\"");
			newBody.setContent(body);
		}
		initNewBodyPath(msg, newBody);
		String currentTime = DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss.SSS");
		// fromWho@domain/fromNick	roomId@conference.domain/fromNick
		String fromSubJid = message.getFrom();
		// fromName is cut at its first "/", and the subject stays null when fromName is absent.
		msg.setSubject(newBody.getFromName() == null ? null : newBody.getFromName().split("/")[0]);
		msg.setTime(currentTime);
		msg.setContent(newBody.getContent());
		// The JSON subject must contain at least one "/". Only its first two segments are kept, so
		// "a/b/c" gives "a/b".
		msg.setFromSubJid(newBody.getSubject().split("/")[0] + "/" + newBody.getSubject().split("/")[1]);
		msg.setNoticeType(Notice.GROUPCHAT_MSG);
		msg.setFname((fromSubJid.split("@")[0]) + "," + (newBody.getFromName() == null ? "空" : newBody.getFromName()));
		msg.setServerid(message.getPacketID());

		msg.setPath(newBody.getPath());
		msg.setContent(newBody.getContent());

		return msg;
	}

}
