/*
 * Lists the current user's reply and raise messages on circle posts in a paged ListView, and opens
 * a post's detail when a row is tapped. onCreate calls
 * GuyCircleContractor.clearReplyAndRaiseNotice, builds the list with a footer, and loads offset 0.
 * Each successful loadGuyCircleMsg appends its rows to data, and ListFooterView switches the
 * footer between loading, finished and failed. Later pages come from MyScrollListener when the
 * last row shows, or from the footer's retry and "view earlier" taps, and all of them read
 * uReachPageCount and isLastMessage. When the intent carries msgNum, the first page holds exactly
 * that many rows and further loading waits for a tap.
 */
package com.sybenex.fuxing.view.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.model.MsgListBeanWraper;
import com.sybenex.fuxing.im.model.MsgListBeanWraper.MsgListBean;
import com.sybenex.fuxing.im.model.MultiLineInfo;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.GuyCircleContractor;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.widget.CircleTextImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuyCircleMsgActivity extends BaseActivity {
    /**
     * Intent extra key for a long that sizes the first page; if the extra is absent, msgNum stays
     * -1.
     */
    public static final String MSG_NUM = "msgNum";
    private static final int UREACH_PAGE_START = 0;
    /**
     * Row count for every page except a msgNum-sized first page; a page shorter than this ends
     * scroll loading.
     */
    private final static int PAGE_SIZE = 10;
    private ListView lv_guycircle_msg;
    private MyAdapter adapter;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_push)
    TextView tvPush;
    /**
     * -1 means no count was passed, so every page uses PAGE_SIZE and scroll loading is on from the
     * first response.
     */
    private long msgNum = -1;
    /**
     * Rows shown by the adapter, in load order; this class only appends to it.
     */
    private List<MsgListBean> data;
    private ListFooterView lfv;
    private MyScrollListener mScrollListener;
    private boolean isLastMessage = false;//是否是最后一条信息
    /**
     * Changes only when a full page arrives or on the "view earlier" tap, so a failed or short
     * load leaves it on the same offset for a retry.
     */
    private int uReachPageCount;//下一次加载的起始位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuyCircleContractor.clearReplyAndRaiseNotice(this);
        setContentView(R.layout.activity_guy_circle_msg);
        ButterKnife.bind(this);
        mScrollListener = new MyScrollListener();
        // Read before the first load, because loadGuyCircleMsg uses it to size page 0.
        msgNum = getIntent().getLongExtra(MSG_NUM, -1);
        lv_guycircle_msg = (ListView) findViewById(R.id.lv_guycircle_msg);
        // Inflated once and wrapped in lfv; its three child views carry all the loading feedback
        // for the list.
        View convertView = LayoutInflater.from(this).inflate(R.layout.item_ureachlist_footer, null);//底部加载更多
        lfv = new ListFooterView(convertView);
        // A retry reloads uReachPageCount, which a failure never moves, so the same page is
        // requested again.
        lfv.tv_load_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lfv.change2LoadingState();
                loadGuyCircleMsg(uReachPageCount);
            }
        });
        // Adding the footer before setAdapter is required on older platform levels; the footer
        // counts in ListView positions but not in adapter.getCount().
        lv_guycircle_msg.addFooterView(convertView);
        data = new ArrayList<>();
        adapter = new MyAdapter();
        lv_guycircle_msg.setAdapter(adapter);
        lv_guycircle_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer taps arrive here too, with position equal to adapter.getCount(), and
                // startDetailActivity ignores them.
                startDetailActivity(position);
            }
        });
        loadGuyCircleMsg(UREACH_PAGE_START);
        initTitle();
    }

    private void initTitle() {
        tvFuxingTitle.setText("党建圈消息");
        tvPush.setVisibility(View.INVISIBLE);
    }

    /**
     * 打开详情
     */
    private void startDetailActivity(int position) {
        if (position >= adapter.getCount()) {//position=adatpter.getCount()时是点击了底部加载更多
            return;
        }
        MsgListBean item = adapter.getItem(position);
        // The dialog is dismissed in each failure callback and at the start of onSuccess.
        final AsyncLoadingDialog ald = new AsyncLoadingDialog.Builder(this).title("读取中").cancelable(true).build();
        ald.show();
        AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        // The start_/pageSize_ pairs page the post, its replies and its raises separately; replies
        // and raises are capped at 1000 each.
        params.put("mode", "get_dsColleagueCircle_info");
        params.put("peopleid", CTIMClient.getInstance().getCurrentUser());
        params.put("start_info", "0");
        params.put("pageSize_info", "2");//信息内容
        params.put("start_reply", "0");
        params.put("pageSize_reply", "1000");//回复
        params.put("start_click", "0");
        params.put("pageSize_click", "1000");//举高
        params.put("start_reply", "0");
        params.put("colleagueCircle_id", item.getColleaguecircle_id());
        client.get(Constant.GUY_CIRCLE_BASE, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                try {
                    ald.dismiss();
                    ZSToast.showToast("网络差，请求失败");
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ald.dismiss();
                ZSToast.showToast("网络差，请求失败");
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    ald.dismiss();
                    MultiLineInfo multiLineInfo = new Gson().fromJson(response.toString(), MultiLineInfo.class);
                    // An id of "-1" in the first ds entry shows the post was deleted, so a toast
                    // appears and no detail screen opens.
                    if (multiLineInfo.getDs().get(0).getColleagueCircle_id().equals("-1")) {
                        ZSToast.showToast("该伙伴圈已被删除");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(GuyCircleMsgActivity.this, GuyCircleDetailActivity.class);
                        // Passes the whole first entry and the base URL on to
                        // GuyCircleDetailActivity.
                        intent.putExtra("onelineInfo", multiLineInfo.getDs().get(0));//伙伴圈对象
                        intent.putExtra("branch_host", Constant.GUY_CIRCLE_BASE);
                        startActivity(intent);
                        super.onSuccess(statusCode, headers, response);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        // Only iv_back is bound to this handler, and it closes the screen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * GET：mode=get_colleaguecircle_reply_click_info&people_id=peopleid&start=start&pageSize=pageSize
     * 获取某人回复、点赞的伙伴圈信息列表
     */
    private synchronized void loadGuyCircleMsg(final int start) {
        // synchronized orders only the request setup; the response arrives later, so overlapping
        // loads are prevented by the footer's loading state, which hides tv_bottom and fails
        // MyScrollListener's check.
        AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();
        RequestParams params = AsyncHttpWraper.getInstance().getParam();
        params.put("mode", "get_colleaguecircle_reply_click_info");
        params.put("people_id", CTIMClient.getInstance().getCurrentUser());
        // start is a row offset into the user's messages, not a page number.
        params.put("start", start);
        long pageSize = PAGE_SIZE;
        // Only the first load of a msgNum-driven open takes this branch. Example: msgNum = 3
        // requests 3 rows at start 0, so len 3 is not 10 and isLastMessage becomes true. Scroll
        // loading stays off until the tap below loads from offset 3.
        if (msgNum != -1 && start == 0) {
            pageSize = msgNum;
            lv_guycircle_msg.setOnScrollListener(null);
            lfv.tv_bottom.setText("查看更早的消息...");
            lfv.tv_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The short first page set isLastMessage, so it is reset here to let later
                    // scrolling load more. The loading state keeps scrolling from loading the
                    // same page again while this one is on its way. The offset moves to msgNum,
                    // so a retry after a failure loads the earlier messages too.
                    isLastMessage = false;
                    lfv.change2LoadingState();
                    uReachPageCount = (int) msgNum;
                    loadGuyCircleMsg(((int) msgNum));
                }
            });
        }
        // pageSize is a long because it may take msgNum's value.
        params.put("pageSize", pageSize);
        client.get(Constant.GUY_CIRCLE_BASE, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ZSToast.showToast("网络差，请求失败");
                lfv.change2FailState();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZSToast.showToast("网络差，请求失败");
                lfv.change2FailState();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // len counts the raw ds entries, including a single error entry if the server
                    // returns one.
                    int len = response.getJSONArray("ds").length();
                    // Only a page of exactly PAGE_SIZE rows keeps paging open; any shorter page
                    // sets isLastMessage and leaves uReachPageCount unchanged.
                    if (len == PAGE_SIZE) {
                        // The next page starts right after this one. Example: with msgNum = 3,
                        // "view earlier" loads start 3; 10 rows move the offset to 13.
                        uReachPageCount = start + PAGE_SIZE;
                    } else {
                        isLastMessage = true;
                    }
                    // Every load except the msgNum-sized first page turns scroll paging on and
                    // replaces the tap-to-load footer with plain finished text.
                    if (msgNum == -1 || start != 0) {
                        lv_guycircle_msg.setOnScrollListener(mScrollListener);
                        lfv.tv_bottom.setText("加载完成");
                        lfv.tv_bottom.setOnClickListener(null);
                    }
                    // The response is parsed again into beans; the earlier read of ds only
                    // measured its length.
                    MsgListBeanWraper msgListBeanWraper = new Gson().fromJson(response.toString(), MsgListBeanWraper.class);
                    //id小于0时表示出错，msg中为错误信息
                    if (Integer.valueOf(msgListBeanWraper.getDs().get(0).getId()) < 0) {
                        ZSToast.showToast(msgListBeanWraper.getDs().get(0).getMsg());
                    } else {
                        // New rows go after existing ones in server order.
                        for (int i = 0; i < msgListBeanWraper.getDs().size(); ++i) {
                            data.add(msgListBeanWraper.getDs().get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The finished state shows tv_bottom again, which is one of the conditions
                    // MyScrollListener needs before it starts the next load.
                    lfv.change2FinishState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Serves data to the list; the footer is not one of its rows, so getCount excludes it.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public MsgListBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, and item clicks rely on position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when the list has no view to recycle; otherwise the
            // holder kept in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(GuyCircleMsgActivity.this).inflate(R.layout.item_guycircle_msg, null);
                holder = new ViewHolder();
                holder.civ = (CircleTextImageView) convertView.findViewById(R.id.civ);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_raise = (ImageView) convertView.findViewById(R.id.iv_raise);
                holder.iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The avatar is the sender's bitmap from AvatarManager if it returns one; otherwise
            // the circle shows text and a fill color that RandomColor derives from the sender's
            // name and id.
            AvatarManager avatarManager = AvatarManager.getInstance(getBaseContext());
            Bitmap bitmap = avatarManager.getOtherAvatar(data.get(position).getSent_people_id());
            if (bitmap != null) {
                // The text is cleared so a recycled row does not draw the previous sender's
                // letters over the bitmap.
                holder.civ.setText("");
                holder.civ.setImageBitmap(bitmap);
            } else {
                // The bitmap is cleared so a recycled row's image does not cover the text
                // fallback.
                holder.civ.setImageBitmap(null);
                holder.civ.setText(RandomColor.getName(data.get(position).getSent_people_name()));
                int color = Color.parseColor(RandomColor.getColorBystaffNo(data.get(position).getSent_people_id()));
                holder.civ.setFillColor(color);
            }
            holder.tv_content.setText(data.get(position).getColleagueCircle_content());
            holder.tv_reply.setText(data.get(position).getReplyContent());
            holder.tv_time.setText(data.get(position).getReplytime());
            holder.tv_name.setText(data.get(position).getSent_people_name());
            //colleagueCircle_type：1图片，其他为文字
            if (data.get(position).getColleagueCircle_type().equals("1")) {
                holder.iv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.GONE);
                // The image URL is Constant.IMAGE_PREFIX joined with the post's image path.
                ImageLoader.getInstance().displayImage(Constant.IMAGE_PREFIX + data.get(position).getIm_colleaguecircle_image(), holder.iv_content);
            } else {
                holder.iv_content.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.VISIBLE);
            }
            //reply_click_type：1回复；2举高；
            if (data.get(position).getReply_click_type().equals("1")) {
                holder.iv_raise.setVisibility(View.GONE);
                holder.tv_reply.setVisibility(View.VISIBLE);
            } else if (data.get(position).getReply_click_type().equals("2")) {
                holder.iv_raise.setVisibility(View.VISIBLE);
                holder.tv_reply.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row's tag so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        CircleTextImageView civ;
        TextView tv_content;
        TextView tv_reply;
        TextView tv_time;
        TextView tv_name;
        ImageView iv_raise;
        ImageView iv_content;
    }

    /**
     * Wraps the footer's three views; each state method leaves exactly one of them visible.
     */
    private class ListFooterView {
        LinearLayout ll_loading;
        TextView tv_bottom;
        TextView tv_load_failed;

        /**
         * @param convertView 加载更多的布局
         */
        ListFooterView(View convertView) {
            ll_loading = ((LinearLayout) convertView.findViewById(R.id.ll_loading));
            tv_bottom = ((TextView) convertView.findViewById(R.id.tv_bottom));
            tv_load_failed = ((TextView) convertView.findViewById(R.id.tv_load_failed));
        }

        /**
         * Hiding tv_bottom here is what stops MyScrollListener from starting another load while
         * this one is pending.
         */
        void change2LoadingState() {
            ll_loading.setVisibility(LinearLayout.VISIBLE);
            tv_bottom.setVisibility(TextView.GONE);
            tv_load_failed.setVisibility(TextView.GONE);
        }

        void change2FinishState() {
            ll_loading.setVisibility(LinearLayout.GONE);
            tv_bottom.setVisibility(TextView.VISIBLE);
            tv_load_failed.setVisibility(TextView.GONE);
        }

        /**
         * Only the retry text stays visible, and tapping it reloads the same offset.
         */
        void change2FailState() {
            ll_loading.setVisibility(LinearLayout.GONE);
            tv_bottom.setVisibility(TextView.GONE);
            tv_load_failed.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Attached only after a load that enables scroll paging, and removed while a msgNum-sized
     * first page waits for its tap.
     */
    private class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.d("ureachListonScroll", firstVisibleItem + ":" + visibleItemCount + ":" + totalItemCount);
            // Loads more when paging is not finished, the footer is in the finished state and the
            // last item is in view. Example: 10 rows plus the footer make totalItemCount 11, so
            // firstVisibleItem 4 with 7 visible triggers a load.
            if (!isLastMessage && (lfv.tv_bottom.getVisibility() == View.VISIBLE) && (firstVisibleItem + visibleItemCount == totalItemCount)) {//firstVisibleItem+visibleItemCount==totalItemCount代表滑动到最后一条
                Log.d("ll_loading", "ll_loading");
                lfv.change2LoadingState();
                loadGuyCircleMsg(uReachPageCount);
            }
        }
    }
}
