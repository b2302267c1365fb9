/*
 * Lets the user pick up to maxNum photos from the device and returns their file paths. onCreate
 * reads the limit, empties the shared PicturesAdapter.mSelectedImage list, fills paths from the
 * media store and shows them in a grid. Each tap adds a path to or removes it from that shared
 * list. The adapter reads the same list to draw check marks, so every change is followed by
 * notifyDataSetChanged and a new count on the done button, and done returns a copy of the list.
 */
package com.sybenex.fuxing.imgselect;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选：最多选pNum张，返回selectedImages（图片路径）
 */
public class PicMultiSelectActivity extends BaseActivity {
    private int maxNum;
    private List<String> paths = new ArrayList<>();
    private PicturesAdapter adapter;
    private TextView tvPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_multi_select);
        // Without a pNum extra the limit is 9.
        maxNum = getIntent().getIntExtra("pNum", 9);
        // The selection list is static and outlives earlier pages, so it is emptied before
        // anything reads it.
        PicturesAdapter.mSelectedImage.clear();
        ((TextView) findViewById(R.id.tv_main_title)).setText("选择图片");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPush = (TextView) findViewById(R.id.tv_push);
        tvPush.setVisibility(View.VISIBLE);
        tvPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        showCount();

        // paths is filled before the adapter is created, so the grid starts with every image.
        loadImages();
        GridView gvPictures = (GridView) findViewById(R.id.gv_pictures);
        gvPictures.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new PicturesAdapter(this, paths);
        gvPictures.setAdapter(adapter);
        gvPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // With maxNum 9 and nine paths chosen, tapping a chosen path removes it, while
                // tapping a tenth shows the limit toast and returns without a redraw.
                if (PicturesAdapter.mSelectedImage.contains(path)) {
                    PicturesAdapter.mSelectedImage.remove(path);
                } else if (PicturesAdapter.mSelectedImage.size() >= maxNum) {
                    ZSToast.showToast("最多选择" + maxNum + "张图片");
                    return;
                } else {
                    PicturesAdapter.mSelectedImage.add(path);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
    }

    /**
     * 从媒体库读取本机图片，新的在前
     */
    private void loadImages() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // Rows with a null path, or whose file is no longer on disk, are skipped.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            // A failed query leaves paths holding whatever rows were read before it; the finally
            // block still closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showCount() {
        // With 3 of 9 chosen, the button reads 完成(3/9).
        tvPush.setText("完成(" + PicturesAdapter.mSelectedImage.size() + "/" + maxNum + ")");
    }

    private void done() {
        if (PicturesAdapter.mSelectedImage.isEmpty()) {
            ZSToast.showToast("请选择图片");
            return;
        }
        Intent data = new Intent();
        // The extra needs an ArrayList, and the shared list is only declared as List, so a copy is
        // passed.
        data.putStringArrayListExtra("selectedImages", new ArrayList<>(PicturesAdapter.mSelectedImage));
        setResult(RESULT_OK, data);
        finish();
    }
}
