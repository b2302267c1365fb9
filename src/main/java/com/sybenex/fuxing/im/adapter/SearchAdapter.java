/*
 * Shows friend search results in a list. Each row draws a circle avatar with a fill color from
 * RandomColor.getColorBystaffNo and text from RandomColor.getName, next to the name and, when
 * present, the phone. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.List;

/**
 * 搜索好友的结果列表：头像（名字缩写）、名字和手机号
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<FriendBean> dataList;

    public SearchAdapter(Context context, List<FriendBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Returns the list the adapter reads, not a copy, so a caller that changes it must call
     * notifyDataSetChanged.
     */
    public List<FriendBean> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_roster_data_has_phone, null);
            vh = new ViewHolder();
            vh.civ = (CircleTextImageView) convertView.findViewById(R.id.image);
            vh.tv = (TextView) convertView.findViewById(R.id.textName);
            // Hidden only when a row is first inflated. Recycled rows come from this method, so
            // the view stays hidden.
            convertView.findViewById(R.id.tv_kind).setVisibility(View.GONE);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        FriendBean bean = dataList.get(position);
        // Cleared on each bind so that no image from a recycled row remains.
        vh.civ.setImageBitmap(null);
        vh.civ.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(bean.getUsername())));
        vh.civ.setText(RandomColor.getName(bean.getName()));
        // A null or empty phone shows the name alone; otherwise the row shows the name, two
        // spaces, then the phone.
        vh.tv.setText(TextUtils.isEmpty(bean.getPhone()) ? bean.getName() : bean.getName() + "  " + bean.getPhone());
        return convertView;
    }

    private static class ViewHolder {
        CircleTextImageView civ;
        TextView tv;
    }
}
