/*
 * Entry screen for adding a contact. Tapping the search field opens SearchFriendActivity in
 * "search" mode, the org_code view opens WebActivity at RevivalAPI.MY_CODE, and the scan row opens
 * CaptureActivity. The back icon closes the screen. The other header views are bound through
 * ButterKnife but not used here.
 */
package com.sybenex.fuxing.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.zxing.activity.CaptureActivity;

public class AddFriendActivity extends BaseActivity {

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
     * Looked up by hand rather than bound, and used only as a tap target that opens the search
     * screen.
     */
    private AutoCompleteTextView atv_content;
    @BindView(R.id.org_code)
    TextView orgCode;
    @BindView(R.id.rl_scan)
    RelativeLayout rlScan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, because binding looks up views in the
        // content already set.
        setContentView(R.layout.activity_org_list);
        ButterKnife.bind(this);
        tvFuxingTitle.setText("添加朋友");

        atv_content = (AutoCompleteTextView) findViewById(R.id.conactor_search);

        atv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchItent = new Intent();
                searchItent.setClass(AddFriendActivity.this, SearchFriendActivity.class);
                // The "search" mode extra tells SearchFriendActivity how it was opened.
                searchItent.putExtra("mode","search");
                startActivity(searchItent);
            }
        });

    }


    /**
     * Only these three ids reach this handler; the binding class attaches a debounced listener to
     * each.
     */
    @OnClick({R.id.iv_back,R.id.org_code, R.id.rl_scan})
    public void onMyClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.org_code:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", RevivalAPI.MY_CODE);
                startActivity(intent);
                break;
            case R.id.rl_scan:
                Intent intent1 = new Intent(this, CaptureActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
