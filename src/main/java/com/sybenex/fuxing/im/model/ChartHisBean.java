/*
 * Carries one conversation-list row: peer, type, last message time, text and sender, unread count
 * and pin flag. The setters for noticeType and msgType take boxed Integers and store 0 for null,
 * so callers can pass nullable values straight in. Ordering uses only noticeTime, so rows with
 * equal times compare equal whatever their other fields hold.
 */
package com.sybenex.fuxing.im.model;

/**
 * 会话列表的一行，按最后消息时间排序（升序，列表取反后最新在前）
 */
public class ChartHisBean implements Comparable<ChartHisBean> {
    private String id;
    //会话对象（单聊jid或群"roomID/jid"）
    private String from;
    //3单聊 4群聊
    private int noticeType;
    //最后消息时间 yyyy-MM-dd HH:mm:ss.SSS
    private String noticeTime;
    private String fname;
    private String subject;
    private String content;
    //最后发言人昵称
    private String lastNick;
    //未读数
    private int status;
    private int msgType;
    //置顶
    private boolean top;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        // Null maps to 0, which matches neither 3 nor 4.
        this.noticeType = noticeType == null ? 0 : noticeType;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastNick() {
        return lastNick;
    }

    public void setLastNick(String lastNick) {
        this.lastNick = lastNick;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        // Same null-to-0 rule as setNoticeType.
        this.msgType = msgType == null ? 0 : msgType;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * 时间字符串格式固定，按字符串比较即按时间先后；没有时间的排在最前
     */
    @Override
    public int compareTo(ChartHisBean other) {
        String mine = noticeTime == null ? "" : noticeTime;
        String theirs = other.noticeTime == null ? "" : other.noticeTime;
        // This works because every field is zero-padded. For two times that differ only in hour
        // "09" versus "10", the first differing character, '0' before '1', decides and matches the
        // earlier hour.
        return mine.compareTo(theirs);
    }
}
