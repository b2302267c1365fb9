/*
 * Numbers chat message kinds in pairs: the odd value is incoming and the next even value is its
 * outgoing partner. It also derives an incoming kind from tag markers in a message's text, and
 * maps each kind to its opposite direction.
 */
package com.dralero.ctimsdkshort.utils;

public class MessageTypes {
	public static final int TYPE_SYSTEM = 0;//系统消息（通知类消息)
	
	public static final int TYPE_WORD_IN = 1;//文字输入
	public static final int TYPE_WORD_OUT = 2;//文字输出
	public static final int TYPE_PIC_IN = 3;//图片输入
	public static final int TYPE_PIC_OUT = 4;//图片输出
	public static final int TYPE_VOC_IN = 5;//声音输入
	public static final int TYPE_VOC_OUT = 6;//声音输出
	public static final int TYPE_REDBAG_IN = 7;//红包输入
	public static final int TYPE_REDBAG_OUT = 8;//红包输出
	public static final int TYPE_FILE_IN = 9;//文件输入
	public static final int TYPE_FILE_OUT = 10;//文件输出

	public static final int TYPE_NOTICE_IN = 11;//通知输入
	public static final int TYPE_NOTICE_OUT = 12;//通知输出

	public static final int TYPE_URL_SHARE_IN = 13;//分享url输入
	public static final int TYPE_URL_SHARE_OUT = 14;//分享url输出

	/**
	 * Tags are tested in a fixed order and the first match wins, so content holding both
	 * "<file_YY>" and "<picture_YY>" counts as a file. Untagged text is a word message, and only
	 * incoming kinds or -1 are returned.
	 */
	public static int getMessageType(String content) {
		if (content == null) {
			return -1;
		}

		if (content.contains("<file_YY>")) {
			return MessageTypes.TYPE_FILE_IN;
		} else if (content.contains("<picture_YY>")) {
			return MessageTypes.TYPE_PIC_IN;
		} else if (content.contains("<voice_YY>")) {
			return MessageTypes.TYPE_VOC_IN;
		} else if (content.contains("<redbag_YY>")) {
			return MessageTypes.TYPE_REDBAG_IN;
		} else {
			return MessageTypes.TYPE_WORD_IN;
		}
	}

	public static int getReverseMessageType(int msgType) {
		if (MessageTypes.isOutput(msgType)) {
			// Flips direction within a pair, e.g. 4 gives 3 and 3 gives 4.
			return msgType - 1;
		} else {
			return msgType + 1;
		}
	}

	public static boolean isOutput(int msgType) {
		// Even values other than 0 count as outgoing.
		return msgType != MessageTypes.TYPE_SYSTEM && msgType % 2 == 0;
	}
}
