/*
 * Lets the user pick members to remove from a group chat and then submits the removal. onCreate
 * takes the member list from the "data" intent extra and drops the current user and the two
 * placeholder entries. It then wires a ListView of checkable members and a horizontal RecyclerView
 * strip showing the chosen avatars. The activity and both adapters share one selectedList
 * instance: checking a row edits it and refreshes the strip. The confirm button reads that list,
 * checks how many would remain, and passes it to the group manager with the room id and room JID
 * taken from the intent extras.
 */
package com.sybenex.fuxing.im.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.MainPageItem;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.ArrayList;
import java.util.List;

public class KickActivity extends BaseActivity {

    /**
     * Smallest number of entries that must stay in the filtered list after removal; onOptSelected
     * checks it before calling kick.
     */
    public static final int MIN_NUM = 2;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.tv_push)
    TextView tvPush;
    private GroupMemberAdapter adapter;
    private ListView lv_kick;
    /**
     * This one list object is shared by reference with both adapters, so row check changes reach
     * the strip and kick without any copying.
     */
    private ArrayList<MainPageItem> selectedList;
    private ArrayList<MainPageItem> list;
    private RvAdapter rvAdapter;
    private RecyclerView rv_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kick);
        ButterKnife.bind(this);
        tvFuxingTitle.setText("删除好友");
        tvPush.setText("完成");
        tvPush.setVisibility(View.VISIBLE);
        rv_selected = (RecyclerView) findViewById(R.id.rv_selected);
        lv_kick = (ListView) findViewById(R.id.lv_kick);

        selectedList = new ArrayList<>();
        list = getIntent().getParcelableArrayListExtra("data");
        // 去掉当前用户以及“邀请”“删除”占位项
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getName();
            // TextUtils.isEmpty guards against a null name before equals is called; entries with
            // an empty name are always kept.
            if (!TextUtils.isEmpty(name) && (name.equals(CTIMClient.getInstance().getCurrentUser()) || name.equals("邀请") || name.equals("删除"))) {
                // Removing an item shifts later items left by one, so i is stepped back to examine
                // the item that moved into index i; without this, the second of two adjacent
                // matches would be skipped.
                list.remove(i);
                i--;
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_selected.setLayoutManager(layoutManager);
        rvAdapter = new RvAdapter(this, selectedList);
        rv_selected.setAdapter(rvAdapter);

        // Passing rvAdapter lets each row's checkbox listener refresh the selected strip directly.
        adapter = new GroupMemberAdapter(KickActivity.this, list, selectedList, rvAdapter);
        lv_kick.setAdapter(adapter);

    }


    @OnClick({R.id.iv_back, R.id.tv_push})
    public void onOptSelected(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_push:
                if (selectedList == null || selectedList.size() == 0) {
                    ZSToast.showToast("请选择踢出的人");
                    return;
                }

                // list already excludes the current user, so this counts the other members who
                // would remain. With 5 listed and 4 selected, 5 - 4 = 1 is below MIN_NUM and the
                // request is refused; with 3 selected, 2 remain and it proceeds.
                if (list.size() - selectedList.size() < MIN_NUM) {
                    ZSToast.showToast("群人数不可少于三人");
                    return;
                }
                // The room identifiers come from the extras of the Intent that opened this screen;
                // if a key is absent, getString returns null and that null is passed on.
                Bundle extras = getIntent().getExtras();
                kick(extras.getString("mucRoomJid"), extras.getString("roomID"), selectedList);
                break;
        }
    }

    /**
     * Asks the group manager to remove the given members. On success the screen closes and shows
     * the result string. On failure it shows the message and stays open with the selection intact.
     */
    public void kick(String roomJID, String roomID, ArrayList<MainPageItem> selectedList) {
        CTIMClient.getInstance().groupManager().removeUserFromGroup(selectedList, roomID, roomJID, new CTIMCallBack() {
            @Override
            public void onSuccess(String result) {
                finish();
                ZSToast.showToast(result);
            }

            @Override
            public void onFail(int code, String message) {
                ZSToast.showToast(message);
            }
        });
    }

    /**
     * Backs the member ListView, writing into the shared selectedList and keeping the strip
     * adapter in sync.
     */
    private static class GroupMemberAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<MainPageItem> list;
        private List<MainPageItem> selectedList;
        private Context context;
        private RvAdapter adapter;

        public GroupMemberAdapter(Context context, List<MainPageItem> list, List<MainPageItem> selectedList, RvAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
            this.list = list;
            this.selectedList = selectedList;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so its checkbox never carries a listener left
            // over from another position.
            convertView = mInflater.inflate(R.layout.group_conf_item_selectable, null);
            CircleTextImageView itemImage = (CircleTextImageView) convertView.findViewById(R.id.itemImage);
            TextView itemText = (TextView) convertView.findViewById(R.id.itemText);
            TextView tv_kind = (TextView) convertView.findViewById(R.id.tv_kind);
            tv_kind.setVisibility(View.GONE);
            final CheckBox cb_slct = (CheckBox) convertView.findViewById(R.id.cb_slct);
            final MainPageItem info = list.get(position);
            // The checked state is restored from the selection before the listener is attached, so
            // this call does not itself add or remove anything; contains relies on
            // MainPageItem.equals.
            cb_slct.setChecked(selectedList.contains(info));
            cb_slct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // An item is added only when it is checked and absent; in every other case it
                    // is removed if present.
                    if (isChecked && !selectedList.contains(info)) {
                        selectedList.add(info);
                    } else if (selectedList.contains(info)) {
                        selectedList.remove(info);
                    }
                    // The strip adapter reads the same list, so notifying it is enough to show the
                    // change.
                    adapter.notifyDataSetChanged();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the checkbox, which fires the listener
                    // above.
                    cb_slct.setChecked(!cb_slct.isChecked());
                }
            });


            if (null != info) {
                Bitmap bitmap = AvatarManager.getInstance(context).getOtherAvatar(info.getName());

                itemText.setText(info.getNickname());

                //情况1：自定义头像 情况2：默认字符头像 情况3：资源头像
                if (bitmap != null) {
                    itemImage.setImageBitmap(bitmap);
                    itemImage.setText("");

                } else {
                    // An image id of 0 means there is no resource avatar, so a text avatar is
                    // drawn from the nickname, with a fill colour looked up from the name.
                    if (info.getImage() == 0) {
                        itemImage.setText(RandomColor.getName(info.getNickname()));
                        itemImage.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(info.getName())));
                    } else {
                        itemImage.setImageResource(info.getImage());
                        itemImage.setText("");
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Draws the horizontal strip of selected members from the shared selectedList, one avatar per
     * entry in the order they were selected.
     */
    private static class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {

        private Context context;
        private List<MainPageItem> list;

        public RvAdapter(Context context, List<MainPageItem> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(RvViewHolder holder, int position) {
            Bitmap bitmap = AvatarManager.getInstance(context).getOtherAvatar(list.get(position).getName());

            if (bitmap != null) {
                holder.civ.setImageBitmap(bitmap);
                holder.civ.setText("");
            } else {
                // Holders are reused, so the bitmap is cleared here; otherwise a recycled holder
                // could keep showing the avatar of the member it held before.
                holder.civ.setImageBitmap(null);
                holder.civ.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(list.get(position).getName())));
                // Unlike the member list, the strip shows the full nickname rather than
                // RandomColor.getName of it.
                holder.civ.setText(list.get(position).getNickname());
            }
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_selected, parent, false);
            return new RvViewHolder(view);
        }
    }


    /**
     * Holds the single avatar view of an item_selected row.
     */
    private static class RvViewHolder extends RecyclerView.ViewHolder {

        CircleTextImageView civ;


        public RvViewHolder(View itemView) {
            super(itemView);
            civ = ((CircleTextImageView) itemView.findViewById(R.id.civ));

        }
    }

}
