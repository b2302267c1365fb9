/*
 * Shows a user's profile. Avatar and name are drawn at once from local data, then two server
 * lookups run. getPersonInfoFromServer decides whether the chat or the add button appears. The
 * GETUSERINFO HTTP response is parsed and posted through EventBus as an event with code 7, which
 * onEvent uses to fill in the phone, organisation and up to three album photos. Chat opens a
 * conversation and add sends a friend request, and both finish the screen on success.
 */
package com.sybenex.fuxing.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.listener.GetFriendListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.zhy.http.okhttp.callback.StringCallback;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.api.bean.netbean.FriendUserBean;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.ChatUtil;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.manager.ZSIMManager;
import com.sybenex.fuxing.utils.MyOkHttpUtils;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.find.PersonalEstablishActivity;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Profile screen for the user given by the "tojid" and "toname" extras. "tojid" must be present
 * because it is split unchecked. The part before '@' is the user name sent to the server and
 * handed to the chat and the friend request, e.g. "1001@host" → "1001".
 */
public class PersonInfoActivity extends BaseActivity {

    private Context context;
    private Button btn_chat;
    private Button btn_add;
    private AsyncHttpClient client;
    protected String tojid;
    protected String toname;
    /**
     * Found again by findViewById for R.id.image and R.id.person_name, so these point at the same
     * views as image and personName.
     */
    private CircleTextImageView circleTextImageView;
    private TextView imagename;
    @BindView(R.id.image)
    CircleTextImageView image;
    @BindView(R.id.person_name)
    TextView personName;
    @BindView(R.id.person_phonenum)
    TextView personPhonenum;
    @BindView(R.id.tv_xiangce)
    TextView tvXiangce;
    @BindView(R.id.tv_party)
    TextView tvParty;
    @BindView(R.id.person_party)
    TextView personParty;
    @BindView(R.id.iv_xiangce_1)
    SimpleDraweeView ivXiangce1;
    @BindView(R.id.iv_xiangce_2)
    SimpleDraweeView ivXiangce2;
    @BindView(R.id.iv_xiangce_3)
    SimpleDraweeView ivXiangce3;
    @BindView(R.id.ll_xiangce)
    LinearLayout llXiangce;
    @BindView(R.id.ll_orgunit)
    LinearLayout llOrgunit;
    /**
     * Set from the HTTP response, then set again from the event payload in onEvent.
     */
    private FriendUserBean frientBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.person_info);
        ButterKnife.bind(this);
        // Both extras must be read before init, which, like every click handler, splits tojid.
        tojid = getIntent().getStringExtra("tojid");
        toname = getIntent().getStringExtra("toname");

        client = AsyncHttpWraper.getInstance().getClient();
        init();

    }

    private void init() {
        // Works only after ButterKnife.bind, because the title view is a bound field.
        initTitle();
        btn_chat = ((Button) findViewById(R.id.btn_chat));
        btn_add = ((Button) findViewById(R.id.btn_add));
        circleTextImageView = (CircleTextImageView) findViewById(R.id.image);
        imagename = (TextView) findViewById(R.id.person_name);

        // Starts the profile request; its result reaches the views later through onEvent.
        initData();

        btn_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing here means going back from the chat skips this profile.
                ChatUtil.createChatActivity(context, tojid.split("@")[0], toname, "");
                finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed in both callbacks; success shows the server's message
                // and closes the screen, while failure leaves it open so the request can be
                // retried.
                final AsyncLoadingDialog ald = new AsyncLoadingDialog(PersonInfoActivity.this);
                ald.setTitle("请等待");
                ald.show();
                CTIMClient.getInstance().contactManager().addFriend(tojid.split("@")[0], toname, new CTIMCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        ald.dismiss();
                        ZSToast.showToast(msg);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ald.dismiss();
                        ZSToast.showToast(msg);
                    }
                });
            }
        });
        // The avatar cache is looked up with the full tojid, while the fallback colour uses only
        // the part before '@'.
        Bitmap bitmap = AvatarManager.getInstance(getBaseContext()).getOtherAvatar(tojid);
        if (bitmap != null) {
            circleTextImageView.setImageBitmap(bitmap);
            circleTextImageView.setText("");
        } else {
            // Color.parseColor throws IllegalArgumentException if the returned string is not a
            // colour it can parse.
            int fillColor = Color.parseColor(RandomColor.getColorBystaffNo(tojid.split("@")[0]));
            circleTextImageView.setFillColor(fillColor);
            circleTextImageView.setText(RandomColor.getName(toname));
        }
        imagename.setText(toname);
        // Button choice: on your own profile both buttons are hidden; an isfriend value above 0
        // shows only chat; anything else shows only add. E.g. isfriend "1" shows chat.
        CTIMClient.getInstance().contactManager().getPersonInfoFromServer(tojid.split("@")[0], new GetFriendListener() {
            @Override
            public void onGetFriendSuccess(FriendBean bean) {
                if (bean != null) {
                    Integer isfriend = Integer.valueOf(bean.getIsfriend());
                    if (ZSIMManager.getInstance().isMe(bean.getUsername())) {
                        btn_chat.setVisibility(View.GONE);
                        btn_add.setVisibility(View.GONE);
                    } else {
                        if (isfriend != null && isfriend > 0) {
                            btn_chat.setVisibility(View.VISIBLE);
                            btn_add.setVisibility(View.GONE);
                        } else {
                            btn_chat.setVisibility(View.GONE);
                            btn_add.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onGetFriendFailed(int code, String message) {
                // On failure only a toast appears, and the buttons keep the visibility set in the
                // layout.
                ZSToast.showToast(message);
            }
        });

    }

    /**
     * 获取个人详细资料
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        // The token comes from shared preferences and is empty if none was saved.
        map.put("token", SPUtils.getString(mContext, "TOKEN", ""));
        map.put("othername", tojid.split("@")[0]);
        MyOkHttpUtils.get(mContext, RevivalAPI.GETUSERINFO, map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ZSLog.i(e.getMessage());
            }

            @Override
            public void onResponse(String response, int i) {
                ZSLog.i(response);
                if (response != null) {
                    Gson gson = new Gson();
                    frientBean = gson.fromJson(response, FriendUserBean.class);
                    // Code 200 hands the bean to onEvent with event code 7; code 101 shows the
                    // server's message; other codes are ignored.
                    if (frientBean.getCode() == 200) {
                        EventBus.getDefault().post(new MsgEvent.Event(7, frientBean));
                    } else if (frientBean.getCode() == 101) {
                        ZSToast.showToast(frientBean.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onEvent(MsgEvent.Event event) {
        // 7 is the code posted by initData, so only this screen's profile result is handled here.
        if ((int) event.message == 7) {
            frientBean = (FriendUserBean) event.p1;
            personPhonenum.setText("手机号：" + frientBean.getData().getMobile());
            // 所属组织
            personParty.setText(frientBean.getData().getMPartyBranchStr());
            List<String> imgList = frientBean.getData().getImgList();
            if (imgList.size() < 3) {
                imgList.size();
            }
            // Album preview: with no images the row is hidden, but INVISIBLE keeps its space; one
            // or two images fill the slots in order; three or more show the first three and ignore
            // the rest. E.g. five URLs fill slots 1–3 with URLs 0–2.
            if (imgList.size() < 1) {
                llXiangce.setVisibility(View.INVISIBLE);
            } else if (imgList.size() == 1) {
                llXiangce.setVisibility(View.VISIBLE);
                ivXiangce1.setImageURI(Uri.parse(imgList.get(0)));
            } else if (imgList.size() == 2) {
                llXiangce.setVisibility(View.VISIBLE);
                ivXiangce1.setImageURI(Uri.parse(imgList.get(0)));
                ivXiangce2.setImageURI(Uri.parse(imgList.get(1)));
            } else {
                llXiangce.setVisibility(View.VISIBLE);
                ivXiangce1.setImageURI(Uri.parse(imgList.get(0)));
                ivXiangce2.setImageURI(Uri.parse(imgList.get(1)));
                ivXiangce3.setImageURI(Uri.parse(imgList.get(2)));
            }
        }
    }

    //    action_bar
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.tv_push)
    TextView tvPush;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.iv_search)
    ImageView ivSearch;

    private void initTitle() {
        tvFuxingTitle.setText("详细资料");
    }

    /**
     * Back closes the screen; the album row opens PersonalEstablishActivity for this user, passing
     * the user name and toname.
     */
    @OnClick({R.id.iv_back, R.id.rl_xiangce})
    public void myOnclick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_xiangce:

                Intent intent = new Intent(mContext, PersonalEstablishActivity.class);
                intent.putExtra("im_person_username", tojid.split("@")[0]);
                intent.putExtra("im_person_nickname", toname);
                startActivity(intent);
                break;
        }
    }
}
