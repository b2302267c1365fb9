/*
 * Base chat screen for one conversation, whose peer id, name and extra value come from the
 * launching intent's "tojid", "toname" and "tobqq" extras. onCreate loads the first batch of
 * stored messages into message_pool, sorts it, and registers a local receiver that appends new
 * messages, toggles the connection hint and closes the screen when the peer removes the user.
 * Subclasses supply listView, adapter and conn_hint; refreshMessage, loadOlder and
 * letListViewToBottom drive that list. Send callbacks set a message's status to 1 or -1 and post
 * an adapter refresh to the UI thread. Long-pressing a row offers a forward item that opens
 * MultiSelectActivity.
 */
package com.sybenex.fuxing.im.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.listener.SendMessageListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.CommonUtils;
import com.sybenex.fuxing.im.adapter.MessageListAdapter;
import com.sybenex.fuxing.im.fragment.VoiceRecordFragment;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.widget.refresh.PullToRefreshListView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must assign listView and adapter before a new message arrives or older history is
 * loaded, because refreshMessage and loadOlder use both directly.
 */
public abstract class AChatActivity extends BaseActivity{
    /**
     * 第一次打开此页面时默认查询10条记录
     */

    protected static final int PAGE_SIZE = 10;
    /**
     * Registered in onCreate only when tojid is non-empty, and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    protected String tojid;//消息的来源处是from
    protected String toname;
    protected String tobqq;
    /**
     * Stays null when tojid is empty; otherwise it holds the sorted first batch, new messages from
     * the receiver are appended to it, and loadOlder prepends to it when given this list.
     */
    private List<IMMessage> message_pool = null;

    private String localPath = null;

    public enum MsgType {
        PLAYING,
        COMPLETE
    }
    //语音权限问题
    protected boolean hasvoicegrant = false;

    @Override
    @SuppressLint("Override")
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the first grant result is checked; an empty array, which a cancelled request
        // returns, counts as not granted.
        if (grantResults.length == 0) {
            hasvoicegrant = false;
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasvoicegrant = true;
        } else {
            hasvoicegrant = false;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //显示新消息提示，由子类实现
    public void showNewMessagePop(int newMsgSize) {

    }
    //修改chattitle中的内容
    public void updateChatTitle(String from){

    };

    /**
     * 添加加Mask层Fragment
     *
     * @param relaId
     */
    protected void attachMaskFragment(int relaId) {
        // Uses the vrf instance created in onCreate, so this must not run before onCreate; commit
        // is asynchronous, so the mask appears on a later frame.
        FragmentTransaction fts = this.getSupportFragmentManager().beginTransaction();
        fts.add(relaId, vrf);
        fts.commit();

    }

    /**
     * 移除Mask Fragment层
     */
    protected void detachMaskFragment() {
        // Removes the same vrf instance that attachMaskFragment added.
        FragmentTransaction fts = this.getSupportFragmentManager().beginTransaction();
        fts.remove(vrf);
        fts.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //语音录制时的遮罩
        vrf = new VoiceRecordFragment();

        // Any of these extras can be null if the caller omitted it.
        tojid = getIntent().getStringExtra("tojid");
        toname = getIntent().getStringExtra("toname");
        tobqq = getIntent().getStringExtra("tobqq");

        ZSLog.i(TAG+ "==onCreate,tojid-->" + tojid );

        //只有jid不为空的情况下才去查询
        if (TextUtils.isEmpty(tojid)) {
            // With no peer id nothing is queried and no receiver is registered, so message_pool
            // stays null.
            return;
        }
       //查询数据库
        message_pool = NewMessageManager.getInstance().getMessageListByFrom(tojid,1,PAGE_SIZE );


        // Sorts by IMMessage's own Comparable ordering.
        if (message_pool != null && message_pool.size() > 0) {
            Collections.sort(message_pool);
        }
        // Listens for three actions: new message, reconnect state and deletion by the peer.
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("roster.newmessage");
        itFilter.addAction("action_reconnect_state");//网络的变化情况
        itFilter.addAction("deletecbank");//收到被删除的消息

        //收到消息后刷新页面
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                final IMMessage message = intent.getParcelableExtra("immessage.keycbank");

                //关于消息
                if ("roster.newmessage".equals(action)) {

                    // This is a substring test, so a sender sub-jid such as "bob@host/res" matches
                    // tojid "bob@host".
                    if (message.getFromSubJid().contains(tojid)) {
                        message_pool.add(message);
                        // refreshMessage checks the last message's sender again, this time
                        // comparing only the part before "@", ignoring case.
                        refreshMessage(message_pool);

                        // If the sender's name differs from toname (ignoring case), the subclass
                        // is asked to update the title.
                        if(!toname.equalsIgnoreCase(message.getFname())){
                            updateChatTitle(message.getFname());
                        }

                    }


                }
                // 关于网络
                if ("action_reconnect_state".equals(action)) {
                    // A missing extra defaults to true, which hides the hint.
                    boolean connstate = intent.getBooleanExtra("reconnect_state", true);
                    // conn_hint is optional; subclasses that never set it get no connection
                    // indicator.
                    if (conn_hint != null) {
                        if (true == connstate) {
                            conn_hint.setVisibility(View.GONE);
                        } else if (false == connstate) {
                            conn_hint.setVisibility(View.VISIBLE);
                        }

                    }
                }

                //关于被删除
                if ("deletecbank".equals(action)) {
                    String uname = intent.getStringExtra("username");

                    // Unlike new messages, deletion requires an exact match with tojid.
                    if(uname.equals(tojid)){
                        ZSToast.showToast("对方已将您删除");
                        finish();
                    }

                }

            }
        };
        // Local broadcasts stay inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, itFilter);

    }


    @Override
    public void onDestroy() {
        // A failed unregister is only logged, so teardown still reaches super.onDestroy.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.d("unregisterReceiver", "接收器未注册,但并没有什么影响");
        }
        super.onDestroy();
    }
    /**
     * 最后一条消息来自当前聊天人时刷新列表并滚动到底部
     *
     * @param message_list
     */
    protected void refreshMessage(List<IMMessage> message_list) {
        //安全的更新数据
        String lastMsgFrom = message_list.get(message_list.size() - 1).getFromSubJid();
        // The list must be non-empty, since the last element is read first. The sender's user part
        // is compared case-insensitively: "Bob@host/x" becomes "bob", which matches tojid
        // "bob@host", so the list refreshes.
        String[] identy = lastMsgFrom.split("@");
        lastMsgFrom = identy[0].toLowerCase(Locale.getDefault());
        if (!lastMsgFrom.equals(tojid.split("@")[0].toLowerCase(Locale.getDefault()))) {
            return;
            // 如果不是来自同一聊天人的消息，拒绝接收
        }
        // Notify before setting the selection so the list already contains the new last row.
        adapter.notifyDataSetChanged();

        //保证跳转到最新一条聊天记录
        listView.getRefreshableView().setSelection(message_list.size() - 1);

    }
    /**
     * 获取当前的消息列表
     *
     */
    protected List<IMMessage> getMessages() {
       // Returns the live list rather than a copy; it is null when the activity opened without a
       // peer id.
       return message_pool;
    }
    /**
     * 获取另一个聊天人的jid的方法
     *
     * @return
     */
    public String getTo() {
        return tojid;
    }

    /**
     *
     * @return 另一个聊天人的呢称
     */
    public String getToName(){
        return toname;
    }

    public TextView getLastVoiceView() {
        return lastVoiceView;
    }

    public void setLastVoiceView(TextView lastVoiceView) {
        this.lastVoiceView = lastVoiceView;
    }


    /**
     * 授权占位
     */
    private  void granteVoice( ){

        // Starts a 500 ms throwaway recording so the system checks microphone access, then stops
        // it, deletes the file and marks the permission as granted.
        try {
            // MediaRecorder requires this order: audio source, then output format, then encoder,
            // then output file, then prepare and start.
            final   MediaRecorder mRecorders  = new MediaRecorder();
            mRecorders.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorders.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorders.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // The path is built by plain concatenation, so CommonUtils.FILE_PATH must end with a
            // separator.
            final  File f  = new File(CommonUtils.FILE_PATH+"temp.aac");
            f.createNewFile();
            mRecorders.setOutputFile(CommonUtils.FILE_PATH+"temp.aac");
            mRecorders.prepare();
            mRecorders.start();

            // The Handler posts to the looper of the thread that called this method and stops
            // recording after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The flag is set before stop, so it stays true even if stop throws and
                        // the exception is swallowed.
                        hasvoicegrant = true;

                        mRecorders.stop();
                        mRecorders.reset();
                        mRecorders.release();
                        f.delete();

                    } catch (Exception e) {

                    }

                }
            } ,500);
        } catch (Exception e) {


            e.printStackTrace();
        }


    }

    /**
     * 聊天窗口的刷新方式
     */
    public void letListViewToBottom(boolean toTrue){

        // ALWAYS_SCROLL makes the list jump to the bottom on every data change, and the notify
        // triggers that at once. The mode is switched only when it differs, which avoids a
        // redundant notify.
        if (toTrue) {


            if (listView != null && adapter != null && listView.getRefreshableView().getTranscriptMode()!=ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                adapter.notifyDataSetChanged();

            }
        } else {
            //处于正常情况下的模式
            if (listView != null && listView.getRefreshableView().getTranscriptMode()!=ListView.TRANSCRIPT_MODE_NORMAL) {
               // In NORMAL mode the list follows new rows only when the last row is already
               // visible.
               listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }


    }


    /**
     * Re-runs refreshMessage on the pool, so it needs a non-empty pool and a set adapter and
     * listView.
     */
    protected void resh(){
        refreshMessage(message_pool);
    }



    /**
     * Request code for the MultiSelectActivity forward screen started from the context menu.
     */
    protected static final int REQ_FORWARD = 11;

    /**
     * The client must be both connected and authenticated; any exception, such as having no
     * connection object yet, counts as disconnected.
     */
    protected static boolean isConnected() {
        try {
            return CTIMClient.getInstance().getConnection().isConnected()
                    && CTIMClient.getInstance().getConnection().isAuthenticated();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 加载下一页历史记录放到列表前面
     */
    protected void loadOlder(String from, List<IMMessage> into) {
        // refreshCount starts at 2 because onCreate already queried with 1.
        List<IMMessage> older = NewMessageManager.getInstance().getMessageListByFrom(from, refreshCount, PAGE_SIZE);
        if (older != null && older.size() > 0) {
            // The count advances only on a non-empty result, so pulling again after "no more"
            // retries the same value.
            refreshCount++;
            Collections.sort(older);
            into.addAll(0, older);
            adapter.notifyDataSetChanged();
            // Selecting index older.size() keeps the previously first message in view; with 10
            // older rows prepended, that message is now at index 10.
            listView.getRefreshableView().setSelection(older.size());
        } else {
            ZSToast.showToast("没有更多记录了");
        }
        // Runs in both branches so the pull-to-refresh indicator always stops.
        listView.onRefreshComplete();
    }

    /**
     * 发出的消息等回执：成功标为已发送，失败标为失败
     */
    protected SendMessageListener sentListener(final IMMessage m) {
        // Both callbacks change the list through notifyList, which posts to the UI thread, so they
        // can be invoked from any thread.
        return new SendMessageListener() {
            @Override
            public void onSuccess(String tid, String msgId) {
                try {
                    // A failed save is only printed; the message is still marked as sent.
                    NewMessageManager.getInstance().saveResponse2DB(tid, msgId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Status 1 means sent; sendFailed uses -1 for failure.
                m.setStatus(1);
                notifyList();
            }

            @Override
            public void onError(int code, String message, String tid) {
                sendFailed(m);
            }
        };
    }

    protected void sendFailed(IMMessage m) {
        // The numeric id is turned into a string by concatenation before it is stored as failed.
        NewMessageManager.getInstance().saveResponse2DBErr(m.getId() + "");
        m.setStatus(-1);
        ZSToast.showToast("信息发送失败");
        notifyList();
    }

    private void notifyList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter may still be unset if a callback arrives before the subclass creates
                // it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //----------------------------------------长按转发----------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the only one forwardTarget accepts.
        menu.add(0, 1, 0, "转发");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        IMMessage message = forwardTarget(item);
        if (message != null) {
            // The chosen message goes to MultiSelectActivity as the "message" extra, and the
            // result comes back under REQ_FORWARD.
            Intent intent = new Intent(this, MultiSelectActivity.class);
            intent.putExtra("message", message);
            startActivityForResult(intent, REQ_FORWARD);
            return true;
        }
        // Other items, or a long-press that does not map to a message row, fall through to the
        // default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * 长按的那条消息（列表有一行下拉头）
     */
    private IMMessage forwardTarget(MenuItem item) {
        if (item.getItemId() != 1 || !(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
            return null;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Pull-to-refresh adds header rows ahead of the adapter; with one header, list position 3
        // is adapter item 2.
        int pos = info.position - listView.getRefreshableView().getHeaderViewsCount();
        // Positions on a header or past the end give null, so no forward screen opens.
        return pos >= 0 && pos < adapter.getCount() ? adapter.getItem(pos) : null;
    }

    //基本控件的声明
    protected PullToRefreshListView listView;
    protected MessageListAdapter adapter;

    //连接状态提示
    protected LinearLayout conn_hint;



    protected TextView lastVoiceView;

    protected VoiceRecordFragment vrf;
    /**
     * The next value passed to the history query; loadOlder advances it after each non-empty
     * result.
     */
    protected int refreshCount = 2;

    public boolean isStartImageActivity = false;


}
