/*
 * Shows three full-screen guide images in an ADView and opens the login screen when the button is
 * pressed. onCreate sets the layout and lets ButterKnife fill the two annotated fields and hook up
 * onClick. Then initData builds the image views and passes them to the ADView. AdapterViewpager is
 * a plain PagerAdapter over a list of views that are already built.
 */
package com.sybenex.fuxing.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.login.LoginActivity;
import com.sybenex.fuxing.widget.ADView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private List<View> imageLists;
    @BindView(R.id.view_pager)
    ADView view_pager;

    @BindView(R.id.button)
    Button id_button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuxing_activity_guide);
        // Must come after setContentView, because binding looks the views up in the layout just
        // set, and initData uses view_pager right after.
        ButterKnife.bind(this);
        initData();
    }

    /**
     * Each ImageView shows its picture as a background, so the picture stretches to the view's
     * bounds. The three are added in numeric order, which is the order they are shown.
     */
    protected void initData() {

        ImageView imageView1 = new ImageView(this);
        ImageView imageView2 = new ImageView(this);
        ImageView imageView3 = new ImageView(this);

        imageView1.setBackgroundResource(R.mipmap.yindao_1);
        imageView2.setBackgroundResource(R.mipmap.yindao_2);
        imageView3.setBackgroundResource(R.mipmap.yindao_3);

        imageLists = new ArrayList<View>();

        imageLists.add(imageView1);
        imageLists.add(imageView2);
        imageLists.add(imageView3);

        view_pager.setData(imageLists);

    }


    /**
     * ButterKnife binds this to R.id.button, and only that id is handled. finish() keeps the guide
     * off the back stack once login opens.
     */
    @OnClick({R.id.button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }


    /**
     * Each page is the view itself. instantiateItem attaches the list's view at that position and
     * returns it as the page key, which is why isViewFromObject can compare by identity. A view
     * can have only one parent, so a list item must not already be attached elsewhere when its
     * page is instantiated.
     */
    public class AdapterViewpager extends PagerAdapter {

        private List<View> mViewList;

        public AdapterViewpager(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position rather than by the object passed in. Both point to the same view
            // because instantiateItem returned it.
            container.removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
