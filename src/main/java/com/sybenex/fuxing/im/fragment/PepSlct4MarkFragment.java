/*
 * Lists friends sorted by first letters, with a side quick index that jumps to a letter. It works
 * in one of two modes. If an item-click listener is set before the view is created, checkboxes are
 * hidden and a click reports the friend to that listener. Otherwise each row toggles a checkbox,
 * and checked rows go into the adapter's selected map, keyed by row position. The adapter copies
 * its rows from the shared friend list in ContactorContractor. If that list is empty, friends are
 * fetched from the server and appended to it, and a new adapter replaces the old one.
 */
package com.sybenex.fuxing.im.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.listener.GetFriendListListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.ContactorContractor;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.im.view.QuickIndexView;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选人标记的页面
 */
public class PepSlct4MarkFragment extends Fragment {

    private ListView lv_contacts;
    private TextView tv_main_word;
    private QuickIndexView qiv_main;
    private PepSlct4MarkAdapter adapter;
    private ProgressBar pb_org_load;
    private RelativeLayout emptyView;
    /**
     * Friends to show as already checked; only read in onCreateView, so they must be set before
     * it.
     */
    private List<FriendBean> slctedData;

    /**
     * Read once in onCreateView to attach the item click handler, and on every row bind to choose
     * between click mode and checkbox mode.
     */
    private MyOnItemClickListener listener;

    public PepSlct4MarkAdapter getAdapter() {
        return adapter;
    }

    public void setSlctedData(List<FriendBean> slctedData) {
        this.slctedData = slctedData;
    }

    /**
     * 设置item点击监听接口
     */
    public void setListener(MyOnItemClickListener l) {
        this.listener = l;
    }

    /**
     * get item点击监听接口
     */
    public MyOnItemClickListener getListener() {
        return listener;
    }

    public interface MyOnItemClickListener {
        void itemClicked(FriendBean bean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pepslct4mark, null);// 在onCreateView里加载布局，类似activity的onCreate()方法
        // 成员变量
        lv_contacts = (ListView) view.findViewById(R.id.lv_contacts);
        tv_main_word = (TextView) view.findViewById(R.id.tv_main_word);
        // 等待动画
        pb_org_load = (ProgressBar) view.findViewById(R.id.pb_org_load);
        pb_org_load.setVisibility(View.GONE);
        // 空视图
        emptyView = (RelativeLayout) view.findViewById(R.id.noData);
        // The empty view shows while the adapter has no rows, including while the server fetch
        // below is pending.
        lv_contacts.setEmptyView(emptyView);
        // 数据初始化
        adapter = new PepSlct4MarkAdapter(getContext());
        // Selections are applied after the adapter has sorted its rows, so their position keys
        // match that order.
        if (slctedData != null) {
            adapter.setUpSelectedData(slctedData);
        }
        lv_contacts.setAdapter(adapter);
        // 未打开过通讯录时好友缓存为空，从服务器取
        if (adapter.getCount() == 0) {
            CTIMClient.getInstance().contactManager().getAllFriendsFromServer(new GetFriendListListener() {
                @Override
                public void onGetFriendListSuccess(List<FriendBean> friends) {
                    // The shared list is extended first because a new adapter copies its rows from
                    // it in the constructor. The old adapter keeps its earlier copy, which is why
                    // it is replaced and the selected friends are applied again.
                    ContactorContractor.I().getFriendList().addAll(friends);
                    adapter = new PepSlct4MarkAdapter(lv_contacts.getContext());
                    if (slctedData != null) {
                        adapter.setUpSelectedData(slctedData);
                    }
                    lv_contacts.setAdapter(adapter);
                }

                // A failed fetch is ignored, leaving the list empty and the empty view showing.
                @Override
                public void onGetFriendListFailed(int code, String message) {
                }
            });
        }
        if (listener != null) {
            // item点击监听
            lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter field is read at click time, so after the server fetch replaces
                    // it, positions resolve against the new adapter's rows.
                    listener.itemClicked(adapter.getItem(position));
                }
            });
        }


        qiv_main = (QuickIndexView) view.findViewById(R.id.qiv_main);
        qiv_main.setOnIndexChangedListener(new QuickIndexView.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(String word) {
                tv_main_word.setText(word);
                tv_main_word.setVisibility(View.VISIBLE);
                // Only a word equal to a key, meaning an upper-case initial present in the data,
                // scrolls the list. Other letters leave the list where it is.
                Map<String, Integer> map = adapter.getLettermap();
                if (map.containsKey(word)) {
                    lv_contacts.setSelection(map.get(word));
                }
            }

            @Override
            public void onUp() {
                // Hides the large letter overlay once the finger lifts off the index.
                tv_main_word.setVisibility(View.GONE);
            }
        });

        return view;

    }

    /**
     * Holds a sorted copy of the shared friend list, the map from initial letter to first row, and
     * the checked rows keyed by position.
     */
    public class PepSlct4MarkAdapter extends BaseAdapter {

        private List<FriendBean> data;
        /**
         * Upper-case initial to first row index in the sorted data, rebuilt by fixLetterMap.
         */
        private Map<String, Integer> lettermap;
        private Context context;
        private boolean isLetterMapFixed = false;

        private Map<Integer, String> selectedMap;    // 已选择的列表，key为position，value为用户名
        /**
         * Friends passed in to be preselected, checked by username.
         */
        private List<FriendBean> slctedData;

        /**
         * Adds a selected-map entry for every row whose username equals one in the given list, so
         * duplicate usernames check several rows. The keys are positions in the current sorted
         * order. Entries are only added here, never cleared, so earlier selections remain.
         * notifyDataSetChanged re-sorts the rows without remapping these keys.
         */
        public void setUpSelectedData(List<FriendBean> slctedData) {
            this.slctedData = slctedData;
            if (selectedMap != null) {
                for (int i = 0; i < slctedData.size(); i++) {
                    for (int j = 0; j < data.size(); j++) {
                        if (data.get(j).getUsername() != null
                                && data.get(j).getUsername().equals(slctedData.get(i).getUsername())) {
                            selectedMap.put(j, slctedData.get(i).getUsername());
                        }
                    }
                }
            }
        }

        public List<FriendBean> getData() {
            return data;
        }

        /**
         * Copies the shared friends, skipping null entries, entries without a name and the one
         * excluded username. It then sorts the copy and builds the letter map. The context is kept
         * only for inflating rows.
         */
        public PepSlct4MarkAdapter(Context c) {
            data = new ArrayList<FriendBean>();
            if (selectedMap == null) {
                selectedMap = new HashMap<>();
            }
            for (int i = 0; i < ContactorContractor.I().getFriendList().size(); i++) {
                FriendBean friendBean = ContactorContractor.I().getFriendList().get(i);
                if (friendBean != null && friendBean.getName() != null && !friendBean.getUsername().equals("888888")) {
                    data.add(friendBean);
                }
            }
            context = c;
            lettermap = new HashMap<>();
            // Sorting has to come before fixLetterMap because the map stores row positions in the
            // sorted order.
            Collections.sort(data, new MyPinyinComparator());
            fixLetterMap();
        }

        /**
         * Records the first row index for each upper-case initial of the sorted data, e.g. initials
         * "li","lu","zs" give {L:0, Z:2}. Rebuilt on every call, so it follows each sort.
         */
        private void fixLetterMap() {
            lettermap.clear();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getFirstLetters() != null) {
                    String key = data.get(i).getFirstLetters().toString();
                    if (key != null && key.length() >= 1) {
                        key = key.substring(0, 1);
                        key = key.toUpperCase();
                        if (!lettermap.containsKey(key)) {
                            lettermap.put(key, i);
                        }
                        isLetterMapFixed = true;         // 已添加过了；
                    }
                }
            }
        }

        /**
         * Re-sorts the data and rebuilds the letter map before redrawing.
         */
        @Override
        public void notifyDataSetChanged() {
            Collections.sort(data, new MyPinyinComparator());
            fixLetterMap();
            super.notifyDataSetChanged();
        }

        /**
         * Empties the rows but leaves selectedMap and lettermap as they are. The list redraws only
         * after notifyDataSetChanged, which also rebuilds the letter map.
         */
        public void clearList() {
            if (data != null) {
                data.clear();
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public FriendBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            // A recycled row is reused only if its tag is this ViewHolder type. Otherwise a new
            // row is inflated and its child views are cached in a new holder.
            if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pepslct4mark, null);
                vh = new ViewHolder();
                vh.civ = (CircleTextImageView) convertView.findViewById(R.id.image);
                vh.tv = (TextView) convertView.findViewById(R.id.textName);
                vh.tv_kind = (TextView) convertView.findViewById(R.id.tv_kind);
                vh.cb_slct = (CheckBox) convertView.findViewById(R.id.cb_slct);
                convertView.setTag(vh);
            }
            // In checkbox mode, tapping anywhere on the row toggles the checkbox. That fires the
            // change listener set below, which updates selectedMap.
            if (getListener() == null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vh.cb_slct != null) {
                            vh.cb_slct.setChecked(!vh.cb_slct.isChecked());
                        }
                    }
                });
            }


            // Clears any bitmap left on a recycled row. The avatar fill colour comes from the
            // username and its text from the name.
            vh.civ.setImageBitmap(null);// 设置成为默认的头像图标；
            vh.civ.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(data.get(pos).getUsername())));
            vh.civ.setText(RandomColor.getName(data.get(pos).getName()));
            vh.tv.setText((data.get(pos).getName()));

            // Rows without first letters get no letter header.
            if (!TextUtils.isEmpty(data.get(pos).getFirstLetters()))
                vh.tv_kind.setText(String.valueOf(data.get(pos).getFirstLetters().charAt(0)).toUpperCase(Locale.getDefault()));

            // The checkbox shows only when no item-click listener is set.
            if (getListener() == null) {
                vh.cb_slct.setVisibility(View.VISIBLE);
            } else {
                vh.cb_slct.setVisibility(View.GONE);
            }
            // The old listener has to be removed before setChecked. Otherwise restoring a recycled
            // row's state would fire the previous row's listener and change that row's entry in
            // selectedMap.
            vh.cb_slct.setOnCheckedChangeListener(null);
            // Checked exactly when selectedMap holds an entry for this position.
            vh.cb_slct.setChecked(selectedMap.get(pos) != null);
            vh.cb_slct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // pos is captured at bind time, so the entry follows the row position, not
                        // the friend.
                        selectedMap.put(pos, data.get(pos).getUsername());
                    } else {
                        if (selectedMap.containsKey(pos)) {
                            selectedMap.remove(pos);
                        }
                    }
                }
            });


            // The letter header shows on row 0, after a row without letters and wherever the raw
            // first character differs from the previous row. For example, "li","lu","wa" show L on
            // row 0 and W on row 2.
            if (TextUtils.isEmpty(data.get(pos).getFirstLetters())) {
                vh.tv_kind.setVisibility(View.GONE);
            } else if (pos == 0 || TextUtils.isEmpty(data.get(pos - 1).getFirstLetters())) {
                vh.tv_kind.setVisibility(View.VISIBLE);
            } else {
                if (data.get(pos).getFirstLetters().charAt(0) == data.get(pos - 1).getFirstLetters().charAt(0)) {
                    vh.tv_kind.setVisibility(View.GONE);
                } else {
                    vh.tv_kind.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        private boolean isSelected(String staffNO) {
            if (slctedData == null) {
                return false;
            }
            for (int i = 0; i < slctedData.size(); i++) {
                if (slctedData.get(i).getUsername() != null && slctedData.get(i).getUsername().equals(staffNO)) {
                    return true;
                }
            }
            return false;
        }

        private class ViewHolder {

            CircleTextImageView civ;
            TextView tv;
            CheckBox cb_slct;
            TextView tv_kind;

        }

        /*
         * 比较器
         */
        private class MyPinyinComparator implements Comparator<FriendBean> {
            /*
             * 设置排序：首字母为空的排最前，其余按首字母排序
             */
            @Override
            public int compare(FriendBean o1, FriendBean o2) {
                // Friends with null first letters sort ahead of the rest, equal among themselves.
                if (o1.getFirstLetters() == null) {
                    return o2.getFirstLetters() == null ? 0 : -1;
                } else if (o2.getFirstLetters() == null) {
                    return 1;
                }
                String now = o1.getFirstLetters();
                String old = o2.getFirstLetters();
                return getCompareResult(now, old);
            }

            /**
             * Empty strings sort ahead of non-empty ones, and otherwise String.compareTo decides.
             * For example, "li" against "lu" gives -1, and equal strings give 0.
             */
            private int getCompareResult(String now, String old) {
                if (now.length() == 0 && old.length() == 0) {
                    return 0;
                }
                if (now.length() == 0) {
                    return -1;
                }
                if (old.length() == 0) {
                    return 1;
                }
                // compareTo orders by UTF-16 char values, so any upper-case letter sorts before
                // any lower-case one.
                if (now.compareTo(old) > 0) {
                    return 1;
                } else if (now.compareTo(old) < 0) {
                    return -1;
                } else if (now.compareTo(old) == 0) {
                    getCompareResult(now.substring(1), old.substring(1));
                }
                return 0;
            }
        }

        /**
         * Returns the live map of position to username, so callers both see and can alter the
         * checked rows.
         */
        public Map<Integer, String> getSelectedMap() {
            return selectedMap;
        }

        /**
         * Returns the live map that the quick index uses to find a letter's first row.
         */
        public Map<String, Integer> getLettermap() {
            return lettermap;
        }
    }
}
