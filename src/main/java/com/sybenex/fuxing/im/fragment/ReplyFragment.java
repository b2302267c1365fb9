/*
 * Shows a reply box for a colleague-circle post and sends the typed text to the server.
 * onCreateView copies the post id, hint and optional target person from the fragment arguments
 * into a Mode holder, focuses the input and forces the soft keyboard open. A text watcher enables
 * the send button only while the input has text, and the button calls sendReplyContent. That
 * method posts the reply behind a loading dialog; on success it returns the new reply id, the
 * target and the text to the caller through setResult and finishes the host activity.
 */
package com.sybenex.fuxing.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.utils.ZSToast;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ReplyFragment extends Fragment {
	
	private boolean isReplyOtherPeople = false;	//是否是回复人
	private HashMap<String, String> replypeopleInfo;	//回复的人信息
	/**
	 * Filled once in onCreateView from the arguments, then read by sendReplyContent and its
	 * success callback, so onCreateView must run before any send.
	 */
	private Mode mode = new Mode();
	private ArrayList<HashMap<String, String>> replyList;
	private FragmentTransaction transaction;
	
	private EditText ed_reply;
	private Button btn_send;
	
	public void setTransaction(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The fragment must be created with an arguments Bundle, or this dereference throws;
		// absent keys simply leave the matching Mode field null.
		Bundle args = getArguments();
		mode.hint = args.getString("hint");
		mode.colleagueCircle_id = args.getString("colleagueCircle_id");
		mode.topeopleid= args.getString("topeopleid");
		mode.topeoplename = args.getString("topeoplename");

		View view = inflater.inflate(R.layout.fragment_reply, null);
		btn_send = (Button) view.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendReplyContent();
			}
		});
		ed_reply = (EditText) view.findViewById(R.id.ed_reply);
		ed_reply.setFocusable(true);
		ed_reply.setFocusableInTouchMode(true);
		ed_reply.requestFocus();
		InputMethodManager ipm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard straight away, so the user can type the reply as soon as
		// the fragment appears.
		ipm.showSoftInput(ed_reply, InputMethodManager.SHOW_FORCED);
		// A null hint is shown as an empty hint.
		ed_reply.setHint(mode.hint==null?"":mode.hint);
		ed_reply.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs after every edit, so the button follows the current length: typing one
				// character enables it, and deleting the last one disables it again.
				if(s != null && s.length() != 0){
					btn_send.setEnabled(true);
				}else{
					btn_send.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}
	
	
	/**
	 * 发送回复内容
	 */
	public void sendReplyContent(){
		// Only a null Editable or string stops the send here; empty input is kept out by the
		// button state that the watcher sets.
		if(ed_reply.getText() == null || ed_reply.getText().toString() == null){
			ZSToast.showToast("请输入回复文字");
			return;
		}
		// The dialog is not cancelable, so it stays up until one of the two callbacks below
		// dismisses it.
		final AsyncLoadingDialog ald = new AsyncLoadingDialog.Builder(getActivity()).cancelable(false).title("发送中").build();
		ald.show();
		AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();
		RequestParams params = AsyncHttpWraper.getInstance().getParam();
		params.put("mode", "insert_colleagueCircle_reply");
		params.put("colleagueCircle_id", mode.colleagueCircle_id);
		params.put("frompeopleid", CTIMClient.getInstance().getCurrentUser());
		params.put("frompeoplename", CTIMClient.getInstance().getCurrentNick());
		// The target is sent only when both its id and name are present; otherwise the reply is
		// posted with no target person.
		if(mode.topeopleid != null && mode.topeoplename != null){
			params.put("topeopleid", mode.topeopleid);
			params.put("topeoplename", mode.topeoplename);
		}
		
		
		params.put("replyContent", ed_reply.getText().toString());
		// The post URL comes from the host activity's "branch_host" intent extra, so that activity
		// must be started with it.
		client.post(getActivity().getIntent().getStringExtra("branch_host"), params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ald.dismiss();
				ZSToast.showToast("网络差，发送失败");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				ald.dismiss();
				if(!isReplyOtherPeople){
					new HashMap<String, String>();
				}
				Intent intent = new Intent();
				try {
					// The new id is read from the response as ds[0].colleagueCircle_reply_id; if
					// parsing fails, the exception is printed and the intent has no "replyid"
					// extra.
					intent.putExtra("replyid", response.getJSONArray("ds").getJSONObject(0).getString("colleagueCircle_reply_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("topeopleid", mode.topeopleid);
				intent.putExtra("topeoplename", mode.topeoplename);
				intent.putExtra("content", ed_reply.getText().toString());
				// The result code is 0 only when the target name is exactly "all"; it is 1 for any
				// other name, including a null target.
				int resultCode = "all".equals(mode.topeoplename)?0:1;
				getActivity().setResult(resultCode, intent);
				getActivity().finish();
				super.onSuccess(statusCode, headers, response);
			}
		});
		
	}

	/**
	 * A plain holder for the argument values; hint only sets the input's hint and is not sent to
	 * the server.
	 */
	private class Mode{
		String colleagueCircle_id;
		String topeopleid;
		String topeoplename;
		String hint;
	}
}
