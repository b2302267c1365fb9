/*
 * Process-wide singleton that owns the SDK's shared state: the application context, a thread pool,
 * a main-thread Handler, the first CTIMSetting, the cached user configuration and lazily created
 * chat, contact, group and push managers. init must run before anything else, since nearly every
 * method reads the context it stores. Login runs in two stages: the three-argument login posts
 * account credentials to an HTTP endpoint, stores the returned UserConfig, registers keyCode and
 * keyName as OkGo common parameters, then calls the four-argument login, which hands the cached
 * connection to XmppLoginHelper. logout calls a logout endpoint and, only on success, tears down
 * the connection and managers and clears stored credentials.
 */
package com.dralero.ctimsdkshort.managers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dralero.ctimsdkshort.xmpp.XmppConnectionManager;
import com.dralero.ctimsdkshort.xmpp.XmppLoginHelper;
import com.dralero.ctimsdkshort.bean.BaseBean;
import com.dralero.ctimsdkshort.bean.UserConfig;
import com.dralero.ctimsdkshort.chat.ChatManager;
import com.dralero.ctimsdkshort.constants.Constant;
import com.dralero.ctimsdkshort.contact.ContactManager;
import com.dralero.ctimsdkshort.group.GroupManager;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.service.IMChatService;
import com.dralero.ctimsdkshort.utils.AppHttpRequest;
import com.dralero.ctimsdkshort.utils.JsonUtil;
import com.dralero.ctimsdkshort.utils.Md5;
import com.dralero.ctimsdkshort.utils.RequestCallBack;
import com.dralero.ctimsdkshort.utils.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.model.HttpParams;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.jivesoftware.smack.XMPPConnection;

/**
 * desc:SDK的服务，user login 等
 */
public class CTIMClient {
    /**
     * Guards the lazy creation of the instance in getInstance.
     */
    private static final Object instanceLock = new Object();
    private static CTIMClient instance;
    /**
     * Application context stored by init; methods that read preferences or build managers
     * dereference it, so calling them before init fails with a NullPointerException.
     */
    private Context context;
    /**
     * Set only by init; the four-argument login reports code 1 while it is false.
     */
    private boolean initialized = false;
    // 线程池
    private ThreadPoolExecutor threadPool;
    // UI Handler
    private Handler mainThreadHandler;
    // 设置
    private CTIMSetting setting;
    /**
     * In-memory UserConfig from the init endpoint; when null, getNewUserInfo reloads it from the
     * "eip_and_userinfo" preference, which is written without the plain password.
     */
    private UserConfig newUserInfo;
    /**
     * Fetched lazily from XmppConnectionManager and reset to null by logout, so the next
     * getConnection fetches it again.
     */
    private XMPPConnection connection;
    /**
     * These manager references are created on first access by their accessors and nulled on a
     * successful logout, so the next access rebuilds them.
     */
    private ChatManager chatManager;
    private ContactManager contactManager;
    private GroupManager groupManager;
    private CTIMPushManager pushManager;
    private CTIMModuleManager moduleManager;
    /**
     * Created on the first four-argument login and reused afterwards.
     */
    private XmppLoginHelper loginHelper;
    /**
     * Shared by login and logout; each clears it before adding its own parameters.
     */
    private HttpParams httpParams;
    private AppHttpRequest httpRequest;


    /**
     * Only reachable through getInstance; the fields stay empty until init runs.
     */
    private CTIMClient() {

    }

    /**
     * Relies on init having stored getApplicationContext(), which the cast to Application
     * requires. Timeouts are in milliseconds: 10 s connect, 15 s read, 30 s write.
     */
    private void initOkGo() {
        //必须调用初始化
        OkGo.init((Application) context);
        // Only the global configuration is inside the try; a failure in OkGo.init propagates to
        // the caller of init.
        try {
            //以下设置的所有参数是全局参数,同样的参数可以在请求的时候再设置一遍,那么对于该请求来讲,请求中的参数会覆盖全局参数
            OkGo.getInstance()
                    .debug("OkGo", Level.INFO, false)
                    .setConnectTimeout(10 * 1000)               //全局的连接超时时间
                    .setReadTimeOut(15 * 1000)                                  //全局的读取超时时间
                    .setWriteTimeOut(30 * 1000)                                 //全局的写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)                      //全局的缓存模式
                    .setCacheTime(-1)                                           //设置缓存时间，-1 永不过期
                    .setRetryCount(3)                                           //全局的连接重试次数
                    .setCookieStore(new MemoryCookieStore());         //cookie使用内存缓存（app退出后，cookie消失）
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initThreadPool() {
        // With 3 core threads, a queue of 10 and a maximum of 10: the first 3 tasks get core
        // threads, the next 10 wait in the queue, up to 7 more start extra threads, and a 21st
        // task arriving while all are busy is rejected with RejectedExecutionException. Extra
        // threads end after one idle day.
        threadPool = new ThreadPoolExecutor(3, 10, 1, TimeUnit.DAYS, new ArrayBlockingQueue<Runnable>(10));
    }

    /**
     * Creation is synchronized, so concurrent first calls still produce a single instance.
     */
    public static CTIMClient getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CTIMClient();
            }
        }
        return instance;
    }

    /**
     * 判断app是否在后台
     *
     * @param context
     * @return
     */
    public static boolean isBackground(Context context) {

        // Returns true only when this app's process has importance exactly IMPORTANCE_BACKGROUND;
        // every other importance, or no matching process, yields false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // Matches on the process name equal to the package name, so only the main process is
        // considered.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                /*
                BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                } else {
                    Log.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    public ChatManager chatManager() {
        if (chatManager == null) {
            // Built with the current connection and the first setting from CTIMModuleManager, then
            // cached until logout nulls it.
            chatManager = new ChatManager(getConnection(), CTIMModuleManager.getInstance(context).getSetting());
        }
        return chatManager;
    }

    //清除新用户信息（从接口拿到的用户信息）
    public void clearNewUserInfo() {
        // Clears the memory copy first, then removes the persisted JSON with a synchronous commit;
        // any exception, such as a null context before init, is only printed.
        try {
            this.newUserInfo = null;
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("eip_and_userinfo");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ContactManager contactManager() {
        if (contactManager == null) {
            contactManager = new ContactManager();
        }
        return contactManager;
    }

    public XMPPConnection getConnection() {
        if (connection == null) {
            connection = XmppConnectionManager.getInstance(context).getConnection();
        }
        return connection;
    }

    public Context getContext() {
        return context;
    }

    public String getCurrentNick() {
        // Dereferences getNewUserInfo() without a null check, so it throws when no user
        // configuration is available; getCurrentUser below behaves the same way.
        return getNewUserInfo().getName();
    }

    public String getCurrentUser() {
        return getNewUserInfo().getUsername();
    }

    public Handler getMainThreadHandler() {
        // Null until init creates it on the main Looper.
        return mainThreadHandler;
    }

    public CTIMModuleManager getModuleManager() {
        if (moduleManager == null) {
            moduleManager = CTIMModuleManager.getInstance(context);
        }
        return moduleManager;
    }

    public UserConfig getNewUserInfo() {
        if (newUserInfo == null) {
            // A copy reloaded here lacks the plain password, because setNewUserInfo strips it
            // before saving.
            String eipJson = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("eip_and_userinfo", "");
           newUserInfo =JsonUtil.parseJsonToBean(eipJson, UserConfig.class);
        }
        return newUserInfo;
    }

    public CTIMPushManager getPushManager() {
        if (pushManager == null) {
            pushManager = CTIMPushManager.getInstance();
        }
        return pushManager;
    }

    public ThreadPoolExecutor getThreadPool() {
        // Rebuilds the pool if init has not created one yet.
        if (threadPool == null) {
            initThreadPool();
        }
        return threadPool;
    }

    public GroupManager groupManager() {
        if (groupManager == null) {
            groupManager = new GroupManager();
        }
        return groupManager;
    }

    /**
     * Order matters: the context must be set before getModuleManager, which passes it to
     * CTIMModuleManager, and before initOkGo, which casts it. The setting read here supplies the
     * app ID and key used by login; getSetting throws NoDefaultSettingException when no setting
     * class is declared.
     */
    public void init(Context context) {
        // The application context is kept so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
        initThreadPool();
        initialized = true;
        mainThreadHandler = new Handler(Looper.getMainLooper());
        setting = getModuleManager().getSetting();
        initOkGo();
    }

    public boolean isConnected() {
        // May trigger the lazy fetch of the connection.
        return getConnection().isConnected();
    }

    /**
     * True only when both stored values are non-null and non-empty. Because setLoginPassword never
     * writes the password to preferences, a fresh process normally sees an empty password here and
     * gets false.
     */
    public boolean isLoggedInBefore() {
        LoginSession loginSession = LoginSession.getInstance();
        String loginUser = loginSession.getLoginUser();
        String loginPassword = loginSession.getLoginPassword();
        return loginUser != null && !loginUser.isEmpty() && loginPassword != null && !loginPassword.isEmpty();
    }

    /**
     * Stage one of login. The secret is the MD5 of the account concatenated with the app key: for
     * account "u1" and key "k1" it is MD5("u1k1"); pagname is the MD5 of the package name.
     * callBack may be null on the failure paths.
     */
    public void login(final String appuid, final String pwd, final CTIMCallBack callBack) {

        if (httpParams == null) {
            httpParams = new HttpParams();
        }
        // The params object is reused, so stale entries from an earlier login or logout must be
        // cleared first.
        httpParams.clear();
        httpParams.put("account", appuid, new boolean[0]);
        httpParams.put("appid", this.setting.appID(), new boolean[0]);
        httpParams.put("pagname", Md5.getMD5(context.getPackageName()), new boolean[0]);
        httpParams.put("secret", Md5.getMD5(appuid + this.setting.appkey()), new boolean[0]);

        String url = Constant.INIT_SDK;
        if (httpRequest == null) {
            httpRequest = new AppHttpRequest();
        }
        httpRequest.post(context, url, httpParams, new RequestCallBack.RequestImpl() {

            @Override
            public void fail(int errorcode, Exception e, Object... params) {
                if (callBack != null) {
                    callBack.onFail(errorcode, e.toString());
                }
            }

            @Override
            public void success(String result, Object... objs) {

                UserConfig userConfig = JsonUtil.parseJsonToBean(result, UserConfig.class);
                if (userConfig != null) {
                    // A parsed object without a code counts as unparsable and is reported as -1,
                    // like a null parse result.
                    if (null == userConfig.getCode()) {
                        if (callBack != null) {
                            callBack.onFail(-1, "初始化返回数据无法解析");
                        }
                        return;
                    }
                    // Only the exact string "-1" is treated as rejection; every other code,
                    // including non-numeric ones, takes the success branch.
                    if (userConfig.getCode().equals("-1")) {
                        if (callBack != null) {
                            callBack.onFail(Integer.parseInt(userConfig.getCode()), userConfig.getMsg());
                            return;
                        }
                    } else {
                        // Stored before the next lines read keyCode and username through
                        // getNewUserInfo, which returns this in-memory object still holding the
                        // plain password.
                        CTIMClient.this.setNewUserInfo(userConfig);
                        HttpParams commonParams = new HttpParams();
                        commonParams.put("keyCode", CTIMClient.this.getNewUserInfo().getKeyCode(), new boolean[0]);
                        commonParams.put("keyName", CTIMClient.this.getNewUserInfo().getUsername(), new boolean[0]);
                        // From here on, every OkGo request carries keyCode and keyName.
                        OkGo.getInstance().addCommonParams(commonParams);
                        // Stage two uses the password returned by the server and a null type,
                        // which becomes "mobile". If callBack is null, or the returned password is
                        // null or empty, that call throws IllegalArgumentException inside this
                        // HTTP callback.
                        CTIMClient.this.login(appuid, CTIMClient.this.getNewUserInfo().getPlainPassword(), null, callBack);
                    }
                } else if (callBack != null) {
                    callBack.onFail(-1, "初始化返回数据无法解析");
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: a null callback throws, then a null or empty username or
     * password throws, and only then is a missing init reported through onFail(1).
     */
    public void login(String username, String password, String type, final CTIMCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null!");
        }
        if (username == null || password == null || username.equals("") || password.equals("")) {
            throw new IllegalArgumentException("username or password is null or empty!");
        }
        if (!initialized) {
            callback.onFail(1, "sdk not initialized");
            return;
        }
        // Lowercased before login, so "Bob" and "bob" reach XmppLoginHelper as the same user.
        username = username.toLowerCase();
        if (loginHelper == null) {
            loginHelper = new XmppLoginHelper();
        }
        if (TextUtils.isEmpty(type)) {
            type = "mobile";
        }
        loginHelper.login(getConnection(), context, username, password, type, callback);
    }

    /**
     * 退出登录
     */
    public void logout(final CTIMCallBack callBack) {
        // Without a stored user configuration, the call fails at once with -1 and sends no
        // request.
        if (httpParams == null) {
            httpParams = new HttpParams();
        }
        httpParams.clear();
        //用户对象中获取Username
        if (getNewUserInfo() == null) {
            if (callBack != null) {
                callBack.onFail(-1, "未登录");
            }
            return;
        }
        String currentUsername = getNewUserInfo().getUsername();
        httpParams.put("username", currentUsername, new boolean[0]);

        if (httpRequest == null) {
            httpRequest = new AppHttpRequest();
        }
        httpRequest.post(context, Constant.LOG_OUT, httpParams, new RequestCallBack.RequestImpl() {
            @Override
            public void fail(int errorcode, final Exception e, Object... params) {
                if (callBack != null) {
                    // The failure is posted to the main thread; login's failure path calls its
                    // callback directly, without this hop.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            callBack.onFail(-1, e.toString());
                        }
                    });
                }
            }

            @Override
            public void success(String result, Object... objs) {
                // Success requires the code to be exactly "0"; any other value, including a
                // missing code, is reported as -1 with the server's msg.
                final BaseBean baseBean = JsonUtil.parseJsonToBean(result, BaseBean.class);
                if (!"0".equals(baseBean.code)) {
                    if (callBack != null) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            public void run() {
                                callBack.onFail(-1, baseBean.msg);
                            }
                        });
                    }
                    return;
                }

                // Closes the connection through chatManager(), which builds a manager first if
                // none exists, then drops every cached reference so the next access starts fresh.
                CTIMClient.this.chatManager().closeConnection();
                connection = null;
                chatManager = null;
                contactManager = null;
                groupManager = null;
                pushManager = null;
                moduleManager = null;
                // Stops the chat service that runs with the connection.
                Intent serviceIntent = new Intent(context, IMChatService.class);
                context.stopService(serviceIntent);

                // Stores empty strings rather than nulls, so isLoggedInBefore returns false until
                // the next login.
                LoginSession.getInstance().clearLoginUser();
                LoginSession.getInstance().clearLoginPassword();
                CTIMClient.this.clearNewUserInfo();
                if (callBack != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            // Success carries a null result string.
                            callBack.onSuccess(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces the cached connection only; an existing chatManager is not rebuilt with it.
     */
    public void setConnection(XMPPConnection connection) {
        this.connection = connection;
    }

    /**
     * A null argument clears only the memory copy and leaves the persisted JSON in place; use
     * clearNewUserInfo to remove it. A non-null value needs init to have set the context.
     */
    public void setNewUserInfo(UserConfig newUserInfo) {
        this.newUserInfo = newUserInfo;
        if (newUserInfo != null) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // 密码不落盘
            JsonObject saved = new Gson().toJsonTree(newUserInfo).getAsJsonObject();
            // Only the in-memory object keeps the plain password; the saved JSON drops that
            // member.
            saved.remove("plainPassword");
            editor.putString("eip_and_userinfo", saved.toString());
            editor.commit();
        }
    }
}
