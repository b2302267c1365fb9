/*
 * Forwards a message to a person or to a group. It reads the IMMessage from the "message" extra
 * and hands it either to a person picker in single-select mode or to a group picker. When either
 * picker returns RESULT_OK with data, it passes that data back to its own caller and closes.
 */
package com.sybenex.fuxing.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.view.base.BaseActivity;

/**
 * Title:MultiSelectActivity.java
 */
public class MultiSelectActivity extends BaseActivity {
    private LinearLayout ll_group;
    private LinearLayout ll_person;
    private IMMessage mImMessage;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared);
        ButterKnife.bind(this);
        tvFuxingTitle.setText("转发");
        mImMessage = getIntent().getParcelableExtra("message");

        ll_person = (LinearLayout) findViewById(R.id.ll_person);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);

        ll_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("mode", PepSlct4MarkActivity.MODE_SINGLE_SLCT);
                intent.setClass(MultiSelectActivity.this, PepSlct4MarkActivity.class);
                intent.putExtra("message", mImMessage);
                // Request code 2 is used for the person path and 1 for the group path;
                // onActivityResult never checks either, so both results are handled alike.
                startActivityForResult(intent, 2);
            }
        });

        ll_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MultiSelectActivity.this, ShareGroupActivity.class);
                intent.putExtra("message", mImMessage);
                startActivityForResult(intent, 1);
            }
        });
    }

    @OnClick({R.id.iv_back})
    public void onOptSelected(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result is ignored even with RESULT_OK, so the screen stays open and nothing is
        // returned to the caller.
        if (null == data) {
            return;
        }

        switch (resultCode) {
            case RESULT_OK:
                // The picker's Intent is returned unchanged, so whatever extras it set reach this
                // screen's caller.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
