/*
 * Shows the replies under a post. Each row is a map of strings read by key and is drawn with the
 * sender's avatar, name, reply text and time, plus an optional reply target. Rows reuse recycled
 * views through a tagged holder, so every branch sets both the shown and the hidden state of the
 * views it touches.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FullReplyListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Each map is read under the keys frompeoplename, frompeopleid, replyContent, replytime and
	 * topeoplename.
	 */
	private ArrayList<HashMap<String, String>> data;

	public FullReplyListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_reply_detail, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_people_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_people_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.civ_name = (CircleTextImageView) convertView.findViewById(R.id.civ_name);
			holder.tv_toname = (TextView) convertView.findViewById(R.id.tv_topeople_name);
			holder.tv_reply_sb = (TextView) convertView.findViewById(R.id.tv_reply_sb);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		holder.tv_name.setText(data.get(position).get("frompeoplename"));
		holder.tv_content.setText(data.get(position).get("replyContent"));
		holder.tv_time.setText(data.get(position).get("replytime"));
		// Uses the cached avatar for frompeopleid when there is one. Otherwise it clears the image
		// and draws the sender's initials on a colour derived from the id. The text is reset to ""
		// in the first branch because a recycled view may still hold initials.
		Bitmap bitmap = AvatarManager.getInstance(context).getOtherAvatar(data.get(position).get("frompeopleid"));
		if (bitmap != null) {
			holder.civ_name.setText("");
			holder.civ_name.setImageBitmap(bitmap);
		} else {
			holder.civ_name.setImageBitmap(null);
			holder.civ_name.setText(RandomColor.getName(data.get(position).get("frompeoplename")));
			holder.civ_name.setFillColor(Color
					.parseColor(RandomColor.getColorBystaffNo(data.get(position).get("frompeopleid"))));
		}
		// A target of "all" hides the reply-to label and name. Any other value, including a
		// missing key, shows them; because the literal comes first in equals, a null name does not
		// throw here.
		if (!"all".equals(data.get(position).get("topeoplename"))) {
			holder.tv_toname.setText(data.get(position).get("topeoplename"));
			holder.tv_reply_sb.setVisibility(View.VISIBLE);
			holder.tv_toname.setVisibility(View.VISIBLE);
		} else {
			holder.tv_reply_sb.setVisibility(View.GONE);
			holder.tv_toname.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class Viewholder {
		TextView tv_name, tv_content,tv_time,tv_toname,tv_reply_sb;
		CircleTextImageView civ_name;
	}
}
