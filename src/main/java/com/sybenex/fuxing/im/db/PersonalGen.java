/*
 * Standalone greenDAO generator that describes the app's tables and writes the matching entity and
 * DAO classes, such as im_friend_infoDao, as source. main builds a version-1 schema for this
 * package, adds three tables and generates into src/main/java relative to the working directory.
 * Errors are printed, not rethrown, so a failed run still exits normally.
 */
package com.sybenex.fuxing.im.db;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * greenDAO代码生成器，输出到java根地址，按自己项目修改
 */
public class PersonalGen {
    /**
     * Run as a plain Java program outside the app, from the module's root; the generated classes
     * are written into its src/main/java, in this package.
     */
    public static void main(String[] args) {
        //数据库schema版本
        Schema schema = new Schema(1, "com.sybenex.fuxing.im.db");
        addTables(schema);
        try {
            new DaoGenerator().generateAll(schema, "src/main/java");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定义数据表
     *
     * @param schema
     */
    private static void addTables(Schema schema) {
        //消息记录
        Entity mess = schema.addEntity("im_msg_his");
        // The message table declares an explicit long _id key. The friend table below uses
        // addIdProperty instead, which yields a property named id stored in the _id column, as its
        // DAO shows.
        mess.addLongProperty("_id").primaryKey().autoincrement();
        mess.addIntProperty("type");
        mess.addStringProperty("content");
        // Indexes sender, time and server id for lookups; any change to these properties takes
        // effect only after the generator is run again.
        mess.addStringProperty("msg_from").index();
        mess.addStringProperty("msg_to");
        mess.addStringProperty("fname");
        mess.addStringProperty("msg_time").index();
        mess.addIntProperty("msg_type");
        mess.addStringProperty("path");
        mess.addIntProperty("status");
        mess.addStringProperty("subject");
        mess.addLongProperty("serverid").index();


        //好友信息
        Entity friendInfoList = schema.addEntity("im_friend_info");
        friendInfoList.addIdProperty().primaryKey().autoincrement();
        // notNull makes the generated DAO bind these columns with bindString, so every friend row
        // must have all five strings set.
        friendInfoList.addStringProperty("username").notNull();
        friendInfoList.addStringProperty("name").notNull();
        friendInfoList.addStringProperty("phone").notNull();
        friendInfoList.addStringProperty("firstLetters").notNull();
        friendInfoList.addStringProperty("fullLetters").notNull();

        //会话列表
        Entity recentList = schema.addEntity("im_recent");
        recentList.addLongProperty("_id").primaryKey().autoincrement();
        recentList.addIntProperty("type");
        recentList.addIntProperty("msg_type");
        recentList.addIntProperty("status");
        recentList.addStringProperty("lastChatContent");
        recentList.addStringProperty("lastNick");
        recentList.addStringProperty("fromName");
        recentList.addStringProperty("msgFrom");
        recentList.addStringProperty("msgTime");

    }
}
