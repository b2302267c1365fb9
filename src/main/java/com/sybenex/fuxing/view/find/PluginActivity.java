package com.sybenex.fuxing.view.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.sybenex.fuxing.im.model.OnelineInfo;
import com.sybenex.fuxing.im.utils.GuyCircleContractor;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 党建圈：同事圈动态列表，可发布、看详情、看回复和点赞消息
 */
public class PluginActivity extends BaseActivity implements GuyCircleContractor.OnGuyCircleMsgListener {
    private static final int PAGE_SIZE = 10;
    private static final int REQ_CREATE = 1;
    private static final int REQ_DETAIL = 2;
    /** 发布成功的结果码（CreateGuyCircleActivity） */
    private static final int RESULT_CREATED = 2;
    /** 删除动态的结果码（GuyCircleDetailActivity） */
    private static final int RESULT_DELETED = 1;

    private List<OnelineInfo> data = new ArrayList<>();
    private PersonalEstablishAdapter adapter;
    private TextView tvNewMsg;
    private TextView tvLoadMore;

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
                Intent intent = new Intent(PluginActivity.this, CreateGuyCircleActivity.class);
                intent.putExtra("branch_host", Constant.GUY_CIRCLE_BASE);
                startActivityForResult(intent, REQ_CREATE);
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
                intent.putExtra(GuyCircleMsgActivity.MSG_NUM, GuyCircleContractor.getReplyAndRaiseNoticeNum(mContext));
                startActivity(intent);
            }
        });
        tvLoadMore = (TextView) findViewById(R.id.tv_load_more);
        tvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFeed(data.size());
            }
        });
        ListView lvCircle = (ListView) findViewById(R.id.lv_circle);
        lvCircle.setEmptyView(findViewById(R.id.layout_empty));
        adapter = new PersonalEstablishAdapter(this, data);
        lvCircle.setAdapter(adapter);
        lvCircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PluginActivity.this, GuyCircleDetailActivity.class);
                intent.putExtra("branch_host", Constant.GUY_CIRCLE_BASE);
                intent.putExtra("onelineInfo", data.get(position));
                startActivityForResult(intent, REQ_DETAIL);
            }
        });
        GuyCircleContractor.add2OB(this);
        loadFeed(0);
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
        tvNewMsg.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        tvNewMsg.setText(num + "条新消息");
    }

    /**
     * 从start开始取一页动态，start为0时替换整个列表
     */
    private void loadFeed(final int start) {
        RequestParams pa = AsyncHttpWraper.getInstance().getParam();
        pa.put("mode", "get_dsColleagueCircle_info");
        pa.put("peopleid", CTIMClient.getInstance().getCurrentUser());
        pa.put("start_info", start);
        pa.put("pageSize_info", PAGE_SIZE);
        pa.put("start_reply", "0");
        pa.put("pageSize_reply", "10000");
        pa.put("start_click", "0");
        pa.put("pageSize_click", "10000");
        pa.put("is_team", "all");
        AsyncHttpWraper.getInstance().getClient().get(Constant.GUY_CIRCLE_BASE, pa, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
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
                if (start == 0) {
                    data.clear();
                }
                data.addAll(page);
                adapter.notifyDataSetChanged();
                tvLoadMore.setVisibility(page.size() < PAGE_SIZE ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ZSToast.showToast("加载失败，请检查网络");
            }
        });
    }

    @Override
    public void msgCome(final GuyCircleContractor.Type type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
                Iterator<OnelineInfo> it = data.iterator();
                while (it.hasNext()) {
                    if (it.next().getColleagueCircle_id().equals(deleted.getColleagueCircle_id())) {
                        it.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_CREATED || requestCode == REQ_DETAIL) {
            //发布成功，或从详情返回（点赞、回复有变化）
            loadFeed(0);
        }
    }

    @Override
    protected void onDestroy() {
        GuyCircleContractor.removeFromOB(this);
        super.onDestroy();
    }
}
