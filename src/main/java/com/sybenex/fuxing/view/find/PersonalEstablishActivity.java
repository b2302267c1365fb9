/*
 * Shows a user's circle posts as an album list, either a friend's or the current user's. onCreate
 * chooses whose album to show from the "im_person_username" extra and stores it in tojid. It fills
 * the header with an avatar or coloured initials, and hides the message button for a friend. Each
 * onResume fetches that user's posts again and rebuilds the list, so the list is refreshed
 * whenever the screen comes back. Tapping a row opens GuyCircleDetailActivity with that post.
 */
package com.sybenex.fuxing.view.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.PersonalEstablishAdapter;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.model.OnelineInfo;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.widget.CircleTextImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalEstablishActivity extends BaseActivity {

	@BindView(R.id.iv_back)
	ImageView ivBack;
	@BindView(R.id.tv_push)
	TextView tvPush;
	@BindView(R.id.tv_main_title)
	TextView tvFuxingTitle;
	@BindView(R.id.iv_add)
	ImageView ivAdd;
	@BindView(R.id.iv_search)
	ImageView ivSearch;
	private CircleTextImageView civ_name;
	private TextView tv_name;
	private ListView lv_personal_establish;
	private PersonalEstablishAdapter adapter;

	/**
	 * Null until the first response with posts. Row clicks index into it, so it must match the
	 * adapter's rows.
	 */
	private List<OnelineInfo> data;
	/**
	 * Username whose posts are requested in onResume: the friend's from the extra, or the current
	 * user's.
	 */
	protected String tojid;
	private Intent intent;
	protected String toname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_establish);
		ButterKnife.bind(this);
		civ_name = (CircleTextImageView) findViewById(R.id.civ_name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		lv_personal_establish = (ListView) findViewById(R.id.lv_personal_establish);
		// AdapterView shows this view while its adapter is null or empty, so it is visible until
		// posts arrive.
		lv_personal_establish.setEmptyView(findViewById(R.id.layout_empty));
		tvPush.setText("消息");

		intent = getIntent();
		tojid = intent.getStringExtra("im_person_username");
		toname = intent.getStringExtra("im_person_nickname");
		//传入了好友账号时显示好友相册，否则显示当前用户的相册
		if (tojid != null && !tojid.equals("")) {
			// INVISIBLE hides the message button but keeps its space in the title bar.
			tvPush.setVisibility(View.INVISIBLE);
			tvFuxingTitle.setText("好友相册");
			Bitmap bitmap = AvatarManager.getInstance(mContext).getOtherAvatar(tojid);
			if(bitmap != null){
				civ_name.setText("");
				civ_name.setImageBitmap(bitmap);
			}else{
				// With no cached avatar the image is cleared, and the name initials are drawn on a
				// fill colour that RandomColor derives from the username.
				civ_name.setImageBitmap(null);
				civ_name.setText(RandomColor.getName(toname));
				civ_name.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(tojid)));
			}
			tv_name.setText(toname);
		} else {
			tvFuxingTitle.setText("我的相册");
			tvPush.setVisibility(View.VISIBLE);
			// tojid now holds the current user's username, so onResume requests the user's own
			// posts.
			tojid = CTIMClient.getInstance().getNewUserInfo().getUsername();
			Bitmap bitmap = AvatarManager.getInstance(getBaseContext()).getSelfAvatar();
			if (bitmap != null) {
				civ_name.setText("");
				civ_name.setImageBitmap(bitmap);
			} else {
				civ_name.setImageBitmap(null);
				civ_name.setText(RandomColor.getName(CTIMClient.getInstance().getCurrentNick()));
				civ_name.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(CTIMClient.getInstance().getCurrentUser())));
			}
			tv_name.setText(CTIMClient.getInstance().getCurrentNick());

		}
		lv_personal_establish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PersonalEstablishActivity.this, GuyCircleDetailActivity.class);
				intent.putExtra("branch_host", Constant.GUY_CIRCLE_BASE);
				// The position matches data because the adapter is built from this same list.
				intent.putExtra("onelineInfo", data.get(position));
				startActivity(intent);
			}
		});
	}

	@OnClick({ R.id.iv_back, R.id.tv_push })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_push:
			// 消息列表
			Intent intent = new Intent();
			intent.setClass(PersonalEstablishActivity.this, GuyCircleMsgActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		// Requesting here rather than in onCreate reloads the album each time the screen returns,
		// for example from the detail screen.
		super.onResume();
		AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("mode", "get_dsColleagueCircle_info");
		params.put("peopleid", tojid);
		// Start 0 with a page size of 10000 for posts, replies and clicks asks for everything in
		// one request.
		params.put("start_info", 0);
		params.put("pageSize_info", 10000);
		params.put("start_reply", "0");
		params.put("pageSize_reply", "10000");
		params.put("start_click", "0");
		params.put("pageSize_click", "10000");
		params.put("is_team", "single");
		ZSLog.i("onSuccess"+"\n"+Constant.GUY_CIRCLE_BASE + "\n" + params);
		// A GET to the circle base URL, using the same parameters that were logged above.
		client.get(Constant.GUY_CIRCLE_BASE, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("onSuccess", response.toString());
				try {
					JSONArray jsonArrays = response.getJSONArray("ds");
					// The first entry is read before anything else. An empty "ds" array throws
					// here, and the catch below leaves the list unchanged.
					JSONObject object = jsonArrays.getJSONObject(0);
					String circle_id = object.getString("colleagueCircle_id");
					// A first entry with id "-1" means the album has no posts (for example the last
					// one was just deleted), so the list is emptied and the empty view shows.
					if (circle_id.equals("-1")) {
						// When the first load already reports no posts there is no list to clear,
						// and the empty view stays.
						if (data != null) {
							data.clear();
							adapter.notifyDataSetChanged();
						}
						return;
					} else {
						Gson gson = new Gson();
						// The existing list is reused and cleared, so rows from an earlier load
						// are not kept.
						if (data == null) {
							data = new ArrayList<>();
						} else {
							data.clear();
						}
						JSONArray jsonArray = response.getJSONArray("ds");
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								// Each row is parsed in its own try, so a malformed post is
								// skipped and the rest still show.
								data.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), OnelineInfo.class));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A new adapter is set on every load rather than notifying the old one; it
						// wraps the same data list.
						adapter = new PersonalEstablishAdapter(PersonalEstablishActivity.this, data);
						lv_personal_establish.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
