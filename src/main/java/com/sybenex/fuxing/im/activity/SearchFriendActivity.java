/*
 * Lets the user type a query, fetches matching contacts from the server through CTIMClient's
 * contact manager and lists them. A search starts from the search button or from the keyboard's
 * done action. Results go into dataList, which is handed to the adapter and refilled by the server
 * callback. Tapping a result depends on the "mode" intent extra: with no mode it opens a chat,
 * with "invite" it returns the contact's details to the caller and closes, and with "search" it
 * opens PersonInfoActivity.
 */
package com.sybenex.fuxing.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.listener.GetFriendListListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.SearchAdapter;
import com.sybenex.fuxing.im.utils.ChatUtil;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener{
	private List<FriendBean> dataList;
	private EditText ed;
	private ListView personList;
	public ProgressDialog mProgressDialog;
	private Button mBtn_search;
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
	/**
	 * Read once in onCreate; any value other than null, "invite" or "search" makes tapping an item
	 * do nothing.
	 */
	private String mode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_all_search_list);
		// bind must run before tvFuxingTitle is used below, because it fills the @BindView fields
		// and wires the click on iv_back to onMyclick.
		ButterKnife.bind(this);
		dataList = new ArrayList<FriendBean>();
		personList = (ListView) findViewById(R.id.id_listview);
		// The adapter is given dataList, so the later clear or addAll followed by
		// notifyDataSetChanged changes what the list shows.
		searchAdapter = new SearchAdapter(this, dataList);
		mode = getIntent().getStringExtra("mode");
		personList.setAdapter(searchAdapter);
		ed = (EditText) findViewById(R.id.conactor_search);
		ed.setOnEditorActionListener(this);
		mBtn_search = (Button) findViewById(R.id.btn_search);
		mBtn_search.setOnClickListener(this);
		tvFuxingTitle.setText("搜索好友");
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				FriendBean bean = searchAdapter.getDataList().get(position);
				// The current user cannot pick himself
				if (bean != null && bean.getUsername() != null
						&& bean.getUsername().equals(CTIMClient.getInstance().getCurrentUser())) {
					return;
				}

				// With no mode, the chat id is the part of the username before the first "@"; for
				// example "u1@server" gives "u1".
				if (mode == null) {
					ChatUtil.createChatActivity(SearchFriendActivity.this, bean.getUsername().split("@")[0], bean.getName());

				} else if (mode.equals("invite")) {
					// Returns RESULT_OK with the display name under "reciver", the username under
					// "reciverReal", the phone number, and "bqq" fixed to "nobqq".
					Intent intent = new Intent();
					intent.putExtra("reciver", bean.getName());
					intent.putExtra("reciverReal", bean.getUsername());
					intent.putExtra("phone", bean.getPhone());
					intent.putExtra("bqq", "nobqq");
					setResult(RESULT_OK, intent);
					finish();
					// Passing zeros suppresses the closing animation, just as the opening
					// animation was suppressed in onCreate.
					overridePendingTransition(0, 0);
				}
				else if(mode.equals("search")){
					// In "search" mode this activity stays open, and PersonInfoActivity starts on
					// top of it with the username and display name.
					Intent intent=new Intent();
					intent.setClass(SearchFriendActivity.this,PersonInfoActivity.class);
					intent.putExtra("tojid", bean.getUsername());
					intent.putExtra("toname", bean.getName());
					startActivity(intent);
				}
			}
		});

	}
	/**
	 * A back press also returns RESULT_OK, so a caller can tell it apart from a chosen contact
	 * only by the noData extra.
	 */
	@OnClick(R.id.iv_back)
	public void onMyclick(View view){
		switch (view.getId()) {
			case R.id.iv_back :
				Intent intent = new Intent();
				intent.putExtra("noData", true);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, 0);
				break;

			default :
				break;
		}
	}
	/**
	 * Created in onCreate and used by the item listener and by both search paths.
	 */
	private SearchAdapter searchAdapter;
	
	private void searchFromServer(){
		// The dialog is created once and then reused. Because setCancelable(false) stops the user
		// from closing it, each branch below has to dismiss it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(SearchFriendActivity.this);
		}
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("搜索中...");
		mProgressDialog.show();
		String searchKeys = null;
		Editable et = ed.getText();
		if(et != null){
			searchKeys = et.toString();
		}
		
		// A null or empty query skips the server and simply empties the list.
		if(searchKeys != null && !searchKeys.isEmpty()){
			CTIMClient.getInstance().contactManager().searchPersonFromServer(searchKeys, new GetFriendListListener() {
				
				@Override
				public void onGetFriendListSuccess(List<FriendBean> friendlist) {
					// 搜索联系人
					dataList.clear();
					dataList.addAll(friendlist);
					searchAdapter.notifyDataSetChanged();
					mProgressDialog.dismiss();
				}
				
				@Override
				public void onGetFriendListFailed(int errorCode, String errorInfo) {
					// On failure the previous results stay in the list and only a toast is shown.
					ZSToast.showToast(errorInfo);
					mProgressDialog.dismiss();
				}
			});
			
		}else{
			dataList.clear();
			searchAdapter.notifyDataSetChanged();
			mProgressDialog.dismiss();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			searchFromServer();
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.conactor_search:
    		// Only the done action starts a search, and returning true consumes it. Other actions
    		// or views return false, so the default editor handling still runs.
    		if (actionId == EditorInfo.IME_ACTION_DONE) {
    			searchFromServer();
            	return true;
        	}
    		break;
		default:
			break;
		}
		return false;
	}

}
