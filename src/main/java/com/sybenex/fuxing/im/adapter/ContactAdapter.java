/*
 * Backs the contact list. Row 0 is a header with group-chat, new-friend and search entries, and
 * every later row shows one friend with an avatar circle, a name and a letter heading. The friend
 * list comes from ContactorContractor, and an empty FriendBean is inserted at index 0 as the
 * header placeholder, so data positions and list positions line up. fixLetterMap builds a
 * letter-to-position index that callers read through getLettermap. notifyDataSetChanged re-inserts
 * the placeholder when needed and rebuilds that index before refreshing, and onClick opens the
 * screen for whichever header entry was tapped.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.activity.MucActivity;
import com.sybenex.fuxing.im.activity.NewFriendActivity;
import com.sybenex.fuxing.im.activity.SearchFriendActivity;
import com.sybenex.fuxing.im.comm.ContactorContractor;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactAdapter extends BaseAdapter implements View.OnClickListener {

    private List<FriendBean> data = null;
    private Context context;
    private Map<String, Integer> lettermap;
    /**
     * Set to true once any row yields a non-empty first letter; the shown code never sets it back
     * to false.
     */
    private boolean isLetterMapFixed = false;

    public ContactAdapter(Context ctx) {
        // The placeholder is added to whatever list object getFriendList returns, so that list now
        // starts with the header entry.
        data = ContactorContractor.I().getFriendList();
        data.add(0, new FriendBean());
        context = ctx;
        lettermap = new HashMap<>();
        fixLetterMap();
    }

    /**
     * Maps each upper-cased first letter to the first position that has it, starting at 1 to skip
     * the header. For [header, "an", "bo", "bi"] the map is {"A":1, "B":2}. Rebuilt on every call,
     * so it follows reloads and sorts.
     */
    private void fixLetterMap() {
        lettermap.clear();
        for (int i = 1; i < data.size(); i++)
        {
            if(data.get(i).getFirstLetters() != null) {
                String key = data.get(i).getFirstLetters().toString();
                if (key != null && key.length() >= 1) {
                    key = key.substring(0, 1).toUpperCase();
                    if (!lettermap.containsKey(key))
                        lettermap.put(key, i);
                    isLetterMapFixed = true;
                }
            }
        }
    }

    public List<FriendBean> getData() {
        return data;
    }

    /**
     * Appends after the existing rows, so the header stays at index 0. If data was null it is
     * first reloaded from ContactorContractor, and that list has no placeholder until
     * notifyDataSetChanged adds one.
     */
    public void add(FriendBean b) {
        if (data == null) data = ContactorContractor.I().getFriendList();
        data.add(b);
    }

    public void notifyDataSetChanged() {
        // The placeholder is recognised by its null username. If index 0 holds a real friend, for
        // example after the list was reloaded, an empty FriendBean is inserted so row 0 is the
        // header again. The letter map is rebuilt before the base refresh so it matches the new
        // order.
        if (data.get(0).getUsername() != null) data.add(0, new FriendBean());
        fixLetterMap();
        super.notifyDataSetChanged();
    }

    /**
     * Leaves only the header placeholder; the letter map and the view are not updated until
     * notifyDataSetChanged runs.
     */
    public void clearList() {
        if (data != null) {
            data.clear();
            data.add(0, new FriendBean());
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FriendBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The header is inflated fresh on every call and never tagged. When it is later recycled
        // into a friend row, the instanceof check below rejects it and a new row layout is
        // inflated.
        if (position == 0) {
            ViewHolder0 vh = new ViewHolder0();
            convertView = LayoutInflater.from(context).inflate(R.layout.contactor_item0, null);        //获取条目布局文件

            vh.ll_muc = (LinearLayout) convertView.findViewById(R.id.ll_muc);          //把id的values文件中赋值到vh类中的ll上
            vh.ll_newfriend = (LinearLayout) convertView.findViewById(R.id.ll_newfriend);
            vh.ed = (EditText) convertView.findViewById(R.id.conactor_search);
            // TYPE_NULL keeps the search box from taking text input, so a tap only reaches
            // onClick, which opens the search screen.
            vh.ed.setInputType(InputType.TYPE_NULL);

            vh.ll_muc.setOnClickListener(this);
            vh.ll_newfriend.setOnClickListener(this);
            vh.ed.setOnClickListener(this);

            // Shows the pending new-friend count in a badge, and hides the badge when the count is
            // 0.
            long num = ContactorContractor.getSendNoticeNum(context);
            TextView tvpaopao = (TextView) vh.ll_newfriend.findViewById(R.id.tv_pop);
            if (num != 0) {
                tvpaopao.setVisibility(View.VISIBLE);
                tvpaopao.setText(num + "");
            } else {
                tvpaopao.setVisibility(View.GONE);
            }

            return convertView;
        }

        ViewHolder vh = null;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_roster_data_has_phone, null);
            vh = new ViewHolder();
            vh.civ = (CircleTextImageView) convertView.findViewById(R.id.image);
            vh.tv = (TextView) convertView.findViewById(R.id.textName);
            vh.tv_kind = (TextView) convertView.findViewById(R.id.tv_kind);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Clears any bitmap left by a recycled view so the filled circle with the name initials
        // shows; the fill colour is derived from the username.
        vh.civ.setImageBitmap(null);
        vh.civ.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(data.get(position).getUsername())));//背景颜色
        vh.civ.setText(RandomColor.getName(data.get(position).getName()));//名
        vh.tv.setText(data.get(position).getName());//名字
        // The heading is the upper-cased first letter of getFirstLetters; when that is null, the
        // heading keeps the text and visibility of the recycled view.
        if (data.get(position).getFirstLetters() != null)
            vh.tv_kind.setText(String.valueOf(data.get(position).getFirstLetters().charAt(0)).toUpperCase(Locale.getDefault()));//顶部

        // A heading shows only at the first row of each letter group. With [header, "an", "bo",
        // "bi"], row 1 always shows "A", row 2 shows "B" because 'b' differs from 'a', and row 3
        // hides it because 'b' equals the previous 'b'. The comparison uses the raw characters, so
        // it is case-sensitive while the displayed letter is upper-cased.
        if (data.get(position).getFirstLetters() != null) {
            if (position != 1 && data.get(position - 1).getFirstLetters() != null
                    && data.get(position).getFirstLetters().charAt(0) == data.get(position - 1).getFirstLetters().charAt(0)) {
                vh.tv_kind.setVisibility(View.GONE);
            } else vh.tv_kind.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        CircleTextImageView civ;
        TextView tv;
        TextView tv_kind;
    }

    private class ViewHolder0 {
        LinearLayout ll_muc, ll_newfriend;
        EditText ed;
    }

    public Map<String, Integer> getLettermap() {
        return lettermap;
    }

    /**
     * Handles header taps by view id. The new-friend entry clears its notice count before opening
     * the new-friend screen, and the search box opens the search screen with the extra "mode" set
     * to "search".
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        int id = view.getId() ;
        if(id == R.id.ll_muc){
            intent.setClass(context, MucActivity.class);
            context.startActivity(intent);
        }else if(id == R.id.ll_newfriend) {
            ContactorContractor.clearNewFriendNotice(context);
            context.startActivity(new Intent(context, NewFriendActivity.class));
        }else if(id == R.id.conactor_search){
            intent.setClass(context, SearchFriendActivity.class);
            intent.putExtra("mode", "search");
            context.startActivity(intent);
        }
    }
}
