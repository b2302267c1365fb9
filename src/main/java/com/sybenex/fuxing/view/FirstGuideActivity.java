/*
 * Shows a three-page intro in a ViewPager whose pages FirstGuidePagerAdapter builds from the
 * layouts in GUIDE_ID_ARR. The adapter also gets a click listener that opens the login screen and
 * closes this activity.
 */
package com.sybenex.fuxing.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.adapter.FirstGuidePagerAdapter;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.login.LoginActivity;

import java.util.Arrays;
import java.util.List;

public class FirstGuideActivity extends BaseActivity {

    /**
     * Page layouts in display order. mDataList is a fixed-size list view of this array.
     */
    private static final Integer[] GUIDE_ID_ARR = {R.layout.item_guide_1, R.layout.item_guide_2, R.layout.item_guide_3};
    private List<Integer> mDataList = Arrays.asList(GUIDE_ID_ARR);

    private ViewPager mViewPager;
    /**
     * Built as a field initializer, before onCreate runs. finish() takes the guide off the back
     * stack, so pressing back from login does not return to it.
     */
    private FirstGuidePagerAdapter mPagerAdapter = new FirstGuidePagerAdapter(mDataList, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(FirstGuideActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_guide);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
    }

}
