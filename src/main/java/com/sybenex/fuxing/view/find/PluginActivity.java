/*
 * Shows the circle's post feed in a list that loads one page at a time. From this screen the user
 * can publish, open a post's detail, and open unread reply and like notices. onCreate wires the
 * views, registers with GuyCircleContractor, and starts the first feed page and the
 * visibility-range options. The data list is shared with the adapter. loadFeed(0) replaces it, and
 * any other start appends a page. Contractor messages reload the feed or refresh the unread count.
 * Returning from the create or detail screen reloads the feed or removes a deleted post. The
 * registration made in onCreate is undone in onDestroy.
 */
package com.sybenex.fuxing.view.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.PersonalEstablishAdapter;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.model.AuthPlugWraper;
import com.sybenex.fuxing.im.model.OnelineInfo;
import com.sybenex.fuxing.im.model.RangeBean;
import com.sybenex.fuxing.im.utils.GuyCircleContractor;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 党建圈：同事圈动态列表，可发布、看详情、看回复和点赞消息
 */
public class PluginActivity extends BaseActivity implements GuyCircleContractor.OnGuyCircleMsgListener {
    /**
     * Posts requested per page. A page shorter than this hides the load-more control.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Request codes that onActivityResult uses to tell the create screen from the detail screen.
     */
    private static final int REQ_CREATE = 1;
    private static final int REQ_DETAIL = 2;
    /** 删除动态的结果码（GuyCircleDetailActivity） */
    private static final int RESULT_DELETED = 1;

    /**
     * The same list object is handed to the adapter, so clearing or adding items and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<OnelineInfo> data = new ArrayList<>();
    private PersonalEstablishAdapter adapter;
    private TextView tvNewMsg;
    private TextView tvLoadMore;
    /**
     * Stays null until loadAuth succeeds. Until then, the detail screen gets no "w" extra even for
     * the user's own posts.
     */
    private AuthPlugWraper authWraper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin);
        ((TextView) findViewById(R.id.tv_main_title)).setText("党建圈");
        TextView tvPush = (TextView) findViewById(R.id.tv_push);
        tvPush.setVisibility(View.VISIBLE);
        tvPush.setText("发布");
        tvPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不带extras打开：发布成功后返回结果码2并关闭
                startActivityForResult(new Intent(PluginActivity.this, CreateGuyCircleActivity.class), REQ_CREATE);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvNewMsg = (TextView) findViewById(R.id.tv_new_msg);
        tvNewMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PluginActivity.this, GuyCircleMsgActivity.class);
                // Passes the current unread reply and like count to the message screen.
                intent.putExtra(GuyCircleMsgActivity.MSG_NUM, GuyCircleContractor.getReplyAndRaiseNoticeNum(mContext));
                startActivity(intent);
            }
        });
        tvLoadMore = (TextView) findViewById(R.id.tv_load_more);
        tvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset is the number of posts already loaded. For example, with 20 posts
                // shown, the next request starts at 20.
                loadFeed(data.size());
            }
        });
        ListView lvCircle = (ListView) findViewById(R.id.lv_circle);
        // The empty layout appears while the adapter has no posts.
        lvCircle.setEmptyView(findViewById(R.id.layout_empty));
        adapter = new PersonalEstablishAdapter(this, data) {
            //动态列表在相册行上再显示发布人、点赞的人和回复
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Starts from whatever text the base adapter's getView left in tv_num. Likes and
                // replies are then appended to that text.
                View row = super.getView(position, convertView, parent);
                OnelineInfo info = getItem(position);
                ((TextView) row.findViewById(R.id.tv_content)).setText(info.getColleagueCircle_peoplename() + "：" + info.getColleagueCircle_content());
                TextView tvNum = (TextView) row.findViewById(R.id.tv_num);
                StringBuilder sb = new StringBuilder(tvNum.getText());
                // The first like adds a new line with the "赞：" prefix, and later likes are joined
                // with "，". For example, base text "3" with likes A and B gives "3\n赞：A，B".
                for (int i = 0; i < info.getClickList().size(); i++) {
                    sb.append(i == 0 ? "\n赞：" : "，").append(info.getClickList().get(i).get(OnelineInfo.RAISELIST_PEOPLE_NAME));
                }
                // Each reply adds its own line of "sender：content".
                for (HashMap<String, String> reply : info.getReplyList()) {
                    sb.append("\n").append(reply.get(OnelineInfo.REPLYLIST_FROM_NAME)).append("：").append(reply.get(OnelineInfo.REPLYLIST_REPLY_CONTENT));
                }
                // trim removes the leading newline when the base text was empty. For example, ""
                // with likes A and B and one reply "C：hi" becomes "赞：A，B\nC：hi".
                tvNum.setText(sb.toString().trim());
                return row;
            }
        };
        lvCircle.setAdapter(adapter);
        lvCircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PluginActivity.this, GuyCircleDetailActivity.class);
                intent.putExtra("branch_host", Constant.GUY_CIRCLE_BASE);
                // The list has no header rows here, so the click position indexes data directly.
                // The detail screen can send this object back on deletion.
                intent.putExtra("onelineInfo", data.get(position));
                //自己的动态可以修改可见范围
                if (authWraper != null && data.get(position).getColleagueCircle_peopleid().equals(CTIMClient.getInstance().getCurrentUser())) {
                    intent.putExtra("w", authWraper);
                }
                startActivityForResult(intent, REQ_DETAIL);
            }
        });
        // Must be paired with removeFromOB in onDestroy, or the contractor keeps calling this
        // activity after it is gone.
        GuyCircleContractor.add2OB(this);
        // The feed and the range options are requested at the same time, and neither waits for the
        // other.
        loadFeed(0);
        loadAuth();
    }

    /**
     * 可见范围选项（getAuthList.partner，去掉需再选标签的"Label"），供详情页修改自己动态的可见范围
     */
    private void loadAuth() {
        // Asks the second server for the visibility ranges, using the shared default parameters.
        AsyncHttpWraper.getInstance().getClient().post(Constant.SECOND_SERVER + "getAuthList.partner", AsyncHttpWraper.getInstance().getParam(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    AuthPlugWraper wrapper = new AuthPlugWraper();
                    // AuthPlug is an inner class, so each instance is created from the wrapper
                    // object.
                    AuthPlugWraper.AuthPlug plug = wrapper.new AuthPlug();
                    // A single plug with id "1" holds every range option.
                    plug.id = "1";
                    plug.ds = new ArrayList<>();
                    JSONArray ranges = response.getJSONArray("data");
                    for (int i = 0; i < ranges.length(); i++) {
                        RangeBean bean = new Gson().fromJson(ranges.getJSONObject(i).toString(), RangeBean.class);
                        // The literal is compared first, so a range with a null type is still
                        // kept.
                        if (!"Label".equals(bean.getType())) {
                            Map<String, String> range = new HashMap<>();
                            range.put("colleagueCircle_authority_id", String.valueOf(bean.getId()));
                            range.put("colleagueCircle_authority_name", bean.getLabelName());
                            plug.ds.add(range);
                        }
                    }
                    wrapper.ds = new ArrayList<>();
                    wrapper.ds.add(plug);
                    // Assigned only after the whole array is parsed. A failure partway through
                    // leaves the previous value, which is null on first load.
                    authWraper = wrapper;
                } catch (Exception e) {
                    ZSLog.e("==loadAuth-->" + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //进入圈子后清除发现页的红点
        SPUtils.saveBoolean(mContext, "find_red", false);
        GuyCircleContractor.clearSendNotice(mContext);
        showNewMsg();
    }

    private void showNewMsg() {
        long num = GuyCircleContractor.getReplyAndRaiseNoticeNum(mContext);
        // The text is set even when the control is hidden, so it is already correct when a new
        // notice shows it.
        tvNewMsg.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        tvNewMsg.setText(num + "条新消息");
    }

    /**
     * 从start开始取一页动态，start为0时替换整个列表
     */
    private void loadFeed(final int start) {
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        params.put("mode", "get_dsColleagueCircle_info");
        params.put("peopleid", CTIMClient.getInstance().getCurrentUser());
        params.put("start_info", start);
        params.put("pageSize_info", PAGE_SIZE);
        // Replies and likes start at 0 with a page size of 10000, so each post's replies and likes
        // come with the feed page.
        params.put("start_reply", "0");
        params.put("pageSize_reply", "10000");
        params.put("start_click", "0");
        params.put("pageSize_click", "10000");
        params.put("is_team", "all");
        AsyncHttpWraper.getInstance().getClient().get(Constant.GUY_CIRCLE_BASE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The page is collected separately, so posts parsed before an exception are still
                // shown.
                List<OnelineInfo> page = new ArrayList<>();
                try {
                    JSONArray ds = response.getJSONArray("ds");
                    Gson gson = new Gson();
                    for (int i = 0; i < ds.length(); i++) {
                        OnelineInfo info = gson.fromJson(ds.getJSONObject(i).toString(), OnelineInfo.class);
                        //id为-1表示没有数据
                        if (info != null && !"-1".equals(info.getColleagueCircle_id())) {
                            page.add(info);
                        }
                    }
                } catch (Exception e) {
                    ZSLog.e("==loadFeed-->" + e.getMessage());
                }
                // The old list is cleared only when the response arrives, so the previous posts
                // stay visible during the reload.
                if (start == 0) {
                    data.clear();
                }
                data.addAll(page);
                adapter.notifyDataSetChanged();
                // For example, 10 posts returned shows load more, while 7, or 0 after a parse
                // error, hides it.
                tvLoadMore.setVisibility(page.size() < PAGE_SIZE ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On failure the list and the load-more control keep their state, and only a toast
                // is shown.
                ZSToast.showToast("加载失败，请检查网络");
            }
        });
    }

    @Override
    public void msgCome(final GuyCircleContractor.Type type) {
        // Posted to the UI thread because it touches views and the adapter's list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new post reloads the feed from the start, and any other notice only updates
                // the unread count.
                if (type == GuyCircleContractor.Type.ACTION_SEND) {
                    loadFeed(0);
                } else {
                    showNewMsg();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_DELETED && intent != null) {
            OnelineInfo deleted = (OnelineInfo) intent.getSerializableExtra("onelineInfo");
            if (deleted != null) {
                // The iterator's remove avoids changing the list while looping over it. Every post
                // with a matching id is removed.
                Iterator<OnelineInfo> it = data.iterator();
                while (it.hasNext()) {
                    if (it.next().getColleagueCircle_id().equals(deleted.getColleagueCircle_id())) {
                        it.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQ_CREATE || requestCode == REQ_DETAIL) {
            //从发布页返回（发布成功时结果码为2，也可能发布后留在发布页再返回），或从详情返回（点赞、回复有变化）
            loadFeed(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so later notices no longer reach it.
        GuyCircleContractor.removeFromOB(this);
        super.onDestroy();
    }
}
