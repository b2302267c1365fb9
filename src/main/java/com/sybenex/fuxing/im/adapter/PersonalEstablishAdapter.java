/*
 * Lists one user's posts, one row per OnelineInfo. Each row shows the date part of the post time
 * and the text, plus the first image and an image count when images exist. Rows are recycled
 * through a ViewHolder kept as the view's tag, so every shown field is rewritten on each bind, in
 * both the image and the no-image branch.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.model.OnelineInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 个人相册：每条同事圈一行，日期、第一张图片（有图时）、文字和图片张数
 */
public class PersonalEstablishAdapter extends BaseAdapter {
    private Context context;
    private List<OnelineInfo> data;

    public PersonalEstablishAdapter(Context context, List<OnelineInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OnelineInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_establish, parent, false);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnelineInfo info = data.get(position);
        // 发布时间只显示日期部分，如 "2018-05-02 10:20:30" 显示 "2018-05-02"
        String time = info.getColleagueCircle_addtime() == null ? "" : info.getColleagueCircle_addtime();
        // Keeps the text before the first space; a value with no space is shown whole.
        holder.tv_time.setText(time.contains(" ") ? time.substring(0, time.indexOf(" ")) : time);
        holder.tv_content.setText(info.getColleagueCircle_content());
        List<HashMap<String, String>> images = info.getImageList();
        // A null or empty list takes the else branch. Both branches set visibility and count, so a
        // recycled row never keeps the previous post's image or number.
        if (images != null && !images.isEmpty()) {
            holder.iv_image.setVisibility(View.VISIBLE);
            // For example, three images give "共3张".
            holder.tv_num.setText("共" + images.size() + "张");
            // Only the first image is loaded. Its URL is read from the map under
            // OnelineInfo.IMAGELIST_URL and prefixed with Constant.IMAGE_PREFIX.
            ImageLoader.getInstance().displayImage(Constant.IMAGE_PREFIX + images.get(0).get(OnelineInfo.IMAGELIST_URL), holder.iv_image);
        } else {
            holder.iv_image.setVisibility(View.GONE);
            holder.tv_num.setText("");
        }
        return convertView;
    }

    /**
     * Views are looked up once per inflated row and stored as that row's tag.
     */
    private static class ViewHolder {
        TextView tv_time;
        ImageView iv_image;
        TextView tv_content;
        TextView tv_num;
    }
}
