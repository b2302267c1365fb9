/*
 * Lazily created singleton that forwards the current user and nick from CTIMClient, compares user
 * names, and starts a reconnect off the calling thread.
 */
package com.sybenex.fuxing.manager;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.ThreadUtils;

/**
 * 当前IM用户与重连
 */
public class ZSIMManager {
    private static ZSIMManager instance;

    public static synchronized ZSIMManager getInstance() {
        if (instance == null) {
            instance = new ZSIMManager();
        }
        return instance;
    }

    public String getCurrentUser() {
        return CTIMClient.getInstance().getCurrentUser();
    }

    public String getCurrentNick() {
        return CTIMClient.getInstance().getCurrentNick();
    }

    /**
     * 是否是当前登录用户，username可带"@服务名"
     */
    public boolean isMe(String username) {
        String me = getCurrentUser();
        // Only the part before the first @ is compared, ignoring case: user1@svc matches USER1,
        // and a null on either side gives false.
        return username != null && me != null && username.split("@")[0].equalsIgnoreCase(me.split("@")[0]);
    }

    /**
     * 连接和登录会阻塞，放到子线程
     */
    public void reConnect() {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                CTIMClient.getInstance().chatManager().reConnect();
            }
        });
    }
}
