package com.sybenex.fuxing.uploadapk;

import android.content.Context;

import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.utils.ZSLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 版本更新检查。没有配置更新服务器，所以没有待更新的版本：直接发事件13，启动页收到后继续跳转
 */
public class APPUpdateUtils {
    public static void checkUpdate(Context context) {
        ZSLog.i("checkUpdate,无待更新版本");
        EventBus.getDefault().post(new MsgEvent.Event(13));
    }
}
