/*
 * A friend-picker screen that hosts PepSlct4MarkFragment, with its behaviour chosen by the int
 * "mode" extra. In edit mode the caller passes preselected friends under SELECTED_DATA, and the
 * push button returns the checked FriendBeans under "datas". In single-select mode, tapping a
 * friend opens a confirmation dialog and then forwards the "message" extra to that friend. To
 * forward, it saves a copy to the database and the recent list, sends it through the chat manager,
 * and lets mSendMessageListener record the outcome, set the result and finish. The dialog handler
 * and the listener share mNewMessage and mImMessage, so the listener only works after onCreate has
 * read mImMessage and the dialog has built mNewMessage.
 */
package com.sybenex.fuxing.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.NewBody;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.listener.SendMessageListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.DateUtil;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.fragment.PepSlct4MarkFragment;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PepSlct4MarkActivity extends BaseActivity {


    /**
     * Intent extra key whose int value picks a MODE_* constant; onCreate falls back to -1 when it
     * is absent, which matches no branch, so the fragment is then attached with neither a
     * preselection nor a click listener.
     */
    public static final String MODE = "mode";
    public static final int MODE_CREATE = 1;
    public static final int MODE_SINGLE_SLCT = 2;
    public static final String SINGLE_DATA = "SINGLE_DATA";
    public static final int MODE_EDIT = 0;

    /**
     * Key for the incoming preselected list in edit mode; the confirmed selection is returned
     * under "datas", not under this key.
     */
    public static final String SELECTED_DATA = "data_slcted";
    /**
     * Read once in onCreate and checked again in onOptSelected, where only MODE_EDIT produces a
     * result.
     */
    private int curMode = -1;
    private PepSlct4MarkFragment fragmentLocalSlct;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.tv_push)
    TextView tvPush;

    /**
     * The forwarded copy built in the dialog's confirm handler; the listener updates its status
     * and may hand it back to the caller.
     */
    private IMMessage mNewMessage;
    /**
     * Message to forward, taken from the "message" extra; its type, content and path are copied,
     * and its from-sub-jid is compared in the listener.
     */
    private IMMessage mImMessage;
    /**
     * Both callbacks finish with RESULT_OK, so the caller cannot tell success from failure by
     * result code, only by the status on the returned message: 1 after onSuccess, -1 after
     * onError.
     */
    SendMessageListener mSendMessageListener = new SendMessageListener() {
        @Override
        public void onSuccess(final String msg_id, final String response) {
            NewMessageManager.getInstance().saveResponse2DB(msg_id, response);
            //更新当前状态
            mNewMessage.setStatus(1);
            Intent data = new Intent();
            // mNewMessage's from-sub-jid holds the chosen friend's user name, so "currentUser" is
            // attached only when that friend matches the original message's from-sub-jid.
            if (PepSlct4MarkActivity.this.mNewMessage.getFromSubJid().equals(mImMessage.getFromSubJid())) {
                data.putExtra("currentUser", PepSlct4MarkActivity.this.mNewMessage);
            }

            PepSlct4MarkActivity.this.setResult(RESULT_OK, data);
            PepSlct4MarkActivity.this.finish();
        }

        @Override
        public void onError(int error_code, String description, final String msg_id) {

            // Also called directly from the catch blocks with code -1 and the local row id, so a
            // local exception ends the screen the same way as a failed send.
            NewMessageManager.getInstance().saveResponse2DBErr(msg_id);
            //更新当前状态
            mNewMessage.setStatus(-1);
            Intent data = new Intent();
            if (PepSlct4MarkActivity.this.mNewMessage.getFromSubJid().equals(mImMessage.getFromSubJid())) {
                data.putExtra("currentUser", PepSlct4MarkActivity.this.mNewMessage);
            }
            PepSlct4MarkActivity.this.setResult(RESULT_OK, data);
            PepSlct4MarkActivity.this.finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pep_slct4_mark);
        ButterKnife.bind(this);
        tvFuxingTitle.setText("选择好友");
        curMode = getIntent().getIntExtra(MODE, -1);

        // May be null when the extra is absent; only the single-select path dereferences it.
        mImMessage =  getIntent().getParcelableExtra("message");

        // Created before the mode branches so that setSlctedData or setListener configure it
        // before attach runs.
        fragmentLocalSlct = new PepSlct4MarkFragment();
        if (curMode == MODE_EDIT) {
            tvPush.setText("确定");
            tvPush.setVisibility(View.VISIBLE);

            ArrayList<FriendBean> datas = getIntent().getParcelableArrayListExtra(SELECTED_DATA);
            if (datas != null) {
                fragmentLocalSlct.setSlctedData(datas);
            }
        } else if (curMode == MODE_SINGLE_SLCT) {
            // INVISIBLE keeps the view's layout space; in this mode a choice is made by tapping an
            // item, not by the push button.
            tvPush.setVisibility(View.INVISIBLE);
            fragmentLocalSlct.setListener(new PepSlct4MarkFragment.MyOnItemClickListener() {
                @Override
                public void itemClicked(final FriendBean data) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PepSlct4MarkActivity.this);
                    builder.setTitle("确定转发吗?")
                            .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String time = DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss.SSS");
                                    mNewMessage = new IMMessage();
                                    // An outgoing type is kept as is; any other type is mapped
                                    // through getReverseMessageType. Only the three _OUT cases
                                    // below send anything, so for any other type the row is saved
                                    // but the listener never fires and the screen stays open.
                                    if (MessageTypes.isOutput(mImMessage.getMsgType())) {
                                        mNewMessage.setMsgType(mImMessage.getMsgType());
                                    } else {
                                        mNewMessage.setMsgType(MessageTypes.getReverseMessageType(mImMessage.getMsgType()));
                                    }
                                    // The recipient's user name goes into from-sub-jid and their
                                    // display name into fname; the listener relies on this field.
                                    mNewMessage.setFromSubJid(data.getUsername());
                                    mNewMessage.setFname(data.getName());
                                    mNewMessage.setTime(time);
                                    mNewMessage.setNoticeType(Notice.CHAT_MSG);
                                    // Status 0 marks the message pending until the listener sets 1
                                    // or -1.
                                    mNewMessage.setStatus(0);
                                    mNewMessage.setContent(mImMessage.getContent());
                                    mNewMessage.setPath(mImMessage.getPath());
                                    /**
                                     * 首先保存一条msg入数据库
                                     */
                                    long message_id = NewMessageManager.getInstance().saveIMMessage(mNewMessage);
                                    // The database id becomes the message id, and its string form
                                    // is the msg_id given to the message builders and to onError.
                                    mNewMessage.setId(message_id);
                                    // The recent entry is written before sending, so it exists
                                    // even if the send fails.
                                    NewMessageManager.getInstance().saveRecentWithReadStatus(mNewMessage);

                                    // 2: 文字, 4: 图片, 6: 语音
                                    switch (mNewMessage.getMsgType()) {
                                        case MessageTypes.TYPE_WORD_OUT:
                                            try {
                                                NewBody mNewBody = CTIMClient.getInstance().chatManager().creatTextMessge(message_id + "", mNewMessage.getFromSubJid(), mNewMessage.getFname(), mNewMessage.getContent());
                                                CTIMClient.getInstance().chatManager().sendMessage(mNewBody, mSendMessageListener);
                                            } catch (Exception e) {
                                                // If creating or sending throws, the row is
                                                // marked failed as a failed send would be.
                                                ZSToast.showToast("信息发送失败");
                                                e.printStackTrace();
                                                mSendMessageListener.onError(-1, e.toString(), message_id + "");
                                            }
                                            break;
                                        case MessageTypes.TYPE_PIC_OUT:
                                            try {
                                                // An image is sent from the local path copied from
                                                // the original message.
                                                NewBody mNewBody = CTIMClient.getInstance().chatManager().creatPicMessage(message_id + "", mNewMessage.getFromSubJid(), mNewMessage.getFname(), mNewMessage.getPath(), null);
                                                CTIMClient.getInstance().chatManager().sendMessage(mNewBody, mSendMessageListener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ZSToast.showToast("信息发送失败");
                                                mSendMessageListener.onError(-1, e.toString(), message_id + "");
                                            }
                                            break;
                                        case MessageTypes.TYPE_VOC_OUT:
                                            try {
                                                // The content holds a duration that is multiplied by
                                                // 1000, e.g. "5" gives 5000; non-numeric content
                                                // throws NumberFormatException, which the catch
                                                // turns into a failure.
                                                NewBody mNewBody = CTIMClient.getInstance().chatManager().creatVoiceMessge(message_id + "", mNewMessage.getFromSubJid(), mNewMessage.getFname(), mNewMessage.getPath(), Integer.parseInt(mNewMessage.getContent()) * 1000);
                                                CTIMClient.getInstance().chatManager().sendMessage(mNewBody, mSendMessageListener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ZSToast.showToast("信息发送失败");
                                                mSendMessageListener.onError(-1, e.toString(), message_id + "");
                                            }
                                            break;
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling closes the dialog before any message is created, so
                            // nothing is saved or sent.
                            dialog.cancel();
                        }
                    }).show();
                }
            });
        }
        // Runs in every mode, including an unknown one.
        attach(fragmentLocalSlct);
    }

    /**
     * Replaces whatever fragment is in rl_container; commit() schedules the transaction rather
     * than running it immediately.
     */
    private void attach(Fragment f) {
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.replace(R.id.rl_container, f);
        mTransaction.commit();
    }


    @OnClick({R.id.iv_back, R.id.tv_push})
    public void onOptSelected(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_push:
                // The adapter can still be null if the fragment has not built its list, in which
                // case the press is ignored.
                if (fragmentLocalSlct != null && fragmentLocalSlct.getAdapter() != null) {
                    Map<Integer, String> selectedMap = fragmentLocalSlct.getAdapter().getSelectedMap();
                    // With nothing checked the user gets a toast and the screen stays open.
                    if (selectedMap == null || selectedMap.size() == 0) {
                        ZSToast.showToast("请选择至少一位好友");
                        return;
                    }

                    // The selected map's keys are positions into this list and its values are
                    // ignored; e.g. keys {0, 3} return datas.get(0) and datas.get(3), in the map's
                    // key iteration order.
                    List<FriendBean> datas = fragmentLocalSlct.getAdapter().getData();
                    // In modes other than MODE_EDIT a non-empty selection does nothing here.
                    if (curMode == MODE_EDIT) {
                        Intent intent = new Intent();
                        ArrayList<FriendBean> selected = new ArrayList<>();
                        for (Integer i : selectedMap.keySet()) {
                            selected.add(datas.get(i));
                        }
                        intent.putParcelableArrayListExtra("datas", selected);
                        setResult(RESULT_OK, intent);
                        this.finish();
                    }
                }
                break;
        }
    }

}
