/*
 * Adapter over a caller-owned list of local image paths for a GridView. getView recycles rows,
 * loads each thumbnail through the Universal Image Loader singleton and shows the check mark from
 * the static mSelectedImage list, which the picking page edits before it calls
 * notifyDataSetChanged.
 */
package com.sybenex.fuxing.imgselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sybenex.fuxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择的格子：本地图片路径，已选中（在 mSelectedImage 里）的显示勾选标记
 */
public class PicturesAdapter extends BaseAdapter {

    /**
     * 已选中的图片路径，选择页面和发同事圈共用
     */
    public static List<String> mSelectedImage = new ArrayList<>();

    private Context context;
    private List<String> paths;

    public PicturesAdapter(Context context, List<String> paths) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes show up after
        // notifyDataSetChanged.
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false);
        }
        String path = paths.get(position);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_picture);
        ImageLoader.getInstance().displayImage("file://" + path, iv, new ImageSize(150, 150));
        // Set to visible or gone on every call, because a recycled row may still show the mark
        // from its previous path.
        convertView.findViewById(R.id.iv_picture_check)
                .setVisibility(mSelectedImage.contains(path) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
