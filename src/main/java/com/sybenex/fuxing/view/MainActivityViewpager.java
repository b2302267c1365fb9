/*
 * Main screen with four tabs. A LazyViewpager holds the index, conversation, find and mine
 * fragments, and a RadioGroup stays in step with it in both directions. Bus events arriving in
 * onEvent can reload the web views of the index and mine fragments, log a call from a web page, or
 * fill the share fields and open a share board. A click on that board builds a web share through
 * the Umeng social library. The back-press helper quits only after two presses within two seconds.
 */
package com.sybenex.fuxing.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.base.MyFragmentPagerAdapter;
import com.sybenex.fuxing.view.find.FragmentFind;
import com.sybenex.fuxing.view.im.ConversationFragment;
import com.sybenex.fuxing.view.webview.FragmentIndex;
import com.sybenex.fuxing.view.webview.FragmentMine;
import com.sybenex.fuxing.widget.LazyViewpager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityViewpager extends BaseActivity {

    /**
     * Static, so these refer to the buttons of whichever instance last ran initView.
     */
    public static RadioButton rb_index;
    public static RadioButton rb_im;
    public static RadioButton rb_find;
    public static RadioButton rb_mine;

    private Fragment fg;

    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    private MyFragmentPagerAdapter mFragmentAdapter;

    private LazyViewpager myview_pager;

    private RadioGroup main_radio;

    private Context mContext;

    private String username;
    private String password;

    private Intent intent;


    /**
     * Timestamps of the last two back presses, newest at index 0. Both start at 0, so the first
     * press always counts as a single press.
     */
    private long[] times = new long[]{0, 0};

    /**
     * Share content, set by action 28 in onEvent and read when a share-board target is clicked.
     */
    private String mShareUrl;
    private String mLogoUrl;
    private String mShareText;
    private String mShareTitle;

    // 首页界面实体
    private FragmentIndex fragmentIndex;
    private ConversationFragment fragmentIM;
    private FragmentFind fragmentFind;
    private FragmentMine fragmentMine;

    /**
     * Page indexes. They must match the order in which initView adds fragments to mFragmentList.
     */
    public static final int PAGER_INDEX = 0;
    public static final int PAGER_IM = 1;
    public static final int PAGER_FIND = 2;
    public static final int PAGER_MINE = 3;


    private UMImage mLogo;
    /**
     * Only a successful share is reported to the user. Error, cancel and start callbacks do
     * nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ZSLog.i(TAG + "==onResult-->分享成功1");
            ZSToast.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    /**
     * Runs after the user picks a platform on the board opened in onEvent. It reads the share
     * fields and mLogo at that moment, so they must be set before open() is called.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMWeb web = new UMWeb(mShareUrl);
            web.setTitle(mShareTitle);
            web.setThumb(mLogo);
            web.setDescription(mShareText);
            new ShareAction(MainActivityViewpager.this).setPlatform(share_media).setCallback(umShareListener).withMedia(web).share();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list, which quitApp clears.
        FuxingApplication.addActivity(this);
        setContentView(R.layout.fuxing_activity_main);
        mContext = this;
        // Saved phone and password, each an empty string when nothing is stored.
        username = SPUtils.getString(mContext, "phone", "");
        password = SPUtils.getString(mContext, "pwd", "");
        initView();
    }

    protected void initView() {
        rb_index = (RadioButton) findViewById(R.id.rb_index);
        rb_im = (RadioButton) findViewById(R.id.rb_im);
        rb_find = (RadioButton) findViewById(R.id.rb_find);
        rb_mine = (RadioButton) findViewById(R.id.rb_mine);

        myview_pager = (LazyViewpager) findViewById(R.id.myview_pager);
        fragmentIndex = new FragmentIndex();
        fragmentIM = new ConversationFragment();
        fragmentFind = new FragmentFind();
        fragmentMine = new FragmentMine();

        mFragmentList.add(fragmentIndex);
        mFragmentList.add(fragmentIM);
        mFragmentList.add(fragmentFind);
        mFragmentList.add(fragmentMine);

        // The adapter's order matches the PAGER_ constants, and both listeners rely on it.
        mFragmentAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        myview_pager.setAdapter(mFragmentAdapter);
        myview_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        myview_pager.setOffscreenPageLimit(0);
        main_radio = (RadioGroup) findViewById(R.id.rg_houselist);
        // Maps a tab tap to a page. Passing false to setCurrentItem jumps there without animation.
        // The page listener checks the radio back, but RadioGroup.check on an id that is already
        // checked returns without notifying, so the two listeners do not loop.
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_index:
                        myview_pager.setCurrentItem(PAGER_INDEX, false);
                        break;

                    case R.id.rb_im:
                        myview_pager.setCurrentItem(PAGER_IM, false);
                        break;

                    case R.id.rb_find:
                        myview_pager.setCurrentItem(PAGER_FIND, false);
                        break;

                    case R.id.rb_mine:
                        myview_pager.setCurrentItem(PAGER_MINE, false);
                        break;

                }

            }
        });
        // Runs after the listener is attached, so it also moves the pager to the index page.
        main_radio.check(R.id.rb_index);

    }

    /**
     * Double-press exit: arraycopy moves the previous press into times[1] before times[0] gets the
     * current time. For example, presses at 10000 ms and 11500 ms are 1500 apart, which is not
     * over 2000, so the app quits. Presses 3000 ms apart only show the toast again. Any other
     * class name falls through to normal back handling and removes the activity from the
     * application's list.
     */
    private void back() {
        String clazzName = this.getClass().getSimpleName();
        if (clazzName.equalsIgnoreCase("mainactivity")) {
            System.arraycopy(times, 0, times, 1, 1);
            times[0] = System.currentTimeMillis();
            if (times[0] - times[1] > 2000) {
                ZSToast.showToast("再按一次退出程序");
            } else {
                quitApp();
            }
        } else if (clazzName.equalsIgnoreCase("WelcomeActivity")) {
            quitApp();
        } else {
            super.onBackPressed();
            FuxingApplication.removeActivity(this);
        }
    }

    @Override
    public void quitApp() {
        FuxingApplication.clearActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ZSLog.i("main resume ----");

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * message is cast to int, so it must hold an Integer. Actions 100 and 28 also need p1 to be a
     * String, and they act only when isCurrActivity() is true.
     */
    @Override
    public void onEvent(MsgEvent.Event msgEvent) {
        int action = (int) msgEvent.message;
        switch (action) {
            case 22:
                ZSLog.e("==onEvent,MSG_RELOAD 2");
                // Each reload has its own try, so a failure in one fragment does not skip the
                // other.
                try {
                    fragmentIndex.mWebView.reload();
                } catch (Exception e) {
                    ZSLog.e("==onEvent,e-->" + e.getMessage());
                }
                try {
                    fragmentMine.mWebView.reload();
                } catch (Exception e) {
                    ZSLog.e("==onEvent,e-->" + e.getMessage());
                }
                break;
            case 100:
                if (isCurrActivity()) {
                    String jsonParams = (String) msgEvent.p1;
                    ZSLog.i("==jsonParams 1--> " + jsonParams);
                    try {
                        JSONObject json = new JSONObject(jsonParams);
                        // getString throws when "method" is missing, which lands in the catch.
                        // params and callback default to empty strings.
                        String method = json.getString("method");
                        String params = json.optString("params");
                        String callback = json.optString("callback");
                        ZSLog.i("Webview call: " + json.toString(2));
                    } catch (JSONException e) {
                        ZSLog.e("Invalid webview call: " + jsonParams);
                    }
                }
                break;
            case 28:
                if (isCurrActivity()) {
                    String jsonParams = (String) msgEvent.p1;
                    try {
                        JSONObject json = new JSONObject(jsonParams);
                        // optString returns an empty string for a missing key. If the JSON fails
                        // to parse, these fields keep their earlier values and the board still
                        // opens.
                        mLogoUrl = json.optString("logo");
                        mShareText = json.optString("text");
                        mShareTitle = json.optString("title");
                        mShareUrl = json.optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // mLogo is built before open(), so the board's click handler has a thumbnail
                    // ready.
                    mLogo = new UMImage(this, mLogoUrl);
                    new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setShareboardclickCallback(shareBoardlistener).open();
                }
                break;
        }
    }


    /**
     * Maps a page to a tab, keeping the RadioGroup in step whenever the pager changes page, swipes
     * included.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case PAGER_INDEX:

                    main_radio.check(R.id.rb_index);
                    break;
                case PAGER_IM:

                    main_radio.check(R.id.rb_im);
                    break;
                case PAGER_FIND:

                    main_radio.check(R.id.rb_find);
                    break;

                case PAGER_MINE:


                    main_radio.check(R.id.rb_mine);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

    }


}
