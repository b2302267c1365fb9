/*
 * Feeds an emote picker grid. Each cell is a square ImageView that shows one pair's drawable and
 * uses the pair's code as its description. Cells are built in code rather than inflated, and a
 * recycled cell only gets its image and description reset.
 */
package com.sybenex.fuxing.im.adapter;

import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板的格子：每格一个表情图片，条目是 (表情代码 "[/xx]", 图片资源)
 */
public class EmoteAdapter extends BaseAdapter {
    private FragmentActivity activity;
    private List<Pair<String, Integer>> dataList;

    public EmoteAdapter(FragmentActivity activity, List<Pair<String, Integer>> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Pair<String, Integer> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            // Side is 36 dp converted to pixels: at density 2.0 that is 72 px, and at 1.5 it is 54
            // px.
            int size = (int) (36 * activity.getResources().getDisplayMetrics().density);
            iv = new ImageView(activity);
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Reset on every bind because a recycled cell still holds the previous emote's image.
        iv.setImageResource(dataList.get(position).second);
        iv.setContentDescription(dataList.get(position).first);
        return iv;
    }
}
