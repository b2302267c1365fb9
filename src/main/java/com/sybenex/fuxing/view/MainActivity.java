/*
 * Hosts four tab fragments from FragmentFactory in one container. All four are added when the
 * activity is created, and switching tabs only shows and hides them, so each keeps its state. A
 * local broadcast receiver and onResume both refresh the unread badge on the message tab. onResume
 * also reloads the web tabs once whenever a flag in SPUtils has been set. EventBus events from H5
 * pages drive re-login, logout with confirmation, web tab reloads and opening new web pages.
 */
package com.sybenex.fuxing.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.im.activity.ContactActivity;
import com.sybenex.fuxing.im.activity.SearchFriendActivity;
import com.sybenex.fuxing.im.factory.FragmentFactory;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.DialogUtils;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.base.BaseFragment;
import com.sybenex.fuxing.view.login.LogOutUtils;
import com.sybenex.fuxing.view.webview.FragmentIndex;
import com.sybenex.fuxing.view.webview.FragmentMine;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.view.webview.WebJsBridge;
import com.sybenex.fuxing.widget.DullySwipeRefreshLayout;
import com.sybenex.fuxing.widget.MeaasgePopupWindow;
import com.sybenex.fuxing.widget.MyWebview;

import org.json.JSONObject;

/**
 * 主界面：底部导航切换四个页面（首页、消息、发现、我的），页面来自FragmentFactory。
 * wv_mine和下拉刷新在“我的”页面的布局里，所以在碎片视图建好后（onStart）才绑定。
 */
public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {
    /**
     * The tab constants are positions shared by TITLES, ICONS, the fragments array and
     * FragmentFactory.getFragment.
     */
    public static final int TAB_INDEX = 0;
    public static final int TAB_IM = 1;
    public static final int TAB_FIND = 2;
    public static final int TAB_MINE = 3;
    /**
     * Used both as the bottom bar labels and as the header title for the selected tab.
     */
    private static final String[] TITLES = {"首页", "消息", "发现", "我的"};
    private static final int[] ICONS = {android.R.drawable.ic_menu_view, android.R.drawable.ic_dialog_email,
            android.R.drawable.ic_menu_compass, android.R.drawable.ic_menu_myplaces};

    @BindView(R.id.fl_content)
    FrameLayout mFlContent;
    @BindView(R.id.bnb_main)
    BottomNavigationBar mBnbMain;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.sdv_right)
    SimpleDraweeView sdvRight;
    @BindView(R.id.tv_push)
    TextView tvPush;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.wv_mine)
    MyWebview mWebView;
    @BindView(R.id.swipe_container)
    DullySwipeRefreshLayout swipeRefreshLayout;

    private Unbinder unbinder;
    /**
     * One fragment per tab, indexed by the TAB_ constants.
     */
    private BaseFragment[] fragments = new BaseFragment[4];
    /**
     * -1 until the first tab is selected.
     */
    private int currentTab = -1;
    /**
     * Stays null until initView runs, and updateUnreadPage returns early while it is null, so
     * broadcasts that arrive before onStart are ignored.
     */
    private TextBadgeItem unreadBadge;
    /**
     * Kept so onDestroy can unregister this same instance.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuxing_activity_main_tabs);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = FragmentFactory.getFragment(i);
            // Each fragment gets a distinct tag, "tab0" through "tab3".
            ft.add(R.id.fl_content, fragments[i], "tab" + i);
            if (i != TAB_INDEX) {
                // Hidden fragments still create their views; only home is shown at first.
                ft.hide(fragments[i]);
            }
        }
        // commit() only queues the transaction; the fragments' views exist once super.onStart()
        // has run it.
        ft.commit();
        //收到新消息时刷新未读数
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateUnreadPage();
            }
        };
        IntentFilter filter = new IntentFilter();
        // New private messages and new group messages both trigger the same badge refresh.
        filter.addAction("roster.newmessage");
        filter.addAction("roster.groupmessage");
        // Registered once here and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //碎片的视图此时已建好
        if (unbinder == null) {
            // Binding through the activity finds views anywhere in its window, including those
            // inside attached fragments.
            unbinder = ButterKnife.bind(this);
            initView();
        }
    }

    private void initView() {
        ivBack.setImageResource(android.R.drawable.ic_menu_agenda);
        // The badge starts hidden and is attached only to the message tab item.
        unreadBadge = new TextBadgeItem().hide();
        for (int i = 0; i < TITLES.length; i++) {
            BottomNavigationItem item = new BottomNavigationItem(ICONS[i], TITLES[i]);
            if (i == TAB_IM) {
                item.setBadgeItem(unreadBadge);
            }
            mBnbMain.addItem(item);
        }
        mBnbMain.setMode(BottomNavigationBar.MODE_FIXED);
        mBnbMain.setTabSelectedListener(this);
        mBnbMain.setFirstSelectedPosition(TAB_INDEX).initialise();
        // Called directly so the header title and icon visibility match the first tab right after
        // setup.
        onTabSelected(TAB_INDEX);
        //“我的”页面下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
                // The spinner stops at once instead of waiting for the reload to finish.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onTabSelected(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == position) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        // commitAllowingStateLoss lets a tab switch after onSaveInstanceState go through instead
        // of throwing.
        ft.commitAllowingStateLoss();
        currentTab = position;
        // position must be 0 to 3 to index TITLES.
        tvFuxingTitle.setText(TITLES[position]);
        //通讯录、搜索、添加只在消息页显示
        int imVisibility = position == TAB_IM ? View.VISIBLE : View.GONE;
        ivBack.setVisibility(imVisibility);
        ivSearch.setVisibility(imVisibility);
        ivAdd.setVisibility(imVisibility);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    @OnClick({R.id.iv_back, R.id.iv_search, R.id.iv_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                //通讯录
                startActivity(new Intent(mContext, ContactActivity.class));
                break;
            case R.id.iv_search:
                Intent search = new Intent(mContext, SearchFriendActivity.class);
                // Sends the extra mode=search to SearchFriendActivity.
                search.putExtra("mode", "search");
                startActivity(search);
                break;
            case R.id.iv_add:
                // The popup is anchored to the add icon that was tapped.
                new MeaasgePopupWindow(this).showHeadMenu(view);
                break;
        }
    }

    /**
     * 刷新消息页的未读数
     */
    public void updateUnreadPage() {
        if (unreadBadge == null) {
            return;
        }
        int unread = NewMessageManager.getInstance().getAllRecentStatus();
        if (unread > 0) {
            // The label is capped at 99: 150 shows "99+", while 42 shows "42".
            unreadBadge.setText(unread > 99 ? "99+" : String.valueOf(unread));
            unreadBadge.show();
        } else {
            unreadBadge.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //js桥回到本页（关闭的H5页面不再接收桥的调用）
        WebJsBridge.getInstance(this);
        updateUnreadPage();
        //H5页面关闭时要求刷新
        if (SPUtils.getBoolean(mContext, "web_reload", false)) {
            SPUtils.saveBoolean(mContext, "web_reload", false);
            reloadWebTabs();
        }
    }

    private void reloadWebTabs() {
        // The casts need FragmentFactory to return a FragmentIndex at position 0 and a
        // FragmentMine at position 3. The null checks skip a tab whose web view does not exist
        // yet.
        if (((FragmentIndex) fragments[TAB_INDEX]).mWebView != null) {
            ((FragmentIndex) fragments[TAB_INDEX]).mWebView.reload();
        }
        if (((FragmentMine) fragments[TAB_MINE]).mWebView != null) {
            ((FragmentMine) fragments[TAB_MINE]).mWebView.reload();
        }
    }

    @Override
    public void onEvent(MsgEvent.Event event) {
        // event.message is cast to an int action code; codes with no case are ignored.
        int action = (int) event.message;
        switch (action) {
            //H5要求重新登录
            case 0:
                if (isCurrActivity()) {
                    // The IM logout result is ignored, and local login info is cleared right away
                    // without waiting for it.
                    CTIMClient.getInstance().logout(new CTIMCallBack() {
                        @Override
                        public void onSuccess(String msg) {
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                        }
                    });
                    LogOutUtils.clearLoginInfo(this);
                }
                break;
            //H5退出登录
            case 1:
                if (isCurrActivity()) {
                    // The confirm dialog is built on the UI thread, whatever thread delivered the
                    // event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(MainActivity.this, "退出登录", "确定要退出登录吗？",
                                    "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Logout runs only on confirm; the cancel button has
                                            // no listener, so it just closes the dialog.
                                            LogOutUtils.logoutFuxing(MainActivity.this);
                                        }
                                    }, "取消", null);
                        }
                    });
                }
                break;
            // Unlike cases 0, 1 and 100, this reload is not gated by isCurrActivity().
            case 22:
                // WebView calls must run on the UI thread, so the reload is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadWebTabs();
                    }
                });
                break;
            //H5调用原生方法：首页和我的页面里打开新页面
            case 100:
                if (isCurrActivity()) {
                    try {
                        // p1 is a JSON string carrying "method" and "params". optString gives the
                        // text form of params whether it is a nested object or a string holding
                        // JSON, so both can be parsed again.
                        JSONObject json = new JSONObject((String) event.p1);
                        if ("launchWebview".equals(json.optString("method"))) {
                            // getString throws when url is missing; the catch below logs it.
                            String url = new JSONObject(json.optString("params")).getString("url");
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("url", url);
                            // Goes through UIUtils, which starts the page with the application
                            // context and NEW_TASK.
                            UIUtils.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Any parse error or missing field ends here and only logs; other method
                        // names fall through silently.
                        ZSLog.e("Invalid webview call: " + event.p1);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate, and unbinding drops the bound view
        // references before the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
