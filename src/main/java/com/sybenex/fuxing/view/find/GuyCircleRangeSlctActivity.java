/*
 * Loads the visibility options for a circle post and lets the user pick one. onCreate creates two
 * empty lists and hands them to RangeSlctAdapter before loadData fills them from the server, so
 * the adapter sees the new rows as soon as it is notified. The done button reads the adapter's
 * choice; a "Label" choice is replaced by the inner adapter's selected label. The chosen RangeBean
 * goes back to the caller under KEY_BEAN with RESULT_OK.
 */
package com.sybenex.fuxing.view.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.RangeSlctAdapter;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.model.RangeBean;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友圈可见范围
 */

public class GuyCircleRangeSlctActivity extends BaseActivity{
    private RangeSlctAdapter adapter;
    private ListView lv_ranges;
    /**
     * Rows whose type is non-empty and not "All". The adapter holds this same list object, so rows
     * are only ever added to it, never replaced.
     */
    private List<RangeBean> datas;
    private List<RangeBean> markDatas;//标记页面的数据
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.tv_push)
    TextView tvPush;
    /**
     * Intent extra key under which the chosen RangeBean is returned to the caller.
     */
    public static final String KEY_BEAN="key_bean";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists must exist before the adapter is built below, because the adapter keeps these
        // references rather than getting them later.
        datas = new ArrayList<RangeBean>();
        markDatas = new ArrayList<RangeBean>();
        setContentView(R.layout.activity_guy_circle_range_slct);
        ButterKnife.bind(this);
        tvFuxingTitle.setText("可见范围");
        tvPush.setText("完成");
        tvPush.setVisibility(View.VISIBLE);
        lv_ranges = (ListView) findViewById(R.id.lv_ranges);
        adapter = new RangeSlctAdapter(this,datas,markDatas);
        lv_ranges.setAdapter(adapter);
        // Runs after the adapter is attached so that the response callback can notify it.
        loadData();
    }

    /**
     * 接口获取数据
     */
    private void loadData() {
        // The dialog is dismissed in both failure callbacks and at the start of onSuccess.
        final AsyncLoadingDialog ald=new AsyncLoadingDialog(this);
        ald.setTitle("读取中");
        ald.show();
        // The client and base params come from the shared wrapper; this request adds no parameters
        // of its own.
        AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();
        RequestParams param = AsyncHttpWraper.getInstance().getParam();
        String url = Constant.SECOND_SERVER +"getAuthList.partner";
        client.post(url,param,new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ald.dismiss();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                ald.dismiss();
                super.onFailure(statusCode, headers, error, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    ald.dismiss();
                    // A "code" of "0" marks success; any other code shows the server's "msg" as a
                    // toast and leaves the lists empty.
                    if(response.getString("code").equals("0")){
                        Gson  gson=new Gson();
                        RangeBean bean;
                        JSONArray jsonArray=response.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            bean=gson.fromJson(jsonArray.getJSONObject(i).toString(), RangeBean.class);
                            // Null or empty type goes to markDatas, "All" is dropped, and any
                            // other type goes to datas. For example, types "", "Label" and "All"
                            // give one row in markDatas, one in datas and one discarded.
                            if(TextUtils.isEmpty(bean.getType())){
                                markDatas.add(bean);
                            }else if(!bean.getType().equals("All")){
                                datas.add(bean);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The inner adapter can be null at this point, so it is refreshed only
                        // when it exists.
                        if(adapter.getInnerAdapter()!=null){
                            adapter.getInnerAdapter().notifyDataSetChanged();
                        }
                    }else{
                        ZSToast.showToast(response.getString("msg"));

                    }
                } catch (Exception e) {
                    // A missing key or a bad row ends the parse here, and the adapter is not
                    // notified.
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }


        });
    }


    @OnClick({R.id.iv_back, R.id.tv_push})
    public void onOptSelected(View view){
        switch (view.getId()){
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_push://完成
                // Null means nothing was selected on the page.
                RangeBean rangeBean=adapter.getRangeBean();
                if(rangeBean==null){//页面没有任何操作
                    ZSToast.showToast("至少选择一个标签");
                    return;
                }
                if(rangeBean.getType().equals("Label")){
                    if(rangeBean.getType().equals("Label")){
                        // For a "Label" range the outer bean only marks the mode, and the result
                        // is the label picked in the inner adapter.
                        rangeBean=adapter.getInnerAdapter().getInnerRangeBean();
                        if(rangeBean==null){//没有选中任何标签
                            ZSToast.showToast("至少选择一个标签");
                            return;
                        }
                    }else{
                        ZSToast.showToast("至少选择一个标签");
                        return;
                    }
                }
                Intent data=new Intent();
                // putExtra only accepts this bean because RangeBean is Serializable or Parcelable.
                data.putExtra(KEY_BEAN,rangeBean);
                setResult(RESULT_OK,data);
                finish();
                break;
        }

    }


}
