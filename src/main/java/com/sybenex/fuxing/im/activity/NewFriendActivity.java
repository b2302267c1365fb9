/*
 * Lists incoming friend requests and lets the user accept or decline each one. A single server
 * request fills the shared data list, and the adapter draws rows from that list. Accepting or
 * declining calls the SDK contact manager, and its callbacks change the list in place. An accept
 * marks the row as added and records the new friend in the in-memory friend list and the local
 * store. A decline removes the row.
 */
package com.sybenex.fuxing.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.NewFriendBean;
import com.dralero.ctimsdkshort.listener.GetNewFriendListener;
import com.dralero.ctimsdkshort.listener.ReceiveFriendListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.ContactorContractor;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友：好友申请列表，接受或拒绝
 */
public class NewFriendActivity extends BaseActivity {
    /**
     * Only one page is requested, from offset 0 with this size.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Shared by the adapter and the SDK callbacks. Every change is followed by
     * notifyDataSetChanged.
     */
    private List<NewFriendBean> data = new ArrayList<>();
    private NewFriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        ((TextView) findViewById(R.id.tv_main_title)).setText("新的朋友");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lvNewFriend = (ListView) findViewById(R.id.lv_new_friend);
        // The empty view is shown while the adapter reports no rows.
        lvNewFriend.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new NewFriendAdapter();
        lvNewFriend.setAdapter(adapter);
        loadRequests();
    }

    private void loadRequests() {
        CTIMClient.getInstance().contactManager().getNewFriendListFromServer(0, PAGE_SIZE, new GetNewFriendListener() {
            @Override
            public void onGetNewFriendSuccess(List<NewFriendBean> newFriends) {
                // The list is replaced, not appended to, so loading again does not duplicate rows.
                data.clear();
                data.addAll(newFriends);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetNewFriendFailed(int code, String message) {
                ZSToast.showToast("获取好友申请失败：" + message);
            }
        });
    }

    /**
     * 接受（accept=true）或拒绝一条申请
     */
    private void reply(final NewFriendBean bean, final boolean accept) {
        // One listener serves both the accept call and the decline call below.
        ReceiveFriendListener listener = new ReceiveFriendListener() {
            @Override
            public void onDeclineFriendSuccess() {
                //拒绝后从列表移除
                data.remove(bean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAcceptFriendSuccess(FriendBean friendBean) {
                // Flag "1" makes the row show its added state instead of the buttons.
                bean.setFlag("1");
                adapter.notifyDataSetChanged();
                // Updates the in-memory friend list so other screens see the new friend without
                // reloading.
                ContactorContractor.I().getFriendList().add(friendBean);
                try {
                    // A failure to save locally is only logged, so the success toast still shows.
                    NewMessageManager.getInstance().save2Im_friend_info(friendBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ZSToast.showToast("已添加 " + friendBean.getName() + " 为好友");
            }

            @Override
            public void onReplyFriendFailed(int code, String message) {
                ZSToast.showToast(message);
            }
        };
        if (accept) {
            // Both calls pass the request id together with the asker's account and display name.
            CTIMClient.getInstance().contactManager().acceptInvitation(bean.getId(), bean.getAsker(), bean.getAskername(), listener);
        } else {
            CTIMClient.getInstance().contactManager().declineInvitation(bean.getId(), bean.getAsker(), bean.getAskername(), listener);
        }
    }

    private class NewFriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public NewFriendBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old visibility and listeners, so every one of them is set
            // again below for the current bean.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewFriendActivity.this).inflate(R.layout.item_new_friend, parent, false);
            }
            final NewFriendBean bean = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getAskername());
            ((TextView) convertView.findViewById(R.id.tv_remark)).setText(bean.getRemark());
            Button btnAccept = (Button) convertView.findViewById(R.id.btn_accept);
            Button btnDecline = (Button) convertView.findViewById(R.id.btn_decline);
            TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);
            //flag：1已接受，-1已拒绝，其余待处理
            boolean pending = !"1".equals(bean.getFlag()) && !"-1".equals(bean.getFlag());
            btnAccept.setVisibility(pending ? View.VISIBLE : View.GONE);
            btnDecline.setVisibility(pending ? View.VISIBLE : View.GONE);
            tvState.setVisibility(pending ? View.GONE : View.VISIBLE);
            // The text is set even when the label is hidden. It only shows for flags "1" ("已添加")
            // and "-1" ("已拒绝").
            tvState.setText("1".equals(bean.getFlag()) ? "已添加" : "已拒绝");
            // New listeners are bound on each call so a recycled row acts on the bean it now
            // shows.
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply(bean, true);
                }
            });
            btnDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply(bean, false);
                }
            });
            return convertView;
        }
    }
}
