/*
 * Shows the settings screen for a one-to-one chat with the contact named by the tojid and toname
 * extras. All wiring happens in onCreate: a two-tile grid (the contact and an invite tile), a
 * delete-friend button, a pin toggle saved in SharedPreferences and a clear-history row. Delete
 * and clear report to the caller through the shared mData result intent. Picking people from the
 * invite tile comes back through onActivityResult with request code 2 and ends in createRoom,
 * which builds a group and closes this screen.
 */
package com.sybenex.fuxing.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.MainPageItem;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.listener.CreatGroupListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.GroupMemberAdapter;
import com.sybenex.fuxing.im.utils.ChatUtil;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.im.view.MyGridView;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the toggle listener itself so that onCheckedChanged can save the pin setting.
 */
public class ChatCfgActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	@BindView(R.id.iv_back)
	ImageView ivBack;
	@BindView(R.id.tv_main_title)
	TextView tvFuxingTitle;
	@BindView(R.id.iv_search)
	ImageView ivSearch;
	@BindView(R.id.iv_add)
	ImageView ivAdd;
	@BindView(R.id.tv_push)
	TextView tvPush;
	@BindView(R.id.delAndExit)
	LinearLayout delAndExit;

	private String toname;
	private MyGridView gridview;
	private GroupMemberAdapter adapter;
	/**
	 * Backs the grid by position: index 0 is the contact and index 1 is the invite tile. The click
	 * handler reads names from it by position.
	 */
	private List<MainPageItem> list;
	private Button btn_delete;
	/**
	 * Pin state read from the setting.group.top preferences file under the tojid key. It is false
	 * when nothing has been stored yet.
	 */
	private boolean istop = false;
	private String tojid;
	private LinearLayout clearData;
	private ToggleButton switch2;
	/**
	 * One result intent is reused by both the delete and clear flows, so extras build up: clearing
	 * history and then deleting returns both isClearData and yes.
	 */
	private Intent mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_cfg);
		ButterKnife.bind(this);
		// Expects the launching intent to carry extras, because a null bundle fails on the next
		// line. Either string can still be null if it is absent.
		Bundle bundle = getIntent().getExtras();
		tojid = bundle.getString("tojid");
		toname = bundle.getString("toname");

		mData = new Intent();

		list = new ArrayList<MainPageItem>();
		// The contact tile has icon 0 and type member; how these render is up to the adapter.
		list.add(new MainPageItem(tojid, toname, 0, "member"));

		// The invite tile uses the same text for its id and its name, and the click handler
		// recognises it by that name.
		list.add(new MainPageItem("邀请", "邀请", R.drawable.group_chat_add, null));
		adapter = new GroupMemberAdapter(this, list);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		// Hides deletion when the contact is the signed-in user. The click handler repeats the
		// check and shows a toast.
		if (CTIMClient.getInstance().getCurrentUser().equals(tojid)) {
			btn_delete.setVisibility(View.GONE);
		}

		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CTIMClient.getInstance().getCurrentUser().equals(tojid)) {
					ZSToast.showToast("不能删除自己");
				} else {
					new AlertDialog.Builder(ChatCfgActivity.this, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle("删除好友")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The server removal runs first, and local cleanup
											// runs only in onSuccess. A failure therefore leaves
											// local chats and the contact row as they were.
											CTIMClient
													.getInstance()
													.contactManager()
													.deleteFriend(
															tojid,
															new CTIMCallBack() {
																@Override
																public void onSuccess(
																		String result) {
																	// Local history and the stored friend row are
																	// removed before the broadcast, so receivers that
																	// re-query local data no longer find this contact.
																	NewMessageManager
																			.getInstance()
																			.delChatAll(
																					tojid);
																	NewMessageManager
																			.getInstance()
																			.deleteFriend(
																					tojid);
																	// Broadcasts the action deletecbank with the removed
																	// id under the jid key.
																	Intent i = new Intent(
																			"deletecbank");
																	i.putExtra(
																			"jid",
																			tojid);
																	sendBroadcast(i);
																	ZSToast.showToast(result);
																	// The yes extra with RESULT_OK tells the caller a
																	// deletion happened, and finish delivers that
																	// result.
																	mData.putExtra("yes", "yes");
																	setResult(
																			RESULT_OK,
																			mData);
																	finish();
																}

																@Override
																public void onFail(
																		int code,
																		String msg) {
																	ZSToast.showToast(msg);
																}
															});
										}
									})
							.setPositiveButton("取消", null)
							.setMessage("删除后同时删除本地聊天记录，并且通讯录不再显示").create()
							.show();
				}

			}
		});

		// Pin flags are stored per contact: one preferences file holds one boolean for each tojid.
		SharedPreferences setting = getSharedPreferences(
				"setting.group.top", MODE_PRIVATE);
		istop = setting.getBoolean(tojid, false);
		switch2 = (ToggleButton) findViewById(R.id.switch2);
		// The listener is attached before setChecked. Restoring true therefore fires
		// onCheckedChanged and writes the same value back, while restoring false on an unchecked
		// toggle fires nothing.
		switch2.setOnCheckedChangeListener(this);
		switch2.setChecked(istop);

		clearData = (LinearLayout) findViewById(R.id.clearData);
		clearData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new android.app.AlertDialog.Builder(ChatCfgActivity.this)
						.setTitle("清除群聊天记录吗?")
						.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Clears this contact's messages but keeps the screen
										// open. The isClearData flag reaches the caller only when
										// the activity later finishes.
										NewMessageManager.getInstance()
												.delMsgList(tojid);
										mData.putExtra("isClearData", true);
										setResult(RESULT_OK, mData);
										ZSToast.showToast("清除成功");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).show();

			}
		});
		gridview = (MyGridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent infointent = new Intent();
				// The invite tile normally sits at position 1, but the test is by name, so any
				// entry named 邀请 takes this branch.
				if ("邀请".equals((list.get(position)).getName())) {
					Intent info = new Intent();
					// Opens the picker in edit mode with the current contact already selected, so
					// the new group starts from this person.
					info.putExtra("mode", PepSlct4MarkActivity.MODE_EDIT);
					ArrayList<FriendBean> selected = new ArrayList<FriendBean>();
					FriendBean friendBean = new FriendBean();
					friendBean.setName(toname);
					friendBean.setUsername(tojid);
					selected.add(friendBean);
					info.putParcelableArrayListExtra("data_slcted", selected);
					info.setClass(ChatCfgActivity.this, PepSlct4MarkActivity.class);
					// onActivityResult checks for request code 2 before it creates a group.
					startActivityForResult(info, 2);

				} else {
					// Any other tile, here the contact tile, opens that person's profile.
					infointent
							.setClass(ChatCfgActivity.this,
									PersonInfoActivity.class);
					infointent.putExtra("tojid", tojid);
					infointent.putExtra("toname", toname);
					startActivity(infointent);
				}

			}
		});
		initTitle();
	}

	private void initTitle() {
		tvFuxingTitle.setText("聊天信息");
	}

	@OnClick(value = { R.id.iv_back })
	public void myOnclick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data and non-OK results do nothing.
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// The picker returns its selection under datas, not under data_slcted, which was
				// used to send the preselection.
				ArrayList<FriendBean> list = data
						.getParcelableArrayListExtra("datas");
				if (list == null) {
					return;
				}
				createRoom(list);

			}
		}

	}

	public void createRoom(ArrayList<FriendBean> list) {
		// The progress dialog is final so that both callbacks can dismiss it.
		final AsyncLoadingDialog mAsyncLoadingCreatRoom = new AsyncLoadingDialog(
				ChatCfgActivity.this);
		mAsyncLoadingCreatRoom.setTitle("创建中，请稍候");
		mAsyncLoadingCreatRoom.show();
		// Creates an unnamed group from the picked people. On success it opens the new room's chat
		// and finishes, so the user does not return to these settings.
		CTIMClient.getInstance()
				.groupManager()
				.creatGroupNoName(list, new CreatGroupListener() {
					@Override
					public void onSuccess(String groupID, String groupName,
							String extra) {
						mAsyncLoadingCreatRoom.dismiss();
						ZSToast.showToast("创建成功");
						ChatUtil.createRoomChatActivity(ChatCfgActivity.this,
								groupID, groupName, extra);

						finish();
					}

					@Override
					public void onFail(int failCode, String message) {
						mAsyncLoadingCreatRoom.dismiss();
						ZSToast.showToast(message);
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only switch2 uses this listener, and the id check stops any other button from writing
		// the pin flag.
		if (buttonView.getId() == R.id.switch2) {
			writeSetting("setting.group.top", isChecked);
		}

	}

	// 记录开关设置
	private void writeSetting(String store, boolean isOpen) {

		// Writes under the tojid key in the named file. commit writes synchronously, so the value
		// is stored before the toggle handler returns.
		SharedPreferences settings = getSharedPreferences(store, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(tojid, isOpen);

		editor.commit();
	}
}
