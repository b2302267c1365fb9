/*
 * Binds a list of chat room records to a list view. Each row shows a circular icon and the room
 * subject. getView inflates a row layout only when no recycled view is offered, and otherwise
 * reuses the view holder stored in its tag. It then fills the icon with a color derived from the
 * room ID and sets the name text. The adapter reads the list it was given directly, without a
 * copy.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.BqqRoomInfo;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.List;

//adapter
public class MucRoomListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Must be non-null, since getCount, getItem and getView all dereference it; in-place changes
     * appear only after notifyDataSetChanged.
     */
    private List<BqqRoomInfo> rlist;
    private Context context;

    public MucRoomListAdapter(Context context, List<BqqRoomInfo> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        rlist = list;

    }

    /**
     * Swaps the backing list without redrawing. The caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setNoticeList(List<BqqRoomInfo> rlist) {
        this.rlist = rlist;
    }

    @Override
    public int getCount() {
        return rlist.size();
    }

    @Override
    public Object getItem(int position) {
        return rlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the ID, so IDs shift whenever items are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BqqRoomInfo mRoomInfo = rlist.get(position);
        ViewHolderx holder = null;
        // Rows are reused. The holder stored in the tag avoids repeating findViewById on recycled
        // views.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.muc_chat_item, null);
            holder = new ViewHolderx();
            holder.roomIcon = (CircleTextImageView) convertView.findViewById(R.id.room_icon);
            holder.name = (TextView) convertView.findViewById(R.id.room_name);
            holder.theme = (TextView) convertView.findViewById(R.id.room_theme);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderx) convertView.getTag();
        }

        // The color is keyed by room ID, so a reused row is recolored for its new room on every
        // bind.
        String fillcolor = RandomColor.getColorBygroupNo(mRoomInfo.getRoomid());
        // Color.parseColor throws IllegalArgumentException if the string is not in a format it
        // accepts, such as "#RRGGBB".
        int color = Color.parseColor(fillcolor);

        holder.roomIcon.setFillColor(color);
        holder.name.setText(mRoomInfo.getSubject());
        return convertView;
    }

    /**
     * Holds one row's child views so that rebinding a recycled row needs no lookups.
     */
    public class ViewHolderx {
        public TextView hold;
        public TextView name;
        public CircleTextImageView roomIcon;
        public TextView theme;
    }

}
