/*
 * Binds chat messages from a shared list to list rows for one-to-one and group chat screens,
 * picking a text, picture or voice layout by message type and direction and reusing row views
 * through their tags. getView builds or recycles the row for the type, fills its content, then
 * fills the avatar, send status and time label through a common BaseViewHolder. A single
 * MediaPlayer plays voice clips on tap, and the field mCurrentPath lets a second tap on the same
 * clip stop it. onDestory releases the player; playMusic builds a new one if it is called
 * afterwards. getFormatSize is a standalone helper that turns a byte count into a two-decimal size
 * string.
 */
package com.sybenex.fuxing.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.google.gson.Gson;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.activity.ChatActivity;
import com.sybenex.fuxing.im.activity.ImageShower;
import com.sybenex.fuxing.im.activity.PersonInfoActivity;
import com.sybenex.fuxing.im.activity.RoomChatActivity;
import com.sybenex.fuxing.im.factory.ChatViewHolderFactory;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.DateUtils;
import com.sybenex.fuxing.im.utils.FaceTextUtils;
import com.sybenex.fuxing.im.utils.ImageLoaderManager;
import com.sybenex.fuxing.im.utils.RandomColor;
import com.sybenex.fuxing.im.utils.UIUtils;
import com.sybenex.fuxing.im.viewholders.BaseViewHolder;
import com.sybenex.fuxing.im.viewholders.ChatInViewHolder;
import com.sybenex.fuxing.im.viewholders.ChatOutViewHolder;
import com.sybenex.fuxing.im.viewholders.PicInViewHolder;
import com.sybenex.fuxing.im.viewholders.PicOutViewHolder;
import com.sybenex.fuxing.im.viewholders.VocInViewHolder;
import com.sybenex.fuxing.im.viewholders.VocOutViewHolder;
import com.sybenex.fuxing.manager.JsonManager;
import com.sybenex.fuxing.manager.ZSIMManager;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.widget.CircleTextImageView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The two constructors decide how incoming avatars are drawn: getView checks whether the activity
 * is a ChatActivity or a RoomChatActivity and takes different avatar and click paths for each.
 */
public class MessageListAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so the owner can change it and then ask the adapter to
     * refresh; getCount treats a null list as empty.
     */
    private List<IMMessage> items;
    private final FragmentActivity activity;
    private LayoutInflater inflater;
    /**
     * Created in each constructor, set to null by onDestory, and rebuilt on demand in playMusic.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Path of the clip last handed to the player; playMusic compares a new tap against it to
     * decide between stopping and switching.
     */
    private String mCurrentPath = "";
    /**
     * Shared by every text, picture and voice row.
     */
    private View.OnLongClickListener longclicklistener;
    private View.OnClickListener clicklistener;
    /**
     * Set only by the ChatActivity constructor and read only by the incoming-avatar click handler
     * on that screen.
     */
    private String jidStr;
    private String nameStr;

    /**
     * One-to-one chat: jidStr and nameStr are the extras sent to the profile screen when the other
     * side's avatar is tapped.
     */
    public MessageListAdapter(ChatActivity activity, List<IMMessage> items, String jidStr, String nameStr) {
        super();
        this.activity = activity;
        this.items = items;
        this.jidStr = jidStr;
        this.nameStr = nameStr;
        mMediaPlayer = new MediaPlayer();
        // Returns false, so a long press is not consumed and the view still handles it as usual.
        longclicklistener = new View.OnLongClickListener() {
            //长按
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
        // Does nothing on tap, but keeps the message text view set up as clickable.
        clicklistener = new View.OnClickListener() {
            //单击
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Group chat: jidStr and nameStr stay null, because each group row reads its sender from the
     * message's fname instead.
     */
    public MessageListAdapter(RoomChatActivity activity, List<IMMessage> items) {
        super();
        this.activity = activity;
        this.items = items;
        mMediaPlayer = new MediaPlayer();
        longclicklistener = new View.OnLongClickListener() {
            //长按
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
        clicklistener = new View.OnClickListener() {
            //单击
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Returns the same list object the adapter renders, not a copy.
     */
    public List<IMMessage> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Unlike getCount, this does not check for a null list.
     */
    @Override
    public IMMessage getItem(int position) {
        return items.get(position);
    }

    /**
     * The row id is the position itself, so ids move whenever items are added to or removed from
     * the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gson target used only to read the type field of a text message; "0" is also the value when
     * the JSON has no type field.
     */
    public static class BaseContent {
        public String type = "0";

    }

    /**
     * Payload of the structured card drawn in an incoming text row; every field defaults to "", so
     * missing keys still render as empty text.
     */
    public class ZuZhiDataData {
        public String meetingId = "";
        public String weekend = "";
        public String createUserName = "";
        public String meetingDetailUrl = "";
        public String inviteMessage = "";
        public String title = "";
        public String startDts = "";
        public String meetingTypeStr = "";
        public String orgName = "";
        public String place = "";
        public String meetingType = "";
    }

    /**
     * Adds the data object on top of the type marker; getView replaces a null data with a fresh
     * empty instance before reading it.
     */
    public class ZuZhiData extends BaseContent {
        public ZuZhiDataData data = new ZuZhiDataData();

    }

    /**
     * Builds the row in three steps: pick the layout by type and fill its content, then fill the
     * avatar and status shared by all holders, then decide whether to show the time label by
     * comparing with the previous message.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // At most one of these holders is set on each call, the one for the case the switch picks.
        ChatInViewHolder chatinholder = null;
        ChatOutViewHolder chatoutholder = null;
        PicInViewHolder picinholder = null;
        PicOutViewHolder picoutholder = null;
        VocInViewHolder vocinholder = null;
        VocOutViewHolder vocoutholder = null;
        View view = null;
        // Looked up again on every call from the activity's system services.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final IMMessage item = items.get(position);
        // A null body becomes a single space, so the string work later in this method has text to
        // act on.
        if (item.getContent() == null)
            item.setContent(" ");
        // 没有专门布局的类型（系统、文件、红包等）按文字行显示
        switch (item.getMsgType() >= MessageTypes.TYPE_WORD_IN && item.getMsgType() <= MessageTypes.TYPE_VOC_OUT ? item.getMsgType()
                : MessageTypes.isOutput(item.getMsgType()) ? MessageTypes.TYPE_WORD_OUT : MessageTypes.TYPE_WORD_IN) {
            // The switch key is msgType when it lies between TYPE_WORD_IN and TYPE_VOC_OUT; any
            // other type is drawn as an outgoing text row if MessageTypes.isOutput says so, and as
            // an incoming text row if not. So this case also takes incoming types that have no
            // layout of their own.
            case MessageTypes.TYPE_WORD_IN:
                //文字消息输入
                final String contentStr = item.getContent();
                ZSLog.i("==getView,contentStr-->" + contentStr);
                // The body is parsed twice: here only to read the type marker that picks card or
                // plain text, and below into the full card payload.
                BaseContent mSm = null;
                try {
                    // Plain text that is not a JSON object makes Gson throw; the exception is
                    // logged and mSm stays null, so the row shows as plain text.
                    mSm = new Gson().fromJson(contentStr, BaseContent.class);
                    ZSLog.i("==getView,解析成功");
                } catch (Exception e) {
                    ZSLog.i("==getView,解析失败");
                    e.printStackTrace();
                }
                final BaseContent mSystemMeeting = mSm;

                // JsonManager's result may be null; the next lines replace a null result and a
                // null data with empty instances, so the setText calls below never read a null
                // data.
                final ZuZhiData mZuZhiData = JsonManager.fromJson(item.getContent(), ZuZhiData.class);
                ZuZhiData mZuZhi = mZuZhiData != null ? mZuZhiData : new ZuZhiData();
                if (mZuZhi != null) {
                    mZuZhi.data = mZuZhi.data == null ? new ZuZhiDataData() : mZuZhi.data;
                }

                // A view is recycled only if its tag is already a ChatInViewHolder; any other tag,
                // or none, means a fresh layout with all lookups done again.
                if (convertView == null || !(convertView.getTag() instanceof ChatInViewHolder)) {
                    chatinholder = new ChatInViewHolder();
                    view = inflater.inflate(R.layout.formclient_chat_in_zhuzhi, null);
                    chatinholder.circleHead = (CircleTextImageView) view.findViewById(R.id.from_head);
                    chatinholder.fromnameView= (TextView) view.findViewById(R.id.tv_from_name);
                    chatinholder.msgView = (TextView) view.findViewById(R.id.formclient_row_msg);
                    chatinholder.dateView = (TextView) view.findViewById(R.id.formclient_row_date);
                    chatinholder.tv_chat_inviteMessage = (TextView) view.findViewById(R.id.tv_chat_inviteMessage);
                    chatinholder.tv_chat_title = (TextView) view.findViewById(R.id.tv_chat_title);
                    chatinholder.tv_chat_startDts = (TextView) view.findViewById(R.id.tv_chat_startDts);
                    chatinholder.tv_chat_meetingTypeStr = (TextView) view.findViewById(R.id.tv_chat_meetingTypeStr);
                    chatinholder.tv_chat_orgName = (TextView) view.findViewById(R.id.tv_chat_orgName);
                    chatinholder.tv_chat_place = (TextView) view.findViewById(R.id.tv_chat_place);
                    chatinholder.ll_chat_address = (LinearLayout) view.findViewById(R.id.ll_chat_address);//会议地址
                    chatinholder.ll_formclient_row_msg = (LinearLayout) view.findViewById(R.id.ll_formclient_row_msg);
                    view.setTag(chatinholder);
                } else {
                    view = convertView;
                    chatinholder = (ChatInViewHolder) convertView.getTag();
                }

                // Every card field is written on each bind, so a recycled row never keeps text
                // from the message it showed before.
                chatinholder.tv_chat_inviteMessage.setText(mZuZhi.data.inviteMessage);
                chatinholder.tv_chat_title.setText(mZuZhi.data.title);
                chatinholder.tv_chat_startDts.setText(mZuZhi.data.startDts);
                chatinholder.tv_chat_meetingTypeStr.setText(mZuZhi.data.meetingTypeStr);
                chatinholder.tv_chat_orgName.setText(mZuZhi.data.orgName);
                chatinholder.tv_chat_place.setText(mZuZhi.data.place);

                // An "online" meeting type hides the address row; any other value, the empty
                // default included, shows it.
                if (TextUtils.equals(mZuZhi.data.meetingType, "online")) {
                    chatinholder.ll_chat_address.setVisibility(View.GONE);
                } else {
                    chatinholder.ll_chat_address.setVisibility(View.VISIBLE);
                }
                // The raw body goes into the tag so the click handler reads the content bound here
                // at click time, not through the item variable.
                chatinholder.ll_formclient_row_msg.setTag(item.getContent());
                chatinholder.ll_formclient_row_msg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Parses the card again from the tag; a null data inside it throws when
                        // read, and the catch below drops that.
                        ZuZhiData mZhiData = JsonManager.fromJson((String) v.getTag(), ZuZhiData.class);
                        ZSLog.i("==mZuZhiData-->"+JsonManager.toJson(mZhiData));
                        if (mZhiData != null) {
                            try {
                                String detailUrl = mZhiData.data.meetingDetailUrl;
                                // Only http and https URLs open the in-app web page; a null, empty
                                // or schemeless URL does nothing.
                                if (isWebUrl(detailUrl)) {
                                    Intent mIntent = new Intent(activity, WebActivity.class);
                                    mIntent.putExtra("url", detailUrl);
                                    activity.startActivity(mIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }
                });
                // Anything after the first <at_YY> marker is dropped, and the shortened text is
                // written back into the message, so later binds and other readers see only the
                // part before the marker. For example "hello<at_YY>rest" becomes "hello".
                if (hasAT(item.getContent())) {
                    item.setContent(item.getContent().split("<at_YY>")[0]);
                }
                // Text with at least one [/letters] tag goes through fixEmotionSpan; all other
                // text through toSpannableString.
                SpannableString spannableString = hasEmotion(item.getContent()) ?
                        FaceTextUtils.fixEmotionSpan(activity.getApplicationContext(), item.getContent()) :
                        FaceTextUtils.toSpannableString(activity.getApplicationContext(), item.getContent());
                chatinholder.msgView.setText(spannableString);
                chatinholder.msgView.setOnClickListener(clicklistener);
                chatinholder.msgView.setOnLongClickListener(longclicklistener);
                // A failed parse shows the plain text and hides the card; a parse with type "0"
                // shows the card and hides the text. Any other type changes neither visibility, so
                // the row keeps the state it had from its last bind.
                if (mSystemMeeting == null) {
                    chatinholder.ll_formclient_row_msg.setVisibility(View.GONE);
                    chatinholder.msgView.setVisibility(View.VISIBLE);
                } else {
                    if (TextUtils.equals(mSystemMeeting.type, "0")) {
                        chatinholder.ll_formclient_row_msg.setVisibility(View.VISIBLE);
                        chatinholder.msgView.setVisibility(View.GONE);
                    }
                }
                break;
            // Outgoing text has no card; it gets the same mention cutting and emotion handling as
            // incoming text, shown in the plain message view.
            case MessageTypes.TYPE_WORD_OUT:
                //文字消息输出
                if (convertView == null || !(convertView.getTag() instanceof ChatOutViewHolder)) {
                    // Outgoing holders come from ChatViewHolderFactory, while incoming ones are
                    // made directly with new.
                    chatoutholder = ChatViewHolderFactory.getInstance().getViewHolder(ChatViewHolderFactory.CHAT_OUT);
                    view = inflater.inflate(R.layout.formclient_chat_out, null);
                    chatoutholder.circleHead = (CircleTextImageView) view
                            .findViewById(R.id.from_head);
                    chatoutholder.msgView = (TextView) view
                            .findViewById(R.id.formclient_row_msg);
                    chatoutholder.dateView = (TextView) view
                            .findViewById(R.id.formclient_row_date);
                    chatoutholder.pb = (ProgressBar) view.findViewById(R.id.pb_msg_status);
                    chatoutholder.iv_pb_toggle = (ImageView) view.findViewById(R.id.iv_status);
                    view.setTag(chatoutholder);
                } else {
                    view = convertView;
                    chatoutholder = (ChatOutViewHolder) convertView.getTag();
                }
                if (hasAT(item.getContent())) {
                    item.setContent(item.getContent().split("<at_YY>")[0]);
                }
                SpannableString spannableString2 = hasEmotion(item.getContent()) ?
                        FaceTextUtils.fixEmotionSpan(activity.getApplicationContext(), item.getContent()) :
                        FaceTextUtils.toSpannableString(activity.getApplicationContext(), item.getContent());
                chatoutholder.msgView.setText(spannableString2);
                chatoutholder.msgView.setOnClickListener(clicklistener);
                chatoutholder.msgView.setOnLongClickListener(longclicklistener);
                break;
            case MessageTypes.TYPE_PIC_IN:
                //图片消息输入
                if (convertView == null || !(convertView.getTag() instanceof PicInViewHolder)) {
                    picinholder = new PicInViewHolder();
                    view = inflater.inflate(R.layout.chat_rce_picture, null);
                    picinholder.image = (ImageView) view
                            .findViewById(R.id.send_picture);
                    picinholder.circleHead = (CircleTextImageView) view.findViewById(R.id.from_head);
                    picinholder.fromnameView = (TextView) view.findViewById(R.id.tv_from_name);
                    picinholder.dateView = (TextView) view
                            .findViewById(R.id.formclient_row_date);
                    view.setTag(picinholder);
                } else {
                    view = convertView;
                    picinholder = (PicInViewHolder) convertView.getTag();
                }
                String localPth = item.getPath();
                if (localPth == null) {
                    localPth = "";
                }
                ImageLoaderManager.getInstance(UIUtils.getContext()).displayChatImage("file://" + localPth, picinholder.image);
                picinholder.image.setOnLongClickListener(longclicklistener);
                // The handler captures this bind's item; it opens the viewer only when the message
                // has a local path, and sends the body as remoteFilePath, or the literal "null"
                // when there is no body.
                picinholder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getPath() != null) {
                            final Intent intent = new Intent();
                            intent.putExtra("dir", item.getPath());
                            String remoteFilePath = item.getContent() == null ? "null" : item.getContent();
                            intent.putExtra("remoteFilePath", remoteFilePath);
                            intent.setClass(activity, ImageShower.class);
                            activity.startActivity(intent);
                        }
                    }
                });
                break;
            // Same as the incoming picture row, but the image view is iv_content, and the holder
            // also has the send progress bar and the failure icon used further down.
            case MessageTypes.TYPE_PIC_OUT:
                //图片消息输出
                if (convertView == null || !(convertView.getTag() instanceof PicOutViewHolder)) {
                    picoutholder = ChatViewHolderFactory.getInstance().getViewHolder(ChatViewHolderFactory.PIC_OUT);
                    view = inflater.inflate(R.layout.chat_send_picture, null);
                    picoutholder.circleHead = (CircleTextImageView) view
                            .findViewById(R.id.from_head);
                    picoutholder.iv_content = (ImageView) view
                            .findViewById(R.id.send_picture);
                    picoutholder.dateView = (TextView) view
                            .findViewById(R.id.formclient_row_date);
                    picoutholder.pb = (ProgressBar) view.findViewById(R.id.pb_msg_status);
                    picoutholder.iv_pb_toggle = (ImageView) view.findViewById(R.id.iv_status);
                    view.setTag(picoutholder);

                } else {
                    view = convertView;
                    picoutholder = (PicOutViewHolder) convertView.getTag();
                }
                String localPth1 = item.getPath();
                if (localPth1 == null) {
                    localPth1 = "";
                }
                ImageLoaderManager.getInstance(UIUtils.getContext()).displayChatImage("file://" + localPth1, picoutholder.iv_content);
                picoutholder.iv_content.setOnLongClickListener(longclicklistener);
                picoutholder.iv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getPath() != null) {
                            final Intent intent = new Intent();
                            intent.putExtra("dir", item.getPath());
                            // A null body and a body equal to the text "null" both give "null", so
                            // the viewer sees a single marker for no remote file.
                            String remoteFilePath = item.getContent() != null && !item.getContent().equals("null")
                                    ? item.getContent() : "null";
                            intent.putExtra("remoteFilePath", remoteFilePath);
                            // Only outgoing pictures pass a type extra to the viewer.
                            intent.putExtra("type", MessageTypes.TYPE_PIC_OUT);
                            intent.setClass(activity, ImageShower.class);
                            activity.startActivity(intent);
                        }
                    }
                });

                break;
            // For voice rows the body is shown as the label; the audio comes from the local path
            // and plays only when the label is tapped.
            case MessageTypes.TYPE_VOC_IN:
                //语音消息输入
                if (convertView == null || !(convertView.getTag() instanceof VocInViewHolder)) {
                    vocinholder = new VocInViewHolder();
                    view = inflater.inflate(R.layout.item_voice_in_view, null);
                    vocinholder.circleHead = (CircleTextImageView) view
                            .findViewById(R.id.from_head);
                    vocinholder.fromnameView= (TextView) view.findViewById(R.id.tv_from_name);
                    vocinholder.voiceTimeView = (TextView) view
                            .findViewById(R.id.voice_time);
                    vocinholder.dateView = (TextView) view
                            .findViewById(R.id.formclient_row_date);
                    vocinholder.voiceMsgView = (TextView) view
                            .findViewById(R.id.tv_file_info);
                    view.setTag(vocinholder);
                } else {
                    view = convertView;
                    vocinholder = (VocInViewHolder) convertView.getTag();
                }
                vocinholder.voiceMsgView.setText(item.getContent());
                // The tag on the label stores the message type as an Integer; the other code here
                // reads the holder from the row view's tag, not from this one.
                vocinholder.voiceMsgView.setTag(Integer.valueOf(MessageTypes.TYPE_VOC_IN));
                vocinholder.voiceMsgView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_chat_volume_black, 0);

                vocinholder.voiceMsgView.setOnLongClickListener(longclicklistener);
                vocinholder.voiceMsgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("msgView", "msgView-onClick");
                        // Only paths containing ".aac" are played; taps on other voice rows, or
                        // on one whose sound was never saved (no path), do nothing.
                        if (item.getPath() != null && item.getPath().contains(".aac")) {
                            playMusic(item.getPath());
                        }
                    }
                });
                break;
            // Mirrors the incoming voice row, using the white volume icon and a holder from the
            // factory that also has the status views.
            case MessageTypes.TYPE_VOC_OUT:
                //语音消息输出
                if (convertView == null || !(convertView.getTag() instanceof VocOutViewHolder)) {
                    vocoutholder = ChatViewHolderFactory.getInstance().getViewHolder(ChatViewHolderFactory.VOC_OUT);
                    view = inflater.inflate(R.layout.item_voc_out, null);
                    vocoutholder.circleHead = (CircleTextImageView) view
                            .findViewById(R.id.from_head);
                    vocoutholder.voiceMsgView = (TextView) view
                            .findViewById(R.id.formclient_row_msg);
                    vocoutholder.voiceTimeView = (TextView) view
                            .findViewById(R.id.voice_time);
                    vocoutholder.dateView = (TextView) view
                            .findViewById(R.id.formclient_row_date);
                    vocoutholder.pb = (ProgressBar) view.findViewById(R.id.pb_msg_status);
                    vocoutholder.iv_pb_toggle = (ImageView) view.findViewById(R.id.iv_status);
                    view.setTag(vocoutholder);
                } else {
                    view = convertView;
                    vocoutholder = (VocOutViewHolder) convertView.getTag();
                }
                vocoutholder.voiceMsgView.setText(item.getContent());
                vocoutholder.voiceMsgView.setTag(Integer.valueOf(MessageTypes.TYPE_VOC_OUT));
                vocoutholder.voiceMsgView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_chat_volume_white, 0);

                vocoutholder.voiceMsgView.setOnLongClickListener(longclicklistener);
                vocoutholder.voiceMsgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same rule as incoming voice: only local paths that contain ".aac" are
                        // passed to playMusic.
                        if (item.getPath() != null && item.getPath().contains(".aac")) {
                            playMusic(item.getPath());
                        }
                    }
                });
                break;

            // Types in the passed range that match no case return the recycled view unchanged, and
            // the shared code below reads its tag.
            default:
                view = convertView;
                break;
        }

        // Each case above sets the row's tag to its holder, and it is read back here as
        // BaseViewHolder to fill the avatar, status and date views that all layouts share.
        final BaseViewHolder holder = (BaseViewHolder) view.getTag();

        // Direction comes from the real message type, not the switch key, so an incoming type
        // drawn with the incoming text layout still gets the other person's avatar.
        if (MessageTypes.isOutput(item.getMsgType())) {
            // With a stored avatar the text is cleared so only the image shows; without one the
            // circle shows "我" on a colour taken from the current user's id.
            Bitmap output = AvatarManager.getInstance(activity.getApplicationContext()).getSelfAvatar();
            if (output != null) {
                holder.circleHead.setText("");
                holder.circleHead.setImageBitmap(output);
            } else {
                Bitmap selfAvatar = AvatarManager.getInstance(activity.getApplicationContext()).getSelfAvatar();
                holder.circleHead.setText("我");
                holder.circleHead.setImageBitmap(selfAvatar);
                holder.circleHead.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(ZSIMManager.getInstance().getCurrentUser())));
            }
            // Tapping one's own avatar opens the profile screen with the logged-in user's id and
            // nickname.
            holder.circleHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PersonInfoActivity.class);
                    intent.putExtra("tojid", ZSIMManager.getInstance().getCurrentUser());
                    intent.putExtra("toname", ZSIMManager.getInstance().getCurrentNick());
                    activity.startActivity(intent);
                }
            });
            // 0 = sending, 1 = sent, -1 = failed
            switch (item.getStatus()) {
                // A status outside 0, 1 and -1 leaves both views as they were on the recycled row.
                case 0:
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.iv_pb_toggle.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.pb.setVisibility(View.GONE);
                    holder.iv_pb_toggle.setVisibility(View.GONE);
                    break;
                case -1:
                    holder.pb.setVisibility(View.GONE);
                    holder.iv_pb_toggle.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // In one-to-one chat the other side's avatar is looked up by the activity's getTo();
            // without a bitmap the circle gets a colour from that id and a label from getName of
            // the display name.
            if (activity instanceof ChatActivity) {
                Bitmap input = AvatarManager.getInstance(activity.getApplicationContext()).getOtherAvatar(((ChatActivity) activity).getTo());
                if (input != null) {
                    holder.circleHead.setText("");
                    holder.circleHead.setImageBitmap(input);
                } else {
                    holder.circleHead.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(((ChatActivity) activity).getTo())));
                    holder.circleHead.setText(RandomColor.getName(((ChatActivity) activity).getToName()));
                }
                holder.circleHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile screen opens for any jidStr except "888888"; a tap on that
                        // id does nothing.
                        if (!"888888".equals(jidStr)){
                            Intent intent = new Intent(activity, PersonInfoActivity.class);
                            intent.putExtra("tojid", jidStr);
                            intent.putExtra("toname", nameStr);
                            activity.startActivity(intent);
                        }
                    }
                });
            } else if (activity instanceof RoomChatActivity) {
                // fname holds "jid,name". With fewer than two parts, reading fns[1] throws
                // ArrayIndexOutOfBoundsException, and the catch below paints the avatar from
                // fns[0] alone.
                final String[] fns = item.getFname().split(",");
                try {
                    final String jid = fns[0];
                    final String name = fns[1];
                    Bitmap input2 = AvatarManager.getInstance(activity.getApplicationContext()).getOtherAvatar(jid);
                    //设置昵称
                    if (input2 != null) {
                        holder.circleHead.setText("");
                        holder.circleHead.setImageBitmap(input2);
                        holder.fromnameView.setText(RandomColor.getName(name));
                    } else {
                        holder.circleHead.setImageBitmap(null);
                        // The fill colour comes from the part of the jid before "@", so "u1@im"
                        // and "u1@other" get the same colour.
                        holder.circleHead.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(jid.split("@")[0])));
                        holder.circleHead.setText(RandomColor.getName(name));
                        holder.fromnameView.setText("");
                    }
                    //增加跳转
                    holder.circleHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, PersonInfoActivity.class);
                            intent.putExtra("tojid", jid);
                            // A name with "/" sends only the part after the first slash, so "g/N1"
                            // gives "N1"; a name without a slash is sent as it is.
                            intent.putExtra("toname", name.contains("/") ? name.split("/")[1] : name);
                            activity.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.circleHead.setFillColor(Color.parseColor(RandomColor.getColorBystaffNo(fns[0])));
                    holder.circleHead.setText(RandomColor.getName(fns[0]));
                }
            }
        }
        // Times must parse with the yyyy-MM-dd HH:mm:ss.SSS pattern, because the gap below is
        // worked out in milliseconds from the parsed dates.
        Date date = DateUtils.parse(item.getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
        // The first row always shows its time; each later row shows it only when it is at least
        // five minutes after the row above.
        if (position == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(DateUtils
                    .formatDateTime(item.getTime()));
        } else {
            // The limit is 5 * 60 * 1000 = 300000 ms. For example, a previous message at
            // 10:00:00.000 and this one at 10:04:59.999 give 299999, so the label is hidden; at
            // 10:05:00.000 the gap is 300000 and the label is shown.
            if (date.getTime()
                    - DateUtils.parse(items.get(position - 1).getTime(), "yyyy-MM-dd HH:mm:ss.SSS")
                    .getTime() < 5 * 60 * 1000) {
                holder.dateView.setVisibility(View.GONE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(DateUtils
                        .formatDateTime(item.getTime()));
            }
        }
        return view;
    }


    /**
     * Works as a toggle on the shared player: tapping the clip that is playing stops it, while
     * tapping a different clip stops the current one and starts the new one.
     */
    private void playMusic(String mCurrentPath) {
        try {
            // Rebuilds the player if onDestory has released it.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
                mMediaPlayer.stop();
                // Both paths are compared only while something is playing, so tapping a clip that
                // has finished plays it again from the start.
                if (this.mCurrentPath.equals(mCurrentPath)) {
                    return;
                }
            }
            this.mCurrentPath = mCurrentPath;
            // reset returns the player to its idle state, the only state in which setDataSource
            // may be called, whether it was stopped, finished or never used.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mCurrentPath);
            mMediaPlayer.setVolume(1.2f, 1.2f);
            // prepare is synchronous, so the file is loaded on the calling thread before start; an
            // IOException from loading is caught and printed and nothing plays.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the text has at least one tag of the form [/letters]: "[/smile]" matches, while
     * "[smile]" and "[/12]" do not.
     */
    private boolean hasEmotion(String content) {
        Pattern emotionPattern = Pattern.compile("\\[/[a-zA-Z]+\\]");
        final Matcher matcher = emotionPattern.matcher(content);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * A plain substring test; getView keeps the text before the first marker when this is true.
     */
    private boolean hasAT(String content) {
        if (content.contains("<at_YY>")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Divides by 1024 step by step until the value drops below 1024 in some unit, then rounds it
     * half-up to two decimals with BigDecimal. For example 1536 gives kiloByte 1.5, so "1.50KB";
     * 1048576 gives megaByte 1.0, so "1.00MB".
     */
    public static String getFormatSize(double size) {

        double kiloByte = size / 1024.0;
        // Under 1024 the double is appended without rounding, so 500 gives "500.0Byte(s)".
        if (kiloByte < 1) {
            return size + "Byte(s)";
        } else {

            double megaByte = kiloByte / 1024.0;
            if (megaByte < 1) {
                // Going through Double.toString gives the BigDecimal the short decimal form of the
                // double before rounding, so a value like 2.675 rounds to 2.68.
                BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
                return result1
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "KB";
            }

            double gigaByte = megaByte / 1024.0;
            if (gigaByte < 1) {
                BigDecimal result2 = new BigDecimal(
                        Double.toString(megaByte));
                return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "MB";
            }

            double teraBytes = gigaByte / 1024.0;
            if (teraBytes < 1) {
                BigDecimal result3 = new BigDecimal(
                        Double.toString(gigaByte));
                return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "GB";
            }
            // Anything of 1024 GB or more is shown in TB, however large.
            BigDecimal result4 = new BigDecimal(teraBytes);
            return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "TB";
        }
    }

    /**
     * Frees the player's native resources; after this, a voice tap makes a new player through
     * playMusic.
     */
    public void onDestory() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
