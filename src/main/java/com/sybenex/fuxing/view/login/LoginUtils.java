/*
 * Drives phone login: it requests an SMS code, posts the credentials to the login endpoint, logs
 * into the CTIMClient IM service, and then opens the next screen. getLoginCode and login post form
 * maps through MyOkHttpUtils. A successful login response is parsed into the static userBean,
 * which ToLogin later reads for the token, QR code and hasPwd flag, so ToLogin needs login to have
 * filled that field first. After IM login, both ToLogin and initSDKLogin open a per-user greenDAO
 * database under external storage, register its session with FuxingApplication, and replay offline
 * single and group chat messages as local broadcasts. initSDKLogin repeats only the IM step from
 * given credentials, with no dialog, saved preferences or navigation.
 */
package com.sybenex.fuxing.view.login;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.chat.ChatManager;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.listener.GetOffLineMsgListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.netbean.UserBean;
import com.sybenex.fuxing.im.db.DaoMaster;
import com.sybenex.fuxing.im.db.DaoSession;
import com.sybenex.fuxing.im.db.PersonalOpenHelper;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.manager.JsonManager;
import com.sybenex.fuxing.utils.CountTimerUtils;
import com.sybenex.fuxing.utils.MyOkHttpUtils;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.widget.ImageCodeDialog;
import com.sybenex.fuxing.widget.LoadingProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.greendao.database.Database;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    /**
     * Last parsed login response, shared between login's callback and ToLogin's success path. Each
     * login response overwrites it, and it holds null when JsonManager.fromJson yields null.
     */
    public static UserBean userBean;
    /**
     * Loading-dialog text for the current login call: the normal login text, or the request text
     * when isFindPwd is true.
     */
    public static String loginstr;

    /**
     * Requests a verification code for phoneNum. mloadingDialog must be non-null because
     * showDialog is called on it directly. The dialog is dismissed on error or on any non-null
     * response. A 402 code opens an image-captcha dialog bound to the same phone and TextView. Any
     * other code starts the countdown on tvLoginCode and toasts the server message.
     */
    public static void getLoginCode( final Context mContext, final String phoneNum, final TextView tvLoginCode, final LoadingProgressDialog mloadingDialog) {

        mloadingDialog.showDialog("正在获取");
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNum);

        MyOkHttpUtils.post(mContext, RevivalAPI.GETCODE, "", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (mloadingDialog!=null){
                    mloadingDialog.dismiss();
                }
                ZSToast.showToast("连接超时，请稍后重试");
            }

            @Override
            public void onResponse(String response, int id) {
                ZSLog.i(response);
                if (response != null) {                                                                  //回调成功
                    if (mloadingDialog!=null){
                        mloadingDialog.dismiss();
                    }
                    // A response without an int code or a string message throws JSONException
                    // here, so neither the captcha branch nor the countdown runs.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("message");

                        if (code == 402){                                                               //返回402时显示图形验证码
                            // The dialog is built and shown through UIUtils.runInMainThread so it
                            // runs on the main thread whatever thread delivers this callback.
                            UIUtils.runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageCodeDialog mImageCodeDialog = new ImageCodeDialog(mContext,phoneNum,tvLoginCode);
                                    mImageCodeDialog.setCanceledOnTouchOutside(true);
                                    mImageCodeDialog.show();
                                }
                            });

                        }else {
                            // 60000 ms total with 1000 ms ticks gives sixty one-second steps. The
                            // toast that follows shows the server's message for every code other
                            // than 402, error codes included.
                            new CountTimerUtils(tvLoginCode, 60000L, 1000L).start();                      //倒计时
                            ZSToast.showToast(msg);
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Posts phone and pwd to the login endpoint. The loginType sent is the stored login_type
     * preference, or "code" whenever isFindPwd is true. The phone is saved before the request, so
     * it is stored even when login fails, and ToLogin later reads it back as the push alias. On
     * code 200 the IM username and the same pwd go to ToLogin, which dismisses the dialog itself.
     * Error, unparsed and non-200 responses dismiss it here.
     */
    public static void login( final Context mContext,final boolean isFindPwd,final String phone, final String pwd, final LoadingProgressDialog mloadingDialog) {
        ZSLog.i(mContext.getClass().getName() + "==login,开始登录");
        String mLoginType = SPUtils.getString(mContext, "login_type", "");
        loginstr = "登录中...";
        if (isFindPwd){
            mLoginType = "code";
            loginstr = "请求中...";
        }

        mloadingDialog.showDialog(loginstr);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("mcode", pwd);
        map.put("loginType", mLoginType);

        SPUtils.saveString(mContext, "phone", phone);

        MyOkHttpUtils.post(mContext, RevivalAPI.LOGIN, "", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ZSLog.i(mContext.getClass().getName() + "==onError,登录失败,e-->" + e.getMessage());
                ZSToast.showToast("请求超时，请稍后重试");
                if (mloadingDialog!=null){
                    mloadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // 响应中含有token，不写入日志
                ZSLog.i(mContext.getClass().getName() + "==onResponse");
                if (response != null) {                                                                  //回调成功
                    // Stored in the static field before any check, so ToLogin can read the token,
                    // QR code and hasPwd from it after the IM step.
                    userBean = JsonManager.fromJson(response, UserBean.class);
                    if (userBean==null){
                        ZSToast.showToast("数据解析异常");
                        if (mloadingDialog!=null){
                            mloadingDialog.dismiss();
                        }

                    }else {
                        if (userBean.getCode() == 200) {
                            // This chain expects data and userInfo to be present whenever code is
                            // 200.
                            String imUsername = userBean.getData().getUserInfo().getImUsername();
                            ToLogin(mContext, isFindPwd, imUsername, pwd, mloadingDialog);
                        }else {
                            ZSToast.showToast(userBean.getMessage());
                            if (mloadingDialog!=null){
                                mloadingDialog.dismiss();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Logs into the IM service with imUsername and pwd. On success it opens the per-user message
     * database, replays offline messages, saves credentials, token and QR code through SPUtils,
     * and registers the stored phone as a push alias. It then routes: recovery goes to
     * SetPwdActivity with login_first false, a user with a password goes to MainActivity, and a
     * user without one goes to SetPwdActivity with login_first true. Only the first two routes
     * finish the foreground activity, so on a first login that screen stays beneath the
     * set-password screen.
     */
    public static void ToLogin(final Context mContext, final Boolean isFindPwd, final String imUsername, final String pwd, final LoadingProgressDialog mloadingDialog) {
        try {
            CTIMClient.getInstance().login(imUsername, pwd,
                new CTIMCallBack() {
                    @Override
                    public void onSuccess(String userId) {

                        if (mloadingDialog!=null){
                            mloadingDialog.dismiss();
                        }


                        // With no current user there is no database name, so success handling
                        // stops here with nothing saved and no navigation.
                        if (TextUtils.isEmpty(CTIMClient.getInstance().getCurrentUser())) {
                            ZSToast.showToast("currentUser null");
                            return;
                        }
                        // A failure anywhere in database setup or the offline fetch is printed and
                        // passed over, so the credential saving and navigation below still run.
                        try {
                            // One database file per IM user, at imsdk/database/<currentUser> under
                            // external storage. mkdirs creates the parent directories before the
                            // helper opens the file.
                            File dbFile = new File(Environment.getExternalStorageDirectory(), "imsdk/database/" + CTIMClient.getInstance().getCurrentUser());
                            dbFile.getParentFile().mkdirs();
                            PersonalOpenHelper helper = new PersonalOpenHelper(com.sybenex.fuxing.im.utils.UIUtils.getContext(), dbFile.getAbsolutePath(), null);
                            Database db = helper.getWritableDb();
                            DaoSession daoSession = (new DaoMaster(db)).newSession();
                            // The session for this user is registered on the application before
                            // getAllOfflineMsg is called, so it is in place before the replay
                            // callbacks below run.
                            FuxingApplication.getInstance().setPersonalDAOSession(daoSession);
                            final ChatManager cmInstance = CTIMClient.getInstance().chatManager();
                            cmInstance.getAllOfflineMsg(new GetOffLineMsgListener() {
                                @Override
                                public void onGetChatOffLineMsg(List<IMMessage> offLineMsg, List<Notice> list) {
                                    try {
                                        /**这里是接收单聊消息 **/
                                        for (IMMessage newMessage : offLineMsg) {
                                            // For each single-chat message: replace it through
                                            // NewMessageManager, broadcast it locally as
                                            // roster.newmessage under the immessage.keycbank
                                            // extra, then save it as recent. One exception stops
                                            // the rest of the batch.
                                            NewMessageManager.getInstance().replaceIMMessage(newMessage);
                                            Intent newIntent = new Intent("roster.newmessage");
                                            newIntent.putExtra("immessage.keycbank", newMessage);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
                                            NewMessageManager.getInstance().saveRecent(newMessage);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onGetGroupOffLineMsg(List<IMMessage> groupOffLineMsg, List<Notice> notices) {
                                    try {
                                        /**这里是接收群聊消息**/
                                        for (IMMessage newMessage : groupOffLineMsg) {
                                            // Unlike the single-chat loop, the id returned by
                                            // replaceIMMessage is written back to the message
                                            // before the broadcast, so roster.groupmessage
                                            // receivers get that id.
                                            newMessage.setId(NewMessageManager.getInstance().replaceIMMessage(newMessage));
                                            Intent newIntent = new Intent("roster.groupmessage");
                                            newIntent.putExtra("immessage.keycbank", newMessage);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
                                            NewMessageManager.getInstance().saveRecent(newMessage);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Push offline messages and fetch failures are ignored.
                                @Override
                                public void onGetPushOfflineMsg(List<String> list) {
                                }

                                @Override
                                public void onGetOffLineMsgFailed(int i, String s) {
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after the database block whether or not that block threw.
                        SPUtils.saveString(mContext, "imUsername", imUsername);//成功登录后存入IM用户名和密码
                        SPUtils.saveString(mContext, "imPwd", pwd);

                        SPUtils.saveString(mContext, "pwd", pwd);

                        ZSToast.showToast("登录成功");
                        //用于网络请求所需的token
                        String token = userBean.getData().getUserInfo().getToken();
                        // SetPwdActivity later reads this TOKEN value and sends it as the token
                        // field of the set-password request.
                        SPUtils.saveString(mContext, "TOKEN", token);
                        //二维码中的code
                        String  zxing_code= userBean.getData().getUserInfo().getQrCode();
                        SPUtils.saveString(mContext, "zxing_code", zxing_code);


                        PushAgent mPushAgent = PushAgent.getInstance(mContext);//推送
                        // The alias is the phone saved by login, with alias type mobile. The
                        // result is only logged.
                        mPushAgent.addAlias(SPUtils.getString(mContext,"phone",""), "mobile",  new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, String message) {
                                ZSLog.i(isSuccess + "增加message==" + message);
                            }
                        });

                        if (isFindPwd) {
                            UIUtils.showToastSafe("找回密码请设置密码");
                            Intent setpwdIntent = new Intent(mContext, SetPwdActivity.class);
                            // The UserBean travels as a serializable extra, so SetPwdActivity can
                            // pass it on to InfoConfirmActivity.
                            setpwdIntent.putExtra("user_bean", userBean);
                            setpwdIntent.putExtra("login_first",false);
                            UIUtils.startActivity(setpwdIntent);
                            // Finishes whatever activity BaseActivity currently tracks as the
                            // foreground one.
                            BaseActivity.getForegroundActivity().finish();
                        } else {
                            //判断是否有设置过密码
                            if (userBean.getData().getUserInfo().isHasPwd()) {
                                Intent mainIntent = new Intent(mContext, MainActivity.class);
                                UIUtils.startActivity(mainIntent);
                                BaseActivity.getForegroundActivity().finish();
                            } else {
                                //没设置过密码
                                Intent setpwdIntent = new Intent(mContext, SetPwdActivity.class);
                                setpwdIntent.putExtra("login_first",true);
                                setpwdIntent.putExtra("user_bean", userBean);
                                UIUtils.startActivity(setpwdIntent);
                            }
                        }
                    }
                    @Override
                    public void onFail(int code, String error) {
                        if (mloadingDialog!=null){
                            mloadingDialog.dismiss();
                        }
                        ZSLog.i("IM_LOGIN" + error);
                        ZSToast.showToast("请求超时，请稍后重试");

                    }
                });
        } catch (Exception e2) {
            // Catches exceptions thrown by the CTIMClient.login call itself rather than by its
            // callbacks.
            e2.printStackTrace();
        }
    }

    /**
     * Re-runs the IM login without UI, then does the same database setup and offline replay as
     * ToLogin, but broadcasts through the application context. Login is attempted unless the
     * client has logged in before and is still connected. It never touches SPUtils, userBean or
     * navigation. On failure it only toasts the SDK's error text.
     */
    public static void initSDKLogin(final String imUsername,final String imPwd)  {
        //仅在未登录过或未连接时登录
        if (!CTIMClient.getInstance().isLoggedInBefore() || !CTIMClient.getInstance().isConnected()) {
            CTIMClient.getInstance().login(imUsername, imPwd, new CTIMCallBack() {
                @Override
                public void onSuccess(String userId) {

                    if (TextUtils.isEmpty(CTIMClient.getInstance().getCurrentUser())) {
                        return;
                    }

                    try {
                        //初始化创建数据库
                        File dbFile = new File(Environment.getExternalStorageDirectory(), "imsdk/database/" + CTIMClient.getInstance().getCurrentUser());
                        dbFile.getParentFile().mkdirs();
                        PersonalOpenHelper helper = new PersonalOpenHelper(com.sybenex.fuxing.im.utils.UIUtils.getContext(), dbFile.getAbsolutePath(), null);
                        Database db = helper.getWritableDb();
                        DaoSession daoSession = (new DaoMaster(db)).newSession();
                        FuxingApplication.getInstance().setPersonalDAOSession(daoSession);
                        final ChatManager cmInstance = CTIMClient.getInstance().chatManager();
                        // Unlike ToLogin, these replay loops have no try block of their own.
                        cmInstance.getAllOfflineMsg(new GetOffLineMsgListener() {
                            @Override
                            public void onGetChatOffLineMsg(List<IMMessage> offLineMsg, List<Notice> notices) {
                                /**这里是接收单聊消息 **/
                                for (IMMessage newMessage : offLineMsg) {
                                    NewMessageManager.getInstance().replaceIMMessage(newMessage);
                                    Intent newIntent = new Intent("roster.newmessage");
                                    newIntent.putExtra("immessage.keycbank", newMessage);//在Intent中放置待存储的对象
                                    LocalBroadcastManager.getInstance(FuxingApplication.getContext()).sendBroadcast(newIntent);
                                    NewMessageManager.getInstance().saveRecent(newMessage);
                                }
                            }

                            @Override
                            public void onGetGroupOffLineMsg(List<IMMessage> groupOffLineMsg, List<Notice> notices) {
                                /**这里是接收群聊消息**/
                                for (IMMessage newMessage : groupOffLineMsg) {
                                    newMessage.setId(NewMessageManager.getInstance().replaceIMMessage(newMessage));
                                    Intent newIntent = new Intent("roster.groupmessage");
                                    newIntent.putExtra("immessage.keycbank", newMessage);//在Intent中放置待存储的对象
                                    LocalBroadcastManager.getInstance(FuxingApplication.getContext()).sendBroadcast(newIntent);
                                    NewMessageManager.getInstance().saveRecent(newMessage);
                                }
                            }

                            @Override
                            public void onGetPushOfflineMsg(List<String> list) {
                            }

                            @Override
                            public void onGetOffLineMsgFailed(int i, String s) {
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(int code, String error) {
                    ZSToast.showToast(error);
                }
            });
        }
    }
}
