/*
 * Builds the visibility-range picker. Each range row shows a name and a check mark, and a click on
 * its head makes it the single selected row. Rows whose type is "Label" also hold a grid bound to
 * one shared InnerAdapter over markDatas; the grid shows only while that row is selected, and one
 * label can be chosen in it. Callers read the range from getRangeBean() and, for a label range,
 * the label from getInnerAdapter().getInnerRangeBean().
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.model.RangeBean;
import com.sybenex.fuxing.im.view.MyGridView;

import java.util.List;

/**
 * 同事圈可见范围：单选一个范围；选中类型为 "Label" 的范围时在它下面展开标签列表，再单选一个标签
 */
public class RangeSlctAdapter extends BaseAdapter {
    private Context context;
    private List<RangeBean> datas;
    private List<RangeBean> markDatas;
    /**
     * Index into datas of the chosen range; -1 means none, so no check mark shows.
     */
    private int selected = -1;
    /**
     * Created lazily on the first bind of a Label row and then reused, so every Label row shares
     * one label selection.
     */
    private InnerAdapter innerAdapter;

    public RangeSlctAdapter(Context context, List<RangeBean> datas, List<RangeBean> markDatas) {
        this.context = context;
        this.datas = datas;
        this.markDatas = markDatas;
    }

    /**
     * 选中的范围，没有选择时为 null
     */
    public RangeBean getRangeBean() {
        // The bounds check also yields null if datas has shrunk below a stale index.
        return selected >= 0 && selected < datas.size() ? datas.get(selected) : null;
    }

    /**
     * 标签列表的适配器，“Label” 一行还没显示过时为 null
     */
    public InnerAdapter getInnerAdapter() {
        return innerAdapter;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public RangeBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_range_slct, parent, false);
        }
        RangeBean bean = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_range_name)).setText(bean.getLabelName());
        convertView.findViewById(R.id.iv_range_check).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on every bind, since a recycled view may now stand for another
        // position.
        convertView.findViewById(R.id.ll_range_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                // Redraws all rows so the check mark and the label grid move to the new selection.
                notifyDataSetChanged();
            }
        });
        MyGridView gv_labels = (MyGridView) convertView.findViewById(R.id.gv_labels);
        if ("Label".equals(bean.getType())) {
            if (innerAdapter == null) {
                innerAdapter = new InnerAdapter();
            }
            gv_labels.setAdapter(innerAdapter);
            gv_labels.setOnItemClickListener(innerAdapter);
            // For example, with selected at 2, only row 2's grid is visible and every other Label
            // row collapses with GONE.
            gv_labels.setVisibility(position == selected ? View.VISIBLE : View.GONE);
        } else {
            gv_labels.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 标签列表（markDatas），单选
     */
    public class InnerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Index into markDatas; -1 means no label has been chosen.
         */
        private int innerSelected = -1;

        /**
         * 选中的标签，没有选择时为 null
         */
        public RangeBean getInnerRangeBean() {
            return innerSelected >= 0 && innerSelected < markDatas.size() ? markDatas.get(innerSelected) : null;
        }

        @Override
        public int getCount() {
            return markDatas.size();
        }

        @Override
        public RangeBean getItem(int position) {
            return markDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_range_label, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_label_name)).setText(markDatas.get(position).getLabelName());
            ((ImageView) convertView.findViewById(R.id.iv_label_check))
                    .setVisibility(position == innerSelected ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the label index changes; the outer range selection is left as it is.
            innerSelected = position;
            notifyDataSetChanged();
        }
    }
}
