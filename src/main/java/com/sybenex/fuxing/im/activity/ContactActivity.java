/*
 * Shows the friend list sorted by first letters, with a side index bar that jumps the list to a
 * letter. Data comes from two places. refreshData copies the locally stored friends into the
 * adapter, and startdownLoad fetches all friends from the server, replaces the local store with
 * them and refills the adapter. onCreate binds views and starts a server sync, while onResume and
 * three local broadcast actions re-read the local store and fall back to a server fetch when it is
 * empty.
 */
package com.sybenex.fuxing.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.listener.GetFriendListListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.ContactAdapter;
import com.sybenex.fuxing.im.comm.ContactorContractor;
import com.sybenex.fuxing.im.utils.ChatUtil;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.im.view.QuickIndexView;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人列表页
 *
 */
public class ContactActivity extends BaseActivity {
  private ListView contactList = null;
  private ContactAdapter adapter;
  private BroadcastReceiver receiver;
  private QuickIndexView qiv_main;
  private TextView tv_main_word;
  private ProgressBar pb_org_load;
  private TextView tv_tip;
  @BindView(R.id.iv_back)
  ImageView ivBack;
  @BindView(R.id.tv_main_title)
  TextView tvTitle;
  @BindView(R.id.iv_search)
  ImageView ivSearch;
  @BindView(R.id.iv_add)
  ImageView ivAdd;
  @BindView(R.id.tv_sync)
  TextView tvSync;

  /**
   * refreshData runs before super.onResume. Because initView already created the adapter in
   * onCreate, the first resume fills it from local data while the server sync is still running.
   */
  @Override
  public void onResume() {//每次进入activity都refresh好友列表
    refreshData();
    super.onResume();
  }

  private void refreshData() {
    List<FriendBean> friendList = NewMessageManager.getInstance().queryFriends();
    // A missing or empty local store starts a full server download instead.
    if (friendList == null || friendList.size() == 0) {
      startdownLoad();

    } else {
      // Guards against running before initView has created the adapter; in that case nothing is
      // copied.
      if (adapter != null) {
        adapter.clearList();
        for (int i = 0; i < friendList.size(); i++) {
          if (adapter != null) {
            adapter.add(friendList.get(i));
          }
        }
        // Orders the adapter's data with MyPinyinComparator before the notify below.
        Collections.sort(adapter.getData(), new MyPinyinComparator());
      }
    }
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_contact);
    ButterKnife.bind(this);
    receiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        // All three actions lead to the same re-read of local friends.
        if (intent.getAction() != null && intent.getAction().equals("invite")) {
          refreshData();
        } else if (intent.getAction() != null && intent.getAction().equals("ACTION_RECVcbank")) {
          refreshData();
        } else if (intent.getAction() != null && intent.getAction().equals("deletecbank")) {

          refreshData();
        }
      }
    };

    // 注册广播
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("invite");
    intentFilter.addAction("ACTION_RECVcbank");
    intentFilter.addAction("deletecbank");
    // The receiver is registered with LocalBroadcastManager, so only broadcasts sent through that
    // manager in this process arrive. onDestroy unregisters it.
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    // initView creates the adapter and starts the first server sync.
    initView();

  }

  public void initView() {
    tvTitle.setText("通讯录");
    ivSearch.setVisibility(View.VISIBLE);
    ivAdd.setVisibility(View.VISIBLE);
    tv_main_word = (TextView) findViewById(R.id.tv_main_word);
    tv_tip = (TextView) findViewById(R.id.tv_tip);
    pb_org_load = (ProgressBar) findViewById(R.id.pb_org_load);

    qiv_main = (QuickIndexView) findViewById(R.id.qiv_main);
    qiv_main.setOnIndexChangedListener(new QuickIndexView.OnIndexChangedListener() {
      @Override
      public void onIndexChanged(String word) {// 显示当前滑到的索引字母
        tv_main_word.setText(word);
        tv_main_word.setVisibility(View.VISIBLE);
        // 根据滑动的字母,到集合中找对应汉字的索引值,显示对应的item的位置
        if(adapter.getLettermap().containsKey(word)){
          contactList.setSelection(adapter.getLettermap().get(word));
        }
      }

      @Override
      public void onUp() {
        tv_main_word.setVisibility(View.GONE);
      }
    });

    contactList = (ListView) findViewById(R.id.lv_contacts);
    adapter = new ContactAdapter(this);
    contactList.setAdapter(adapter);

    // 设置点击条目的事件监听
    contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendBean friendBean = adapter.getItem(position);
        // The last argument is the literal string null, not a null reference.
        ChatUtil.createChatActivity(mContext, friendBean.getUsername(), friendBean.getName(), "null");
      }
    });
    // Either server callback in startdownLoad closes this dialog.
    mloadingDialog.showDialog("同步中...");
    syncContactors();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Exceptions from unregistering are ignored so teardown can continue.
    try {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    } catch (Exception e) {
    }

  }

  @OnClick(value = {R.id.iv_back, R.id.iv_add, R.id.tv_sync, R.id.iv_search})
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.iv_add:
        // Clears the new-friend notice before opening the add-friend screen.
        ContactorContractor.clearNewFriendNotice(mContext);

        mContext.startActivity(new Intent(mContext, AddFriendActivity.class));
        break;
      case R.id.tv_sync:
        mloadingDialog.showDialog("同步中...");
        syncContactors();
        break;
      case R.id.iv_search:
        Intent infointent = new Intent();
        infointent.setClass(ContactActivity.this,
            SearchFriendActivity.class);
        infointent.putExtra("mode", "search");
        startActivity(infointent);
      default:
      break;
    }
  }

  /**
   * Rounds dips to pixels. Density 1.5 and 3 dip give 4.5 + 0.5 = 5.0, which casts to 5. Density 2
   * and 10 dip give 20.5, which truncates to 20.
   */
  public int dip2px(int dipValue) {
    float r = getResources().getDisplayMetrics().density;
    return (int) (dipValue * r + 0.5f);
  }

  public void syncContactors() {
    startdownLoad();
  }

  private void startdownLoad() {
    // The list is emptied at once and stays blank until the server answers.
    if (adapter != null) {
      adapter.clearList();
    }
    CTIMClient.getInstance().contactManager()
        .getAllFriendsFromServer(new GetFriendListListener() {
          @Override
          public void onGetFriendListSuccess(List<FriendBean> friendBean) {
            ZSLog.i("friendSize:" + friendBean.size());
            mloadingDialog.dismiss();
            try {
              if (adapter != null) {
                adapter.clearList();
              }
              // The whole local friend table is replaced by the server list. Each friend is saved
              // and added to the adapter in the same pass.
              NewMessageManager.getInstance().deleteAllFriend();
              for (int i = 0; i < friendBean.size(); i++) {
                NewMessageManager.getInstance().save2Im_friend_info(friendBean.get(i));
                adapter.add(friendBean.get(i));
              }
              Collections.sort(adapter.getData(), new MyPinyinComparator());
              adapter.notifyDataSetChanged();
              // The tip shows when one friend or none is listed.
              if (adapter.getData() != null &&  adapter.getData().size()<=1) {
                tv_tip.setVisibility(View.VISIBLE);
              }else {
                tv_tip.setVisibility(View.GONE);
              }
            } catch (Exception e) {
              // Any exception here is printed and dropped, and the dialog was already dismissed
              // above.
              e.printStackTrace();
            }
          }

          @Override
          public void onGetFriendListFailed(int failCode, String message) {
            ZSLog.i(failCode + message);
            // On failure the adapter stays empty, because it was cleared before the request.
            mloadingDialog.dismiss();
          }
        });
  }

  /**
   * 按拼音首字母排序好友
   *
   */
  private static class MyPinyinComparator implements Comparator<FriendBean> {
    @Override
    public int compare(FriendBean o1, FriendBean o2) {
      // Friends with null first letters sort to the front, equal among themselves.
      if (o1.getFirstLetters() == null) {
        return o2.getFirstLetters() == null ? 0 : -1;
      } else if (o2.getFirstLetters() == null) {
        return 1;
      }
      return getCompareResult(o1.getFirstLetters(), o2.getFirstLetters());
    }

    /**
     * Empty strings sort first. Otherwise the result is the sign of String.compareTo, so ab
     * against ac gives -1 and b against a gives 1. Only equal strings reach the recursive branch,
     * which removes one character per call until both are empty and 0 is returned: ab,ab then b,b
     * then empty,empty gives 0.
     */
    private int getCompareResult(String py1, String py2) {
      if (py1.length() == 0 && py2.length() == 0) {
        return 0;
      } else if (py1.length() == 0) {
        return -1;
      } else if (py2.length() == 0) {
        return 1;
      }
      if (py1.compareTo(py2) > 0) {
        return 1;
      } else if (py1.compareTo(py2) < 0) {
        return -1;
      } else if (py1.compareTo(py2) == 0) {
        return getCompareResult(py1.substring(1), py2.substring(1));
      }
      return 0;
    }
  }
}
