/*
 * Renders the conversation list. Each ChartHisBean becomes a row with an avatar, title, time,
 * unread badge and a one-line preview of the last message. getView picks the icon and title by
 * notice type, group chat or single chat. It then sets the badge from the status count and builds
 * the preview from the message type and content. Views are recycled through ViewHolderx, and
 * setNoticeList swaps in a new list that shows on the next refresh.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.model.ChartHisBean;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.DateUtils;
import com.sybenex.fuxing.im.utils.FaceTextUtils;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.manager.JsonManager;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<ChartHisBean> conversations;
	private Context context;
	private LayoutInflater mInflater;

	public MessageAdapter(Context context, List<ChartHisBean> conversations) {
		this.context = context;
		this.conversations = conversations;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the reference; the list updates after the caller invokes notifyDataSetChanged.
	 */
	public void setNoticeList(List<ChartHisBean> conversations) {
		this.conversations = conversations;
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChartHisBean notice = conversations.get(position);
		int num = notice.getStatus();//通知消息的数量

		ViewHolderx vh = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tab_message_item, null);

			vh = new ViewHolderx();
			vh.newTitle = (TextView) convertView.findViewById(R.id.new_title);
			vh.itemIcon = (CircleTextImageView) convertView.findViewById(R.id.new_icon);//显示名字
			vh.newContent = (TextView) convertView.findViewById(R.id.new_content);
			vh.newDate = (TextView) convertView.findViewById(R.id.new_date);
			vh.paopao = (TextView) convertView.findViewById(R.id.paopao); //气泡

			vh.tv_at = (TextView) convertView.findViewById(R.id.tv_at);//谁@了我

			convertView.setTag(vh);
		} else {
			vh = (ViewHolderx) convertView.getTag();
		}

		// Pinned conversations get a highlighted background; both branches set it because views
		// are recycled.
		if (notice.isTop()){
			convertView.setBackgroundResource(R.drawable.slct_top_lightyellow);
		}else{
			convertView.setBackgroundResource(R.drawable.mid_layout_selector);
		}

		// Prefix for the preview, filled only for group chats, as "nick:"; single chats show the
		// content without a sender.
		String sender = "";
		switch (notice.getNoticeType()) {
			// The group icon colour comes from the part of getFrom before '@', so "g1@host" is
			// coloured by "g1". getSubject is wrapped in a try so that an exception leaves the
			// title empty and the row is still drawn.
			case Notice.GROUPCHAT_MSG: // group chat
				vh.itemIcon.setImageResource(R.drawable.g_avatar);
				int color2 = Color.parseColor(RandomColor.getColorBygroupNo(notice.getFrom().split("@")[0]));
				vh.newDate.setText(DateUtils.formatDateTime(notice.getNoticeTime()));
				vh.itemIcon.setFillColor(color2);
				vh.itemIcon.setText("");
				String subject = "";
				try {
					subject = notice.getSubject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				vh.newTitle.setText(subject);//群讨论名称
				if(!TextUtils.isEmpty(notice.getLastNick())){
					sender = notice.getLastNick() + ":";//谁发的
				}

				break;
			// For a single chat, the icon is the cached avatar for the full getFrom value, or else
			// the initials of getFname on a colour from the part before '@'. Notice types other
			// than these two leave the icon, title and date as the recycled view had them.
			case Notice.CHAT_MSG: // single chat
				Bitmap bitmap = AvatarManager.getInstance(context).getOtherAvatar(notice.getFrom());
				if (bitmap != null) {
					vh.itemIcon.setImageBitmap(bitmap);
					vh.itemIcon.setText("");
				} else {
					int color = Color.parseColor(RandomColor.getColorBystaffNo(notice.getFrom().split("@")[0]));
					vh.itemIcon.setImageBitmap(null);
					vh.itemIcon.setFillColor(color);
					vh.itemIcon.setText(RandomColor.getName(notice.getFname()));
				}
				vh.newTitle.setText(notice.getFname());
				vh.newDate.setText(DateUtils.formatDateTime(notice.getNoticeTime()));
				break;
		}

		// The badge comes from getStatus: 7 shows "7", 150 shows "99+", and 0 or below hides it.
		if (num > 0) {
			if (num > 99) {
				vh.paopao.setText("99+");
			} else {
				vh.paopao.setText("" + num);
			}
			vh.paopao.setVisibility(View.VISIBLE);
		} else {
			vh.paopao.setVisibility(View.GONE);
		}


		// Empty or null content is replaced by a space and written back into the bean, so the
		// checks below receive text.
		if(TextUtils.isEmpty(notice.getContent())){
			notice.setContent(" ");
		}
		// last 图片，语音，文本
	    ZSLog.i("==notice.getContent()-->" +  notice.getContent());

		// Voice and picture messages show fixed placeholders after the sender prefix.
		if (notice.getMsgType()==MessageTypes.TYPE_VOC_IN||notice.getMsgType()==MessageTypes.TYPE_VOC_OUT){
			vh.newContent.setText(sender + "[语音]");
		}else if(notice.getMsgType()==MessageTypes.TYPE_PIC_IN||notice.getMsgType()==MessageTypes.TYPE_PIC_OUT){
			vh.newContent.setText(sender + "[图片]");
		}else{
			// Content containing an emoticon tag such as "hi[/smile]" is first tried as JSON for a
			// BaseContent. If that yields an object, the preview is a generic message placeholder;
			// otherwise the text is rendered with emoticon spans.
			if (notice.getContent().matches(".*\\[/[a-zA-Z]+\\].*")){
				MessageListAdapter.BaseContent baseContent = JsonManager.fromJson(notice.getContent(), MessageListAdapter.BaseContent.class);
				if(baseContent!=null){
					vh.newContent.setText(sender + "[消息]");
				}else{
					SpannableString spannableString = FaceTextUtils.fixEmotionSpan(context, sender + notice.getContent());
					ZSLog.i("==spannableString-->" +  spannableString);
					vh.newContent.setText(spannableString);
				}
			}else if(notice.getMsgType()==MessageTypes.TYPE_WORD_IN||notice.getMsgType()==MessageTypes.TYPE_WORD_OUT){
				MessageListAdapter.BaseContent baseContent = JsonManager.fromJson(notice.getContent(), MessageListAdapter.BaseContent.class);
				if(baseContent!=null){
					vh.newContent.setText(sender + "[消息]");
				}else{
					vh.newContent.setText(sender + notice.getContent()); //文本
				}
			}
		}

		return convertView;
	}

	public class ViewHolderx {
		public TextView newTitle;
		public CircleTextImageView itemIcon;
		public TextView newContent;
		public TextView newDate;
		public TextView tv_at;

		public TextView paopao;

	}

}
