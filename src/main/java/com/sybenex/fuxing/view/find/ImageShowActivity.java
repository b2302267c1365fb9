/*
 * Shows a list of local image files in a swipeable pager and lets the user delete the image on
 * screen. imgPaths and imageLists are kept parallel by index, and onPageSelected keeps
 * selectPosition on the current page so a delete removes the same index from both. Leaving by the
 * back icon, the system back key or deleting the last image returns the remaining paths to the
 * caller.
 */
package com.sybenex.fuxing.view.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.utils.BitmapUtils;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.view_pager)
    ViewPager view_pager;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvMainTitle;
    @BindView(R.id.tv_push)
    TextView tvPush;
    /**
     * One ImageView per entry of imgPaths, at the same index; the pager adapter uses this same
     * list.
     */
    private List<View> imageLists;
    private AdapterViewpager adapter;
    private ArrayList<String> imgPaths;
    private Intent intent;
    private Bitmap bitmap;
    /**
     * Start page from the "selectImage" extra; it is 0 when the extra is absent.
     */
    private int position;
    /**
     * One-based page number shown in the title.
     */
    private int titlePosition;
    /**
     * Zero-based index of the page on screen, set by onPageSelected and used by delete.
     */
    private int selectPosition;
    public static final String IMAGE_PATHS="imagepaths";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_images);
        ButterKnife.bind(this);
        initData();
    }

    protected void initData() {
        imageLists = new ArrayList<>();
        intent = getIntent();
        imgPaths = intent.getStringArrayListExtra("imgPathLists");
        position = intent.getIntExtra("selectImage", 0);
        // The title counts from 1. For example, selectImage 2 with five paths shows "3/5".
        titlePosition =position+1;
        tvMainTitle.setText(titlePosition +"/"+imgPaths.size());
        tvPush.setVisibility(View.VISIBLE);
        tvPush.setText("删除");
        for (int i = 0; i < imgPaths.size(); i++) {
            ImageView iv = new ImageView(this);
            // Every image is decoded here, before the pager is shown, so all of the bitmaps stay
            // in memory.
            bitmap = BitmapUtils.decodeSampledBitmapFromFiel(imgPaths.get(i));
            iv.setImageBitmap(bitmap);
            imageLists.add(iv);
        }
        adapter = new AdapterViewpager(imageLists);
        // The listener is attached before setCurrentItem, so the title follows every page change.
        view_pager.setOnPageChangeListener(this);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still created.
        view_pager.setOffscreenPageLimit(0);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(position);
    }

    @OnClick({R.id.iv_back, R.id.tv_push})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                imageFinish();
                break;
            case R.id.tv_push:
                // Both lists lose the same index so that path and view stay paired. For example,
                // deleting index 1 of three leaves two entries, and the old index 2 becomes index
                // 1.
                imgPaths.remove(selectPosition);
                imageLists.remove(selectPosition);
                // With no images left, the empty path list is returned at once.
                if(imageLists.size()==0){
                    imageFinish();
                    return;
                }
                // Because getItemPosition returns POSITION_NONE, this call makes the pager rebuild
                // every page from the shortened list.
                adapter.notifyDataSetChanged();
                titlePosition=selectPosition+1;
                tvMainTitle.setText(titlePosition +"/"+imgPaths.size());
                break;
        }

    }

    @Override
    public void onBackPressed() {
        imageFinish();
    }

    /**
     * Returns the current path list under IMAGE_PATHS with RESULT_OK, whether or not anything was
     * deleted.
     */
    public void imageFinish(){
        Intent intent=new Intent();
        intent.putStringArrayListExtra(IMAGE_PATHS, imgPaths);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(final int position) {
        ZSLog.i(position+"==image");
        selectPosition=position;
        // The title update is handed to the main-thread helper rather than set directly in the
        // callback.
        UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                titlePosition=position+1;
                tvMainTitle.setText(titlePosition+"/"+imgPaths.size());
            }
        });
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each page is the ImageView itself, so the view also serves as the page key.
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
            // Adds the stored view and returns that same view as the key, so isViewFromObject can
            // match by identity.
            container.addView(mViewList.get(position));

            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is its own view. After a delete the list has shifted, so the view
            // is not looked up again by position.
            container.removeView((View) object);
        }
        //返回POSITION_NONE，删除图片后刷新时重建所有页面
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, and the pages are rebuilt from the lists instead.
            return null;
        }

    }
}
