/*
 * Shows the user's group chats and opens one on tap. Each onResume fetches page 0 from the group
 * manager, so the list refreshes whenever the screen returns to the front, for example after the
 * create-group screen started by the add button closes. Results go into listRoom, which the room
 * adapter holds by reference. A tap reads the room from that adapter and starts RoomChatActivity
 * with its JID, subject and id.
 */
package com.sybenex.fuxing.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.BqqRoomInfo;
import com.dralero.ctimsdkshort.listener.GetGroupListListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.view.PaginationListViewManager;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.List;

/**
 * Title:MucActivity.java
 * Description: 查看房间列表
 */
public class MucActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Null until the first successful load; after that it stays the same list object for the life
     * of the activity.
     */
    List<BqqRoomInfo> listRoom;
    private Context context;
    private ListView roomList;
    private com.sybenex.fuxing.im.adapter.MucRoomListAdapter mucRoomAdapter = null;
    private PaginationListViewManager<BqqRoomInfo> paginationMgr;
    private RelativeLayout emptyView;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.tv_push)
    TextView tvPush;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_add)
    ImageView ivAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muc_chat_list);
        ButterKnife.bind(this);
        this.context = this;
        roomList = (ListView) findViewById(R.id.muc_chat_listview);
        emptyView = (RelativeLayout) findViewById(R.id.noData);
        // While the adapter is unset or has no rows, the ListView shows the noData layout instead.
        roomList.setEmptyView(emptyView);
        roomList.setOnItemClickListener(this);
        initTitle();
    }

    private void initTitle() {
        ivAdd.setVisibility(View.VISIBLE);
        tvFuxingTitle.setText("群聊");
    }

    @OnClick({R.id.iv_back,R.id.iv_add})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_add:       //创建群聊
                Intent intent = new Intent(context, GroupCreateActivity.class);
                context
                        .startActivity(intent);
                break;
            case R.id.iv_back:        //返回
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Always page 0, and the success callback clears before adding, so each resume replaces
        // the whole list rather than appending to it.
        loadRoomList(0);
        super.onResume();
    }

    /**
     * @param page 页码
     * @description 分页加载房间
     */
    private void loadRoomList(int page) {
        CTIMClient.getInstance().groupManager().getGroupListFromServer(page, new GetGroupListListener() {

            @Override
            public void onGetGroupListSuccess(List<BqqRoomInfo> list) {
                // The first result list is kept as it is. Later results are copied into it because
                // the adapter was built on this exact object and only sees changes made to it.
                if (MucActivity.this.listRoom == null) {
                    MucActivity.this.listRoom = list;
                } else {
                    MucActivity.this.listRoom.clear();
                    MucActivity.this.listRoom.addAll(list);
                }
                // The adapter is created once, on the first success, and is only notified after
                // that.
                if (mucRoomAdapter != null) {
                    mucRoomAdapter.notifyDataSetChanged();
                } else {
                    mucRoomAdapter = new com.sybenex.fuxing.im.adapter.MucRoomListAdapter(context, listRoom);
                    roomList.setAdapter(mucRoomAdapter);
                }
            }

            @Override
            public void onGetGroupListFailed(int code, String message) {
                // On failure, the list shown before stays unchanged.
                ZSToast.showToast(message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击群聊列表跳转到群聊天的activity
        try {
            Intent intent = new Intent(context, RoomChatActivity.class);
            BqqRoomInfo temp = (BqqRoomInfo) mucRoomAdapter.getItem(position);
            // The keys mucRoomJid and roomID are also the ones KickActivity reads from its own
            // intent extras.
            intent.putExtra("mucRoomJid", temp.getRoomname()); //跳转界面会用到
            intent.putExtra("subject", temp.getSubject());
            intent.putExtra("roomID", temp.getRoomid());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
