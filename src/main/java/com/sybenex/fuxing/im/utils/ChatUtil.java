/*
 * Starts the chat screens from any Context: each method packs string extras into an Intent for
 * ChatActivity (one-to-one chats) or RoomChatActivity (group rooms) and calls startActivity at
 * once. The overloads differ only in which extras they set, so the receiving activity must cope
 * with a missing "message", "messageType" or "IM_ISONLINE_ORG" key. The last helper turns a
 * NewBody into JSON with Gson.
 */
package com.sybenex.fuxing.im.utils;

import android.content.Context;
import android.content.Intent;

import com.dralero.ctimsdkshort.bean.NewBody;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.google.gson.Gson;
import com.sybenex.fuxing.im.activity.ChatActivity;
import com.sybenex.fuxing.im.activity.RoomChatActivity;

public class ChatUtil {
    /**
     * Opens a one-to-one chat with no message attached. "tobqq" is always the four-letter text
     * "null", not a null reference, and true is returned on every path that does not throw.
     */
    public static boolean createChatActivity(Context context, String jid, String name){
        Intent intent = new Intent();

        intent.putExtra("tojid", jid);
        intent.putExtra("toname", name);
        try {
            intent.putExtra("tobqq", "null");
        }catch (Exception e){
            intent.putExtra("tobqq", "null");
        }

        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
        return true;
    }

    /**
     * Same target and extras as the three-argument form, but the caller chooses "tobqq" and
     * nothing is returned.
     */
    public static void createChatActivity(Context context, String jid, String name, String bqq){
        Intent intent = new Intent();
        intent.putExtra("tojid", jid);
        intent.putExtra("toname", name);
        intent.putExtra("tobqq", bqq);
        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
    }

    public static boolean createChatActivity(String message, Context context, String jid, String name){
        Intent intent = new Intent();

        intent.putExtra("tojid", jid);
        intent.putExtra("toname", name);
        intent.putExtra("message", message);
        // The attached text is always sent as an outgoing word message here, while the room
        // overloads let the caller pick the type.
        intent.putExtra("messageType", MessageTypes.TYPE_WORD_OUT);
        try {
            intent.putExtra("tobqq", "null");
        }catch (Exception e){
            intent.putExtra("tobqq", "null");
        }

        intent.setClass(context, ChatActivity.class);
        context.startActivity(intent);
        return true;

    }

    /**
     * 创建群聊聊天窗口
     * @param message 消息
     * @param context
     * @param subject 姓名
     * @param mucRoomJid 聊天室ID
     * @param roomID 聊天室房间号
     */
    public static void createRoomChatActivity(String message, Context context, String subject, String mucRoomJid, String roomID){
        // Fixes the type to TYPE_WORD_OUT and passes every other value through unchanged.
        createRoomChatActivity(message, MessageTypes.TYPE_WORD_OUT, context, subject, mucRoomJid, roomID);
    }

    /**
     * 创建群聊聊天窗口
     * @param message 消息
     * @param messageType 消息类型
     * @param context
     * @param subject 姓名
     * @param mucRoomJid 聊天室ID
     * @param roomID 聊天室房间号
     */
    public static void createRoomChatActivity(String message, int messageType, Context context,String subject, String mucRoomJid, String roomID){
        // The Intent constructor sets the target class, so no setClass call follows. All five
        // extras are set even when a value is null.
        Intent intent = new Intent(context,RoomChatActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("messageType", messageType);
        intent.putExtra("subject", subject);
        intent.putExtra("roomID", roomID);
        intent.putExtra("mucRoomJid", mucRoomJid);
        context.startActivity(intent);
    }

    /**
     * 创建群聊聊天窗口，无消息内容
     * @param context
     * @param subject 姓名
     * @param mucRoomJid 聊天室ID
     * @param roomID 聊天室房间号
     */
    public static void createRoomChatActivity(Context context,String subject, String mucRoomJid, String roomID){
        Intent intent = new Intent(context,RoomChatActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("roomID", roomID);
        intent.putExtra("mucRoomJid", mucRoomJid);
        context.startActivity(intent);
    }

    /**
     * Same as the no-message room overload except for the boolean "IM_ISONLINE_ORG" set to true.
     * The other room overloads leave that key out.
     */
    public static void createRoomOnlineChatActivity(Context context,String subject, String mucRoomJid, String roomID){
        Intent intent = new Intent(context,RoomChatActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("roomID", roomID);
        intent.putExtra("mucRoomJid", mucRoomJid);
        intent.putExtra("IM_ISONLINE_ORG", true);
        context.startActivity(intent);
    }

    /**
     * A new default Gson is built on each call, so NewBody's fields are written by reflection and,
     * by Gson's default, null fields are left out.
     */
    public static String newBody2Json(NewBody newBody) {
        return new Gson().toJson(newBody);
    }
}
