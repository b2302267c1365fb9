/*
 * Shows one colleague-circle post passed in through the Intent, and lets the user toggle a like,
 * reply, delete replies, delete the post or change who can see it. onCreate reads the OnelineInfo
 * and AuthPlugWraper extras, fills the header views, and wires the image grid, the reply list and
 * two popups. Each server action is a request to the branch host with a "mode" parameter. On
 * success it edits the same info lists the adapters and labels were built from, then refreshes
 * them. Replies written in GuyCirclrReplyActivity come back through onActivityResult and are
 * appended to the reply list.
 */
package com.sybenex.fuxing.view.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.dralero.ctimsdkshort.utils.DateUtil;
import com.dralero.ctimsdkshort.utils.ThreadUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.activity.GuyCirclrReplyActivity;
import com.sybenex.fuxing.im.activity.PagerImageShower;
import com.sybenex.fuxing.im.adapter.FullReplyListAdapter;
import com.sybenex.fuxing.im.adapter.GuyImageGridAdapter;
import com.sybenex.fuxing.im.model.AuthPlugWraper;
import com.sybenex.fuxing.im.model.OnelineInfo;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.im.widget.WheelView;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.widget.CircleTextImageView;
import com.sybenex.fuxing.widget.NoUnderLineSpan;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GuyCircleDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_push)
    TextView tvPush;
    @BindView(R.id.iv_search)
    ImageView ivSearch;

    /**
     * Post shown by this screen. The reply adapter and the click-list handling both read and
     * change its lists in place, so they stay in step with what is shown.
     */
    private OnelineInfo info;
    /**
     * Popup holding the like and reply buttons, opened from iv_reply.
     */
    private PopupWindow mPopupWindow;
    /**
     * Popup holding only the delete button. A long press on one of the user's own replies, or on
     * any reply to the user's own post, opens it.
     */
    private PopupWindow mPopupWindowMore;
    private ImageView iv_reply;

    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_from;
    private TextView tv_content;
    private TextView tv_raises;
    private TextView tv_auth;
    private TextView tv_remove;

    private CircleTextImageView civ_name;

    private TextView tv_change_auth;

    private LinearLayout ll_raises;

    private Button btn_raise;
    private Button btn_discuz;
    private Button btn_delete;

    private ListView lv_dicus;
    private GridView gv_images;

    /**
     * Wraps info.getReplyList() directly, so adding to or removing from that list and then calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private FullReplyListAdapter adapter;

    /**
     * Authority options from the extras. Entry 0 decides whether the "change visibility" link is
     * shown, and its ds list feeds the wheel in showDialog.
     */
    private AuthPlugWraper authWrapper;

    /**
     * Base URL for every request. It comes from the "branch_host" extra and is passed on to the
     * reply screen.
     */
    private String host;
    private View mPopViewMore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guy_circle_detail);
        // Must run before tvFuxingTitle is used, since ButterKnife fills the @BindView fields
        // here.
        ButterKnife.bind(this);
        tvFuxingTitle.setText("详细信息");

        host = getIntent().getStringExtra("branch_host");

        //popupwindow
        View mPopView = LayoutInflater.from(this).inflate(R.layout.popup_discuz, null);
        btn_raise = (Button) mPopView.findViewById(R.id.btn_raise);
        btn_discuz = (Button) mPopView.findViewById(R.id.btn_discuz);
        ll_raises = (LinearLayout) findViewById(R.id.ll_raises);
        btn_raise.setOnClickListener(this);
        btn_discuz.setOnClickListener(this);

        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopViewMore = LayoutInflater.from(this).inflate(R.layout.pop_more, null);
        btn_delete = (Button) mPopViewMore.findViewById(R.id.btn_delete);

        // The delete popup is shared by all rows. The row index is carried in the button's tag,
        // set on long press; for example, tag 3 becomes "3" and then parses to 3.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDiscuz(Integer.parseInt(btn_delete.getTag() + ""));
            }
        });
        mPopupWindowMore = new PopupWindow(mPopViewMore, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Both extras are read with getExtras() and cast, so the caller must put a Serializable
        // OnelineInfo under "onelineInfo" for the rest of onCreate to work.
        info = (OnelineInfo) getIntent().getExtras().getSerializable("onelineInfo");
        authWrapper = (AuthPlugWraper) getIntent().getExtras().getSerializable("w");

        lv_dicus = (ListView) findViewById(R.id.lv_dicus);

        gv_images = (GridView) findViewById(R.id.gv_images);
        gv_images.setAdapter(new GuyImageGridAdapter(info.getImageList(), this));

        // Opens the pager viewer at the tapped image, passing the whole post so it can page
        // through every image.
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent();
                intent.setClass(GuyCircleDetailActivity.this, PagerImageShower.class);
                intent.putExtra("onelineInfo", info);
                intent.putExtra("pos", arg2);
                startActivity(intent);
            }
        });
        // tv_main_title is the same view bound to tvFuxingTitle, so the author's name set below
        // replaces the header text set earlier.
        tv_title = (TextView) findViewById(R.id.tv_main_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_from = (TextView) findViewById(R.id.tv_from);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        tv_change_auth = (TextView) findViewById(R.id.tv_change_auth);
        tv_raises = (TextView) findViewById(R.id.tv_raises);
        tv_remove = (TextView) findViewById(R.id.tv_remove);
        iv_reply = (ImageView) findViewById(R.id.iv_reply);

        iv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label follows info.getClick(). "0" is what raise() stores after adding the
                // current user to the click list, so the button then offers to undo the like.
                btn_raise.setText("赞");
                if (info.getClick() != null && info.getClick().equals("0")) {
                    btn_raise.setText("取消赞");
                }
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
                mPopupWindow.showAsDropDown(iv_reply, 0, 0);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.update();
            }
        });

        tv_title.setText(info.getColleagueCircle_peoplename());
        // Drops the last four characters of the add time. For example, a 23-character value shows
        // its first 19 characters.
        tv_time.setText(info.getColleagueCircle_addtime().subSequence(0, info.getColleagueCircle_addtime().length() - 4));
        tv_from.setText(info.getColleagueCircle_type());
        tv_content.setText(info.getColleagueCircle_content());
        NoUnderLineSpan span = new NoUnderLineSpan();
        // The span only applies when the TextView stores its text as a Spannable. Plain text is
        // left as it is.
        if (tv_content.getText() instanceof Spannable) {
            Spannable s = (Spannable) tv_content.getText();
            s.setSpan(span, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv_auth.setText(info.getLabelName());
        tv_remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteCircle();
            }
        });
        // The visibility link stays at its layout default unless entry 0 of the authority data has
        // id "1".
        if (authWrapper != null) {
            if (authWrapper.ds.get(0).id.equals("1")) {
                tv_change_auth.setVisibility(View.VISIBLE);
            }
        }
        tv_change_auth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDialog();
            }
        });
        // Builds ",A,B" from members A and B. replaceFirst below removes the leading comma to give
        // "A,B", and an empty click list leaves "" so the row is hidden.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < info.getClickList().size(); i++) {
            Map<String, String> entity = info.getClickList().get(i);
            sb.append(",");
            sb.append(entity.get("menber_name"));
        }
        if (sb.toString() == null || sb.toString().equals("")) {
            ll_raises.setVisibility(View.GONE);
        } else {
            ll_raises.setVisibility(View.VISIBLE);
        }

        tv_raises.setText(sb.toString().replaceFirst(",", ""));
        civ_name = (CircleTextImageView) findViewById(R.id.civ_name);
        // If a cached avatar exists it is used. Otherwise the circle shows text from
        // RandomColor.getName of the author's name, filled with a colour keyed on the author's id.
        Bitmap bitmap = AvatarManager.getInstance(getBaseContext()).getOtherAvatar(info.getColleagueCircle_peopleid());
        if (bitmap == null) {
            civ_name.setText(RandomColor.getName(info.getColleagueCircle_peoplename()));
            civ_name.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(info.getColleagueCircle_peopleid())));
        } else {
            civ_name.setText("");
            civ_name.setImageBitmap(bitmap);
        }

        adapter = new FullReplyListAdapter(this, info.getReplyList());
        lv_dicus.setAdapter(adapter);

        // Tapping a reply opens the reply screen addressed to that reply's author, with request
        // code 1. Tapping "reply" in the popup uses request code 0 and addresses the reply to
        // "all".
        lv_dicus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                HashMap<String, String> map = info.getReplyList().get(arg2);
                Intent intent = new Intent();
                intent.setClass(GuyCircleDetailActivity.this, GuyCirclrReplyActivity.class);
                intent.putExtra("branch_host", host);
                intent.putExtra("hint", "回复:" + map.get("frompeoplename"));
                intent.putExtra("colleagueCircle_id", info.getColleagueCircle_id());
                intent.putExtra("topeopleid", map.get("frompeopleid"));
                intent.putExtra("topeoplename", map.get("frompeoplename"));
                startActivityForResult(intent, 1);
            }
        });
        lv_dicus.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
                                           long id) {
                // only the author of the circle or of the reply may delete it
                if (info.getColleagueCircle_peopleid().equals(CTIMClient.getInstance().getCurrentUser())
                        || info.getReplyList().get(pos).get("frompeopleid").equals(CTIMClient.getInstance().getCurrentUser())) {
                    btn_delete.setTag(pos);
                    mPopupWindowMore.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
                    // Anchors the popup at the row's horizontal middle and moves it up by the row
                    // height plus the popup height, so it sits just above the row. For example, a
                    // 120px row and an 80px popup give a y offset of -200.
                    mPopupWindowMore.showAsDropDown(v, v.getMeasuredWidth() / 2, -(v.getMeasuredHeight() + mPopViewMore.getMeasuredHeight()));
                    mPopupWindowMore.setFocusable(true);
                    mPopupWindowMore.setOutsideTouchable(true);
                    mPopupWindowMore.update();
                    // Returning true consumes the long press, so a normal item click does not also
                    // fire. Returning false lets other users' rows behave as plain rows.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Only the post's author keeps the remove link visible.
        if (!info.getColleagueCircle_peopleid().equals(CTIMClient.getInstance().getCurrentUser())) {
            tv_remove.setVisibility(View.GONE);
        }


    }

    @OnClick({R.id.iv_back})
    public void myonClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;

            default:
                break;
        }


    }

    /**
     * Shows a wheel of authority names from entry 0 of authWrapper. OK sends the chosen authority
     * id to the server, and only after a good reply updates the local label.
     */
    private void showDialog() {
        List<Map<String, String>> list = authWrapper.ds.get(0).ds;
        WheelView wv = new WheelView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Offset and starting selection are both half the option count. For example, 5 options
        // give 2 for both, and 1 option gives 0.
        wv.setOffset(list.size() / 2);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
            items.add(list.get(i).get("colleagueCircle_authority_name"));
        wv.setItems(items);
        wv.setSeletion(list.size() / 2);
        layout.addView(wv);

        new AlertDialog.Builder(this).setTitle("选择可见范围").setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();
                        RequestParams param = AsyncHttpWraper.getInstance().getParam();
                        // Reads the wheel's index when OK is pressed, so the id and the name come
                        // from the same list entry.
                        String id = list.get(wv.getSeletedIndex()).get("colleagueCircle_authority_id");
                        String name = list.get(wv.getSeletedIndex()).get("colleagueCircle_authority_name");
                        param.put("mode", "update_colleaguecircle");
                        param.put("colleagueCircle_authority_id", id);
                        param.put("colleagueCircle_id", info.getColleagueCircle_id());
                        param.put("update_authority_people_id", CTIMClient.getInstance().getCurrentUser());

                        client.get(host, param, new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {


                                try {
                                    // The message is read from ds[0].msg. If the response lacks
                                    // it, the exception is caught before info and tv_auth change,
                                    // so the old visibility label stays.
                                    JSONArray array = response.getJSONArray("ds");
                                    JSONObject obj = array.getJSONObject(0);
                                    ZSToast.showToast(obj.getString("msg"));
                                    info.setColleagueCircle_authority_id(id);
                                    info.setLabelName(name);
                                    tv_auth.setText(name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                super.onSuccess(statusCode, headers, response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Deletes the whole post behind a loading dialog. On success it returns the post to the caller
     * with result code 1 and closes the screen, so the caller can drop it.
     */
    private void deleteCircle() {
        final AsyncLoadingDialog ald = new AsyncLoadingDialog(this);
        ald.setTitle("删除中");
        ald.show();
        RequestParams param = AsyncHttpWraper.getInstance().getParam();
        param.put("mode", "delete_colleagueCircle");
        param.put("colleagueCircle_id", info.getColleagueCircle_id());

        AsyncHttpWraper.getInstance().getClient().get(host, param, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                ald.dismiss();
                Intent intent = new Intent();
                intent.putExtra("onelineInfo", info);
                setResult(1, intent);
                GuyCircleDetailActivity.this.finish();
                ZSToast.showToast("删除成功");
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                ald.dismiss();
                ZSToast.showToast("删除失败");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // This failure variant covers responses that are not JSON. Both failure overrides
            // dismiss the dialog, so it never stays open after a failed request.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                ald.dismiss();
                ZSToast.showToast("删除失败");
                super.onFailure(statusCode, headers, responseString, throwable);
            }

        });
    }

    /**
     * Removes reply pos on the server, identified by its reply id and author id. The local row is
     * removed only on success.
     */
    private void deleteDiscuz(final int pos) {
        HashMap<String, String> map = info.getReplyList().get(pos);
        RequestParams param = AsyncHttpWraper.getInstance().getParam();
        param.put("mode", "delete_colleagueCircle_reply");
        param.put("colleagueCircle_reply_id", map.get("colleagueCircle_reply_id"));
        param.put("frompeopleid", map.get("frompeopleid"));
        AsyncHttpWraper.getInstance().getClient().get(host, param, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // pos was fixed when the popup opened. Removing by index here also shifts later
                // rows, so the adapter is notified right away.
                info.getReplyList().remove(pos);
                adapter.notifyDataSetChanged();
                mPopupWindowMore.dismiss();
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    /**
     * Builds a reply row from the reply screen's result extras "content" and "replyid", with the
     * current user as author and the current time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A cancelled or empty result adds nothing and skips the refresh.
        if (data == null || data.getExtras() == null)
            return;
        Bundle bundle = data.getExtras();

        // Switches on the result code the reply screen returns, not on the request code. 0 adds a
        // reply to "all", 1 adds one to the person in the extras, and any other code adds nothing.
        switch (resultCode) {
            case 0:
                map.put("frompeopleid", CTIMClient.getInstance().getCurrentUser());
                map.put("frompeoplename", CTIMClient.getInstance().getCurrentNick());
                map.put("topeopleid", "all");
                map.put("topeoplename", "all");
                map.put("replyContent", bundle.getString("content"));
                map.put("colleagueCircle_reply_id", bundle.getString("replyid"));
                map.put("replytime", DateUtil.milis2Date1(System.currentTimeMillis()));
                info.getReplyList().add(map);
                break;
            case 1:
                map.put("frompeopleid", CTIMClient.getInstance().getCurrentUser());
                map.put("frompeoplename", CTIMClient.getInstance().getCurrentNick());
                map.put("topeopleid", bundle.getString("topeopleid"));
                map.put("topeoplename", bundle.getString("topeoplename"));
                map.put("replyContent", bundle.getString("content"));
                map.put("colleagueCircle_reply_id", bundle.getString("replyid"));
                map.put("replytime", DateUtil.milis2Date1(System.currentTimeMillis()));
                info.getReplyList().add(map);
                break;

            default:
                break;
        }


        adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the two buttons of the like and reply popup. The popup is dismissed after either
     * one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_raise:
                raise();
                break;
            case R.id.btn_discuz:
                Intent intent = new Intent();
                intent.setClass(this, GuyCirclrReplyActivity.class);
                intent.putExtra("branch_host", host);
                intent.putExtra("colleagueCircle_id", info.getColleagueCircle_id());
                intent.putExtra("hint", "回复:");
                intent.putExtra("topeopleid", "all");
                intent.putExtra("topeoplename", "all");
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }

        mPopupWindow.dismiss();
    }

    /**
     * 点赞
     */
    public void raise() {
        AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();
        RequestParams param = AsyncHttpWraper.getInstance().getParam();
        param.put("mode", "update_colleagueCircle_click");
        param.put("colleagueCircle_id", info.getColleagueCircle_id());
        param.put("menber_id", CTIMClient.getInstance().getCurrentUser());
        param.put("menber_name", CTIMClient.getInstance().getCurrentNick());
        // Each successful call toggles the current user's like. The names label is toggled by
        // nickname and the click list by member id, in two separate checks.
        client.post(host, param, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                Log.d("onSuccess", arg2.toString());
                if (ll_raises.getVisibility() == View.GONE) {
                    ll_raises.setVisibility(View.VISIBLE);
                }
                boolean ishave = false;
                String content = tv_raises.getText().toString();

                // An empty label splits into a single empty string. It never matches a nickname,
                // so the first like falls to the branch that appends the name alone.
                List<String> names = new ArrayList<String>(Arrays.asList(content.split(",")));
                if (names.contains(CTIMClient.getInstance().getCurrentNick())) {
                    // Removes the name that is the nickname itself with one comma, so "me,B"
                    // becomes "B", "A,me" becomes "A" and "A,me,B" becomes "A,B".
                    names.remove(CTIMClient.getInstance().getCurrentNick());
                    tv_raises.setText(TextUtils.join(",", names));
                } else {
                    // Adds a comma only when the label already has names, so "" becomes "me" and
                    // "A" becomes "A,me".
                    tv_raises.setText((content.equals("") ? content : content + ",") + CTIMClient.getInstance().getCurrentNick());
                }

                ArrayList<HashMap<String, String>> clickList = info.getClickList();

                // Removes only the first entry for the current user's id. ishave records whether
                // the user had already liked the post.
                for (int i = 0; i < clickList.size(); i++) {
                    if (clickList.get(i).get("menber_id").equals(CTIMClient.getInstance().getCurrentUser())) {
                        ishave = true;
                        clickList.remove(i);
                        break;
                    }
                }
                if (!ishave) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("menber_id", CTIMClient.getInstance().getCurrentUser());
                    map.put("menber_name", CTIMClient.getInstance().getCurrentNick());
                    info.getClickList().add(map);
                }
                // Stores "1" after an unlike and "0" after a like. iv_reply reads this value to
                // choose the button label.
                info.setClick(ishave ? "1" : "0");

                // Row visibility is decided again from the click list, so removing the last like
                // hides the row that was shown above.
                if (info.getClickList() == null || info.getClickList().size() == 0) {
                    ll_raises.setVisibility(View.GONE);
                } else {
                    ll_raises.setVisibility(View.VISIBLE);
                }
                super.onSuccess(arg0, arg1, arg2);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  JSONObject arg3) {
                Log.d("onFailure", "onFailure");
                super.onFailure(arg0, arg1, arg2, arg3);
            }

        });
    }

    /**
     * 解析网页内容，设置分享item的副标题和图片
     */
    private void fixShareItem(String html, final ImageView iv, final TextView tvTitle, final TextView tv_subtitle, final String path) {
        // Parses the HTML on a background thread and changes the views only inside runOnUiThread.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                final Document doc = Jsoup.parse(html);
                doc.select("title").first();
                String largestImgUrl = null;
                // take the first image that has a source
                Elements images = doc.select("img");
                // Takes the first img with a non-empty src, falling back to data-src. If none has
                // either, largestImgUrl ends as null and no image is loaded.
                for (Element image : images) {

                    largestImgUrl = image.attr("src");
                    if (largestImgUrl == null || largestImgUrl.equals("")) {
                        largestImgUrl = image.attr("data-src");
                    }
                    if (largestImgUrl != null && !largestImgUrl.equals("")) {
                        break;
                    }
                    largestImgUrl = null;

                }
                final String finalLargestImgUrl = largestImgUrl;
                GuyCircleDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The subtitle uses the first non-empty h1, or else the first p. If
                            // neither exists, the exception is caught and the subtitle is left as
                            // it was.
                            if (doc.select("h1").first() == null || doc.select("h1").first().text().equals("")) {
                                tv_subtitle.setText(doc.select("p").first().text());
                            } else {
                                tv_subtitle.setText(doc.select("h1").first().text());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ImageSize targetSize = new ImageSize(150, 150); // result Bitmap will be fit
                            if (finalLargestImgUrl != null) {
                                // Any value that starts with "http" counts as absolute, so https
                                // addresses match the first check.
                                if (finalLargestImgUrl.startsWith("http") || finalLargestImgUrl.startsWith("https")) {
                                    ImageLoader.getInstance().displayImage(finalLargestImgUrl, iv, targetSize);
                                } else {
                                    // relative image path: prefix it with the page's host
                                    String wwwhost = path.replaceAll("http(s)?://", "");
                                    wwwhost = wwwhost.substring(0, path.replaceAll("http(s)?://", "").indexOf("/"));
                                    Log.d("wwwlargestImgUrl", wwwhost);
                                    ImageLoader.getInstance().displayImage("http://" + wwwhost + finalLargestImgUrl, iv, targetSize);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
