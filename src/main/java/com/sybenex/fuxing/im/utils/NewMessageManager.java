/*
 * Stores and reads chat data for the IM screens through greenDAO, fetching the DAOs from the
 * application's personal DaoSession on every call instead of keeping them. It handles three
 * tables: message history (im_msg_his), one row per conversation in im_recent whose status field
 * works as an unread counter, and friend info. History and recent rows both belong to a
 * conversation through the MSG_FROM column. Saving a message therefore pairs saveIMMessage or
 * replaceIMMessage with one of the recent-row methods, and clearing a chat pairs history deletion
 * with a recent-row change. The converter methods translate between the SDK's IMMessage and the
 * stored entities.
 */
package com.sybenex.fuxing.im.utils;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.im.db.DaoSession;
import com.sybenex.fuxing.im.db.im_friend_info;
import com.sybenex.fuxing.im.db.im_friend_infoDao;
import com.sybenex.fuxing.im.db.im_msg_his;
import com.sybenex.fuxing.im.db.im_msg_hisDao;
import com.sybenex.fuxing.im.db.im_recent;
import com.sybenex.fuxing.im.db.im_recentDao;
import com.sybenex.fuxing.im.model.ChartHisBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class NewMessageManager {
    /**
     * Filled lazily by getInstance; being public and non-final, it can also be read or replaced
     * from outside.
     */
    public static NewMessageManager messageManager;

    /**
     * @param id 主键
     */
    public void delChatHisWithId(long id){
        // Deletes one history row by primary key, and does nothing when StringUtil.empty reports
        // the id as empty.
        if (StringUtil.empty(id)) {
            return;
        }
        DaoSession personalDAOSession = FuxingApplication.getInstance().getPersonalDAOSession();
        im_msg_hisDao im_msg_hisDao = personalDAOSession.getIm_msg_hisDao();
        im_msg_hisDao.deleteByKey(id);
    }
    /**
     * Private, so instances come only from getInstance.
     */
    private NewMessageManager() {

    }

    /**
     * 获得聊天记录
     * @param fromSubJid 对话框id
     * @param offset 开始索引 : 0 -
     */
    public List<IMMessage> getMessageListByFrom(String fromSubJid, int offset) {
        // Returns up to 10 messages of one conversation, newest first, after skipping offset rows;
        // offset 20 yields the 21st to 30th newest. An empty id returns null, not an empty list.
        List<im_msg_his> list = null;
        if (StringUtil.empty(fromSubJid)) {
            return null;
        }
        DaoSession personalDAOSession = FuxingApplication.getInstance().getPersonalDAOSession();
        im_msg_hisDao im_msg_hisDao = personalDAOSession.getIm_msg_hisDao();
        list = im_msg_hisDao.queryBuilder().where(new WhereCondition.StringCondition("MSG_FROM=?", fromSubJid)).offset(offset).limit(10).orderDesc(com.sybenex.fuxing.im.db.im_msg_hisDao.Properties.Msg_time).build().list();
        ArrayList<IMMessage> imMessages = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            im_msg_his im_msg_his = list.get(i);
            imMessages.add(im_msg_his2IMMessage(im_msg_his));
        }

        return imMessages;
    }

    /**
     * 保存发送状态到数据库
     */
    public void saveResponse2DB(String id, String respose) {
        // Marks a sent message as delivered. It finds the row by local _id, sets status 1 and
        // stores the server's reply as serverid, so the reply must parse as a long or Long.valueOf
        // throws NumberFormatException.
        im_msg_hisDao im_msg_hisDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_msg_hisDao();
        im_msg_his msgHis = im_msg_hisDao.queryBuilder().where(new WhereCondition.StringCondition("_ID=?", String.valueOf(id))).unique();
        msgHis.setStatus(1);
        msgHis.setServerid(Long.valueOf(respose));
        im_msg_hisDao.update(msgHis);
    }

    /**
     * Marks the local row as failed with status -1; an id with no row is ignored.
     */
    public void saveResponse2DBErr(String id) {
        im_msg_hisDao im_msg_hisDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_msg_hisDao();
        im_msg_his msgHis = im_msg_hisDao.queryBuilder().where(new WhereCondition.StringCondition("_ID=?", String.valueOf(id))).unique();
        if (msgHis != null) {
            msgHis.setStatus(-1);
            im_msg_hisDao.update(msgHis);
        }
    }


    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static NewMessageManager getInstance() {
        if (messageManager == null) {
            messageManager = new NewMessageManager();
        }
        return messageManager;
    }

    /**
     * 添加消息到数据库
     *
     * @param message imMessage
     */
    public long saveIMMessage(IMMessage message) {
        // Inserts the converted message and then works out its row id by reading back every
        // history row.
        DaoSession personalDAOSession = FuxingApplication.getInstance().getPersonalDAOSession();
        im_msg_hisDao im_msg_hisDao = personalDAOSession.getIm_msg_hisDao();
        im_msg_hisDao.insert(imMessage2Im_msg_his(message));

        //查询出刚刚插入的数据
        QueryBuilder<im_msg_his> queryBuilder = im_msg_hisDao.queryBuilder();

        List<im_msg_his> list = queryBuilder.orderAsc(com.sybenex.fuxing.im.db.im_msg_hisDao.Properties._id).list();
        // The list is sorted by _id ascending, so the last element carries the highest _id in the
        // table.
        return list.get(list.size() - 1).get_id();
    }

    /**
     * Upserts the conversation row for the message's sender by scanning all recent rows. A
     * matching row gets its preview refreshed and its unread counter raised; a sender with no row
     * gets a new one from imMessage2Im_recent, which starts at 1.
     */
    public void saveRecent(IMMessage message) {
        DaoSession personalDAOSession = FuxingApplication.getInstance().getPersonalDAOSession();
        im_recentDao im_recentDao = personalDAOSession.getIm_recentDao();
        List<im_recent> im_recents = im_recentDao.queryBuilder().list();
        for (im_recent recent : im_recents) {
            if (recent.getMsgFrom() != null && recent.getMsgFrom().equals(message.getFromSubJid())) {
                // A counter of 2 becomes 3, but a null counter becomes 0, not 1.
                recent.setStatus(recent.getStatus() == null ? 0 : recent.getStatus() + 1);
                recent.setMsg_type(message.getMsgType());
                recent.setMsgTime(message.getTime());
                recent.setLastChatContent(message.getContent());
                setLastNick(message,recent);
                if (!recent.getFromName().equals(message.getFname())) {
                    recent.setFromName(message.getFname());
                }
                // For group chats the list shows the group subject, which overrides the sender
                // name set just above.
                if (message.getNoticeType() != null && message.getNoticeType() == Notice.GROUPCHAT_MSG && !recent.getFromName().equals(message.getSubject())) {
                    recent.setFromName(message.getSubject());
                }
                im_recentDao.update(recent);
                return;
            }
        }
        im_recentDao.insert(imMessage2Im_recent(message));
    }

    /**
     * Refreshes a conversation's preview without raising the unread counter, and inserts nothing
     * if no row matches the sender. With a null message and a non-null from, it instead blanks the
     * preview of the row keyed by from, the same way delMsgList does.
     */
    public void updateRecent(IMMessage message, String from) {

        if (message == null && from != null) {
            im_recentDao im_recentDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_recentDao();
            im_recent recent = im_recentDao.queryBuilder().where(new WhereCondition.StringCondition("MSG_FROM=?", from)).unique();
            if (recent != null) {
                recent.setLastChatContent("");
                recent.setLastNick("");
                recent.setMsg_type(MessageTypes.TYPE_WORD_IN);
                im_recentDao.update(recent);
            }
            return;
        }
        DaoSession personalDAOSession = FuxingApplication.getInstance().getPersonalDAOSession();
        im_recentDao im_recentDao = personalDAOSession.getIm_recentDao();
        List<im_recent> im_recents = im_recentDao.queryBuilder().list();
        for (im_recent recent : im_recents) {
            if (recent.getMsgFrom() != null && recent.getMsgFrom().equals(message.getFromSubJid())) {
                // Keeps the counter as it was, turning only null into 0.
                recent.setStatus(recent.getStatus() == null ? 0 : recent.getStatus());
                recent.setMsg_type(message.getMsgType());
                recent.setMsgTime(message.getTime());
                recent.setLastChatContent(message.getContent());
                setLastNick(message,recent);
                if (!recent.getFromName().equals(message.getFname())) {
                    recent.setFromName(message.getFname());
                }
                if (message.getNoticeType() != null && message.getNoticeType() == Notice.GROUPCHAT_MSG && !recent.getFromName().equals(message.getSubject())) {
                    recent.setFromName(message.getSubject());
                }
                im_recentDao.update(recent);
                return;
            }
        }
    }

    /**
     * Stores the nickname shown beside the preview: it takes the last comma-separated part of
     * fname, then the last slash-separated piece of that. For "a/x,b/y" the parts are "a/x" and
     * "b/y", and "y" is stored.
     */
    private void setLastNick(IMMessage message,im_recent im_recent){
        String fnames = message.getFname() ;
        String[] names = fnames.split(",");
        String[] nameParts = names[names.length - 1].split("/");
        im_recent.setLastNick(nameParts[nameParts.length - 1]);
    }
    /**
     * 确定已读状态进行存储数据库
     *
     * @param message
     */
    public void saveRecentWithReadStatus(IMMessage message) {

        // Works like saveRecent, but leaves the unread counter unchanged and does not rename an
        // existing row. A new row is built inline and gets 0 when its status starts out null.
        List<im_recent> im_recents = FuxingApplication.getInstance().getPersonalDAOSession().getIm_recentDao().queryBuilder().list();
        for (im_recent recent : im_recents) {
            if (recent.getMsgFrom() != null && recent.getMsgFrom().equals(message.getFromSubJid())) {
                recent.setStatus(recent.getStatus() == null ? 0 : recent.getStatus());
                recent.setMsg_type(message.getMsgType());
                recent.setLastChatContent(message.getContent());
                setLastNick(message,recent);
                recent.setMsgTime(message.getTime());
                FuxingApplication.getInstance().getPersonalDAOSession().getIm_recentDao().update(recent);
                return;
            }
        }
        im_recent im_recent = new im_recent();
        im_recent.setFromName(message.getFname());
        im_recent.setMsgFrom(message.getFromSubJid());
        im_recent.setMsg_type(message.getMsgType());
        im_recent.setLastChatContent(message.getContent());
        setLastNick(message,im_recent);
        if (message.getNoticeType() != null && message.getNoticeType() == Notice.GROUPCHAT_MSG) {
            im_recent.setFromName(message.getSubject());
        }
        im_recent.setType(message.getNoticeType());
        im_recent.setMsgTime(message.getTime());
        im_recent.setStatus(im_recent.getStatus() == null ? 0 : im_recent.getStatus());
        FuxingApplication.getInstance().getPersonalDAOSession().getIm_recentDao().insert(im_recent);
    }

    /**
     * 根据用户ID修改消息状态
     */
    public void updateRecentStatus(String fromSubJid, int statue) {

        // Sets the unread counter of one conversation to the given value. Errors are printed and
        // swallowed, including greenDAO's unique() finding more than one row.
        try {
            im_recentDao im_recentDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_recentDao();
            im_recent recent = im_recentDao.queryBuilder().where(new WhereCondition.StringCondition("MSG_FROM=?", String.valueOf(fromSubJid))).unique();
            if (recent != null) {
                recent.setStatus(statue);
                im_recentDao.update(recent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取所有未读消息数
     */
    public int getAllRecentStatus() {
        // Sums the counters of all recent rows to give the total unread count, treating null as 0.
        // A missing session or any exception yields 0.
        int status = 0;
        try {
            DaoSession personalDAOSession = FuxingApplication.getInstance().getPersonalDAOSession();
            if (personalDAOSession == null) {
                return status;
            }

            im_recentDao im_recentDao = personalDAOSession.getIm_recentDao();
            List<im_recent> im_recents = im_recentDao.queryBuilder().list();
            for (im_recent recent : im_recents) {
                status += recent.getStatus() == null ? 0 : recent.getStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return status;
    }

    /**
     * 根据fromId修改会话中的名字
     */
    public void updateConversationName(String msgFrom, String groupName) {
        // Renames the conversation in the recent list only; message rows keep their subject, which
        // updateGroupName changes.
        im_recentDao im_recentDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_recentDao();
        im_recent recent = im_recentDao.queryBuilder().where(new WhereCondition.StringCondition("MSG_FROM=?", String.valueOf(msgFrom))).unique();
        if (recent != null) {
            recent.setFromName(groupName);
            im_recentDao.update(recent);

        }
    }

    /**
     * Builds a recent row for a conversation's first message. Unlike saveRecentWithReadStatus, it
     * starts the unread counter at 1.
     */
    public im_recent imMessage2Im_recent(IMMessage message) {
        im_recent im_recent = new im_recent();
        im_recent.setFromName(message.getFname());
        im_recent.setMsgFrom(message.getFromSubJid());
        im_recent.setMsg_type(message.getMsgType());
        im_recent.setLastChatContent(message.getContent());
        setLastNick(message,im_recent);
        if (message.getNoticeType() != null && message.getNoticeType() == Notice.GROUPCHAT_MSG) {
            im_recent.setFromName(message.getSubject());
        }
        im_recent.setType(message.getNoticeType());
        im_recent.setMsgTime(message.getTime());
        im_recent.setStatus(1);
        return im_recent;
    }


    /**
     * 使用sql替换，按serverid覆盖已有记录
     *
     * @param message
     */
    public long replaceIMMessage(IMMessage message) {
        // Inserts or overwrites the history row with this server id and returns its local _id. The
        // first argument feeds the subquery that looks up an existing _id by serverid. When there
        // is none, it yields NULL and SQLite assigns a fresh rowid; otherwise REPLACE deletes the
        // old row and writes the new one under the same _id. msg_to is stored as a space, status
        // as "1", and a null subject as a space.
        Object[] bindArgs = {
                message.getServerid(),
                message.getNoticeType() + "",
                message.getContent(),
                message.getFromSubJid(),
                message.getFname(),
                " ",
                message.getTime(),
                message.getMsgType() + "",
                message.getPath(),
                "1",
                message.getSubject() == null ? " " : message.getSubject(),
                message.getServerid()};

        FuxingApplication.getInstance().getPersonalDAOSession().getDatabase().execSQL("replace into im_msg_his(_id,type,content,msg_from,fname,msg_to,msg_time,msg_type,path,status,subject,serverid) values ((select _id from im_msg_his where serverid=?),?,?,?,?,?,?,?,?,?,?,?)",
                bindArgs);
        // Reads the row back by serverid to get its _id; unique() expects at most one row per
        // serverid.
        im_msg_his im_msg_his = FuxingApplication.getInstance().getPersonalDAOSession().getIm_msg_hisDao().queryBuilder().where(new WhereCondition.StringCondition("SERVERID=?", String.valueOf(message.getServerid()))).build().unique();
        return im_msg_his.get_id();
    }

    /**
     * Sets the subject on every history row of a group conversation. The match uses msg_from built
     * as from + "/" + myNo, so from "g1" with myNo "100" matches "g1/100".
     */
    public void updateGroupName(String from, String subject, String myNo) {
        String sql = "update im_msg_his set subject=? WHERE msg_from =?";
        FuxingApplication.getInstance().getPersonalDAOSession().getDatabase().execSQL(sql, new Object[]{String.valueOf(subject), from + "/" + myNo});
    }

    /**
     * 获得聊天记录
     *
     * @param fromSubJid 对话框id
     * @param page       当前页
     * @param pageSize   每页显示数
     */
    public List<IMMessage> getMessageListByFrom(String fromSubJid, int page, int pageSize) {
        // Page-based variant with pages counted from 1: page 3 with pageSize 20 skips 40 rows and
        // returns the 41st to 60th newest. Only null returns null here; an empty id just matches
        // nothing.
        List<im_msg_his> list = null;
        if (fromSubJid == null) {
            return null;
        }
        im_msg_hisDao im_msg_hisDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_msg_hisDao();
        list = im_msg_hisDao.queryBuilder()
                .where(new WhereCondition.StringCondition("MSG_FROM=?", fromSubJid))
                .offset((page - 1) * pageSize)
                .limit(pageSize)
                .orderDesc(com.sybenex.fuxing.im.db.im_msg_hisDao.Properties.Msg_time)
                .build()
                .list();

        List<IMMessage> imMessages = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            im_msg_his im_msg_his = list.get(i);
            imMessages.add(im_msg_his2IMMessage(im_msg_his));
        }

        return imMessages;
    }

    /**
     * Deletes all history of a conversation and then its recent row, removing it from the list.
     */
    public void delChatAll(String fromSubJid) {
        if (StringUtil.empty(fromSubJid)) {
            return;
        }
        im_msg_hisDao im_msg_hisDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_msg_hisDao();
        im_msg_hisDao.queryBuilder().where(new WhereCondition.StringCondition("MSG_FROM=?", fromSubJid)).buildDelete().executeDeleteWithoutDetachingEntities();
        deleteConversation(fromSubJid);
    }

    /**
     * Removes only the recent row and leaves history alone; String.valueOf turns a null id into
     * the text "null".
     */
    public void deleteConversation(String fromSubJid) {
        FuxingApplication.getInstance().getPersonalDAOSession().getIm_recentDao().queryBuilder()
                .where(new WhereCondition.StringCondition("MSG_FROM=?", String.valueOf(fromSubJid)))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes all history of a conversation but keeps its recent row. It blanks the preview and
     * nickname and resets msg_type to MessageTypes.TYPE_WORD_IN.
     */
    public void delMsgList(String fromSubJid) {
        if (StringUtil.empty(fromSubJid)) {
            return;
        }
        im_msg_hisDao im_msg_hisDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_msg_hisDao();
        im_msg_hisDao.queryBuilder().where(new WhereCondition.StringCondition("MSG_FROM=?", fromSubJid)).buildDelete().executeDeleteWithoutDetachingEntities();

        im_recentDao im_recentDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_recentDao();
        im_recent recent = im_recentDao.queryBuilder().where(new WhereCondition.StringCondition("MSG_FROM=?", fromSubJid)).unique();
        if (recent != null) {
            recent.setLastChatContent("");
            recent.setLastNick("");
            recent.setMsg_type(MessageTypes.TYPE_WORD_IN);
            im_recentDao.update(recent);
        }
    }

    /**
     * Upserts a friend by username and returns greenDAO's row id. When matches exist, only the
     * first is updated, written back through insertOrReplace under its existing key.
     */
    public long save2Im_friend_info(FriendBean friendBean) {
        im_friend_infoDao im_friend_infoDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_friend_infoDao();
        List<im_friend_info> list = im_friend_infoDao.queryBuilder()
                .where(new WhereCondition.PropertyCondition(com.sybenex.fuxing.im.db.im_friend_infoDao.Properties.Username, "=?", String.valueOf(friendBean.getUsername()))).list();
        if (list != null && list.size() != 0) {
            im_friend_info im_friend_info = list.get(0);
            im_friend_info.setFirstLetters(friendBean.getFirstLetters());
            im_friend_info.setFullLetters(friendBean.getFullLetters());
            im_friend_info.setName(friendBean.getName());
            im_friend_info.setPhone(friendBean.getPhone());
            im_friend_info.setUsername(friendBean.getUsername());
            return im_friend_infoDao.insertOrReplace(im_friend_info);
        }
        im_friend_info im_friend_info = new im_friend_info();
        im_friend_info.setFirstLetters(friendBean.getFirstLetters());
        im_friend_info.setFullLetters(friendBean.getFullLetters());
        im_friend_info.setName(friendBean.getName());
        im_friend_info.setPhone(friendBean.getPhone());
        im_friend_info.setUsername(friendBean.getUsername());
        return im_friend_infoDao.insert(im_friend_info);
    }


    /**
     * 查看所有好友的
     */
    public List<FriendBean> queryFriends() {
        // Returns every stored friend as a FriendBean. A missing session gives an empty list, and
        // an exception gives whatever was collected before it.
        List<FriendBean> beans = new ArrayList<>();
        try {
            DaoSession personalDAOSession = FuxingApplication.getInstance().getPersonalDAOSession();
            if (personalDAOSession == null) {
                return beans;
            }
            im_friend_infoDao im_friend_infoDao = personalDAOSession.getIm_friend_infoDao();
            List<im_friend_info> list = im_friend_infoDao.queryBuilder().list();
            for (int i = 0; i < list.size(); i++) {
                im_friend_info im_friend_info = list.get(i);
                FriendBean friendBean = new FriendBean();
                friendBean.setFirstLetters(im_friend_info.getFirstLetters());
                friendBean.setFullLetters(im_friend_info.getFullLetters());
                friendBean.setName(im_friend_info.getName());
                friendBean.setPhone(im_friend_info.getPhone());
                friendBean.setUsername(im_friend_info.getUsername());
                beans.add(friendBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * Removes every row with that username in one transaction.
     */
    public void deleteFriend(String username) {
        im_friend_infoDao im_friend_infoDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_friend_infoDao();
        List<im_friend_info> im_friend_infos = im_friend_infoDao.queryBuilder().where(new WhereCondition.PropertyCondition(com.sybenex.fuxing.im.db.im_friend_infoDao.Properties.Username, "=?", String.valueOf(username))).list();
        if (im_friend_infos != null) {
            im_friend_infoDao.deleteInTx(im_friend_infos);
        }
    }

    public void deleteAllFriend() {
        im_friend_infoDao im_friend_infoDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_friend_infoDao();
        im_friend_infoDao.queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Copies an IMMessage into a history entity. An id of 0 leaves _id unset, so the database
     * assigns one on insert.
     */
    public im_msg_his imMessage2Im_msg_his(IMMessage imMessage) {
        im_msg_his im_msg_his = new im_msg_his();
        if (imMessage.getId() != 0) {
            im_msg_his.set_id(imMessage.getId());
        }
        im_msg_his.setContent(imMessage.getContent());
        im_msg_his.setFname(imMessage.getFname());
        im_msg_his.setMsg_from(imMessage.getFromSubJid());
        im_msg_his.setMsg_type(imMessage.getMsgType());
        im_msg_his.setType(imMessage.getNoticeType());
        im_msg_his.setPath(imMessage.getPath());
        Long serverId = 0L;
        try {
            serverId = Long.valueOf(imMessage.getServerid());
        } catch (Exception e) {
            // 非数字的serverid按0保存
        }
        im_msg_his.setServerid(serverId);
        im_msg_his.setStatus(imMessage.getStatus());
        im_msg_his.setSubject(imMessage.getSubject());
        im_msg_his.setMsg_time(imMessage.getTime());
        return im_msg_his;
    }

    /**
     * Reverse of imMessage2Im_msg_his: serverid becomes a string through concatenation, and a null
     * status becomes 0.
     */
    public IMMessage im_msg_his2IMMessage(im_msg_his msg_his) {
        IMMessage message = new IMMessage();
        if (msg_his.get_id() != 0) {
            message.setId(msg_his.get_id());
        }
        message.setContent(msg_his.getContent());
        message.setNoticeType(msg_his.getType());
        message.setFname(msg_his.getFname());
        message.setFromSubJid(msg_his.getMsg_from());
        message.setMsgType(msg_his.getMsg_type());
        message.setPath(msg_his.getPath());
        message.setServerid(msg_his.getServerid() + "");
        message.setStatus(msg_his.getStatus() == null ? 0 : msg_his.getStatus());
        message.setSubject(msg_his.getSubject());
        message.setTime(msg_his.getMsg_time());
        return message;
    }


    /**
     * Maps each recent row to a ChartHisBean for the conversation list, in query order. Both fname
     * and subject are filled from fromName. A missing session or any exception gives an empty
     * list.
     */
    public List<ChartHisBean> getRecentContacts() {
        try {
            List<ChartHisBean> listData = new ArrayList<>();
            DaoSession personalDAOSession = FuxingApplication.getInstance().getPersonalDAOSession();
            if (personalDAOSession == null) {
                return listData;
            }

            List<im_recent> list = personalDAOSession.getIm_recentDao().queryBuilder().list();
            for (im_recent im_recent : list) {
                ChartHisBean chartHisBean = new ChartHisBean();
                chartHisBean.setId(im_recent.get_id() + "");
                chartHisBean.setFrom(im_recent.getMsgFrom());
                chartHisBean.setNoticeType(im_recent.getType());
                chartHisBean.setNoticeTime(im_recent.getMsgTime());
                chartHisBean.setFname(im_recent.getFromName());
                chartHisBean.setSubject(im_recent.getFromName());
                chartHisBean.setContent(im_recent.getLastChatContent());
                chartHisBean.setLastNick(im_recent.getLastNick());
                chartHisBean.setStatus(im_recent.getStatus() == null ? 0 : im_recent.getStatus());
                chartHisBean.setMsgType(im_recent.getMsg_type());
                listData.add(chartHisBean);
            }

            return listData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Changes the name and letter fields of the first friend row with that username and leaves its
     * phone untouched.
     */
    public void updateNickName(String username, String name, String firstLetters, String fullLetters) {
        im_friend_infoDao im_friend_infoDao = FuxingApplication.getInstance().getPersonalDAOSession().getIm_friend_infoDao();
        List<im_friend_info> list = im_friend_infoDao.queryBuilder()
                .where(new WhereCondition.PropertyCondition(com.sybenex.fuxing.im.db.im_friend_infoDao.Properties.Username, "=?", String.valueOf(username)))
                .list();
        if (list != null && list.size() > 0) {
            im_friend_info im_friend_info = list.get(0);
            im_friend_info.setName(name);
            im_friend_info.setFirstLetters(firstLetters);
            im_friend_info.setFullLetters(fullLetters);
            im_friend_infoDao.update(im_friend_info);
        }
    }
}
