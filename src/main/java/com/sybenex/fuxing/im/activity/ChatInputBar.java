/*
 * Runs the message input area of a chat screen: the text box and send button, a paged emoji panel,
 * a "more" panel with album and camera, and a hold-to-talk voice button. It sends nothing itself.
 * Finished text, picture paths and recorded voice files go to the host's Sender. Voice input
 * always passes through the host first: the voice toggle calls askVoice and each hold-to-talk
 * touch calls onHoldTalk, and the host calls back showVoiceMode or record once recording is
 * allowed. The host must forward its activity and permission results here so album picks, camera
 * shots and camera grants arrive. Recorder state is shared between startRecord and stopRecord, and
 * cameraPath is shared between openCamera and onActivityResult.
 */
package com.sybenex.fuxing.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.dralero.ctimsdkshort.utils.CommonUtils;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.EmojiFragmentAdapter;
import com.sybenex.fuxing.im.fragment.ChatAddFragment1;
import com.sybenex.fuxing.im.fragment.EmojiFragment;
import com.sybenex.fuxing.im.utils.EmotionManager;
import com.sybenex.fuxing.im.utils.FaceTextUtils;
import com.sybenex.fuxing.imgselect.PicMultiSelectActivity;
import com.sybenex.fuxing.imgselect.PicturesAdapter;
import com.sybenex.fuxing.utils.ZSToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏，单聊和群聊共用：文字、表情页、更多页（相册、拍照）、按住说话。
 * 录音要经过宿主的权限检查，宿主在授权后回调 showVoiceMode / record。
 */
class ChatInputBar implements View.OnClickListener {
    /**
     * Request codes the host must not reuse, since onActivityResult here claims them. REQ_CAMERA
     * serves as both the camera permission request code and the camera activity request code; the
     * two are told apart only by which callback receives them.
     */
    static final int REQ_ALBUM = 21;
    static final int REQ_CAMERA = 22;
    /**
     * Emojis per pager page. For example, 50 emojis give pages [0,21), [21,42) and [42,50), so the
     * last page holds 8.
     */
    private static final int EMOJI_PAGE_SIZE = 21;

    /**
     * Implemented by the host activity. The two voice methods exist so the host can run its
     * permission check before calling back into this bar.
     */
    interface Sender {
        void sendText(String text);

        void sendPicture(String path);

        void sendVoice(String path, int seconds);

        /** 切换到语音输入前检查录音权限 */
        void askVoice();

        /** 按住说话的触摸事件，检查录音权限后交给 record */
        void onHoldTalk(View v, MotionEvent event);
    }

    /**
     * Typed as AChatActivity rather than Activity because the mask-fragment calls and the support
     * fragment manager are used.
     */
    private final AChatActivity activity;
    private final Sender sender;
    private final EditText etMsg;
    private final Button btnHoldTalk;
    private final Button btnVoiceMode;
    private final View llEmoji;
    private final View flMore;
    /**
     * Set by openCamera and read back when the camera result arrives.
     */
    private String cameraPath;
    /**
     * Non-null exactly while a recording runs; startRecord and stopRecord both use it as their
     * guard.
     */
    private MediaRecorder recorder;
    private String voicePath;
    /**
     * Wall-clock time when recording started, used to compute the voice length in whole seconds.
     */
    private long voiceStart;

    /**
     * The host must have set its content view before this runs, because every view is looked up on
     * the activity.
     */
    ChatInputBar(AChatActivity activity, Sender sender) {
        this.activity = activity;
        this.sender = sender;
        etMsg = (EditText) activity.findViewById(R.id.et_msg);
        btnHoldTalk = (Button) activity.findViewById(R.id.btn_hold_talk);
        btnVoiceMode = (Button) activity.findViewById(R.id.btn_voice_mode);
        llEmoji = activity.findViewById(R.id.ll_emoji);
        flMore = activity.findViewById(R.id.fl_more);
        btnVoiceMode.setOnClickListener(this);
        activity.findViewById(R.id.btn_emoji).setOnClickListener(this);
        activity.findViewById(R.id.btn_more).setOnClickListener(this);
        activity.findViewById(R.id.btn_send).setOnClickListener(this);
        etMsg.setOnClickListener(this);
        btnHoldTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true claims the whole gesture, so the matching UP or CANCEL also
                // reaches the host and can end the recording.
                ChatInputBar.this.sender.onHoldTalk(v, event);
                return true;
            }
        });
        initEmoji();
        initMore();
    }

    /**
     * 表情按页放进ViewPager，点击把表情码插入输入框
     */
    private void initEmoji() {
        // Each page receives a subList view of this list, and each click listener captures its own
        // page, so a click position is relative to that page.
        final List<Pair<String, Integer>> all = EmotionManager.getInstance().getEmotionList();
        List<EmojiFragment> pages = new ArrayList<>();
        for (int start = 0; start < all.size(); start += EMOJI_PAGE_SIZE) {
            final List<Pair<String, Integer>> page = all.subList(start, Math.min(start + EMOJI_PAGE_SIZE, all.size()));
            EmojiFragment fragment = new EmojiFragment();
            fragment.setDataList(page);
            fragment.setOnEmojiClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String code = page.get(position).first;
                    // The code is inserted at the cursor. getSelectionStart gives -1 when there is
                    // no cursor, which is clamped to 0 so the emoji goes at the start instead of
                    // throwing.
                    etMsg.getText().insert(Math.max(etMsg.getSelectionStart(), 0),
                            FaceTextUtils.fixEmotionSpan(activity, code));
                }
            });
            pages.add(fragment);
        }
        ViewPager vpEmoji = (ViewPager) activity.findViewById(R.id.vp_emoji);
        vpEmoji.setAdapter(new EmojiFragmentAdapter(activity.getSupportFragmentManager(), pages));
    }

    /**
     * “更多”页：相册、拍照
     */
    private void initMore() {
        // The album and camera rows live in this fragment's layout, so their click handlers can
        // only be attached once the fragment reports that its view exists.
        final ChatAddFragment1 fragment = new ChatAddFragment1();
        fragment.setOnCreateViewListener(new ChatAddFragment1.OnCreateViewListener() {
            @Override
            public void onViewCreateDone() {
                View root = fragment.getInflateView();
                root.findViewById(R.id.ll_chatadd_album).setOnClickListener(ChatInputBar.this);
                root.findViewById(R.id.ll_chatadd_camera).setOnClickListener(ChatInputBar.this);
            }
        });
        // The commit is asynchronous, so the "more" buttons respond only after the fragment has
        // been created.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_more, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The text is sent untrimmed; only text that is empty or all whitespace is
                // rejected.
                String text = etMsg.getText().toString();
                if (text.trim().length() == 0) {
                    ZSToast.showToast("不能发送空消息");
                    return;
                }
                // The box is cleared before sendText runs, so the host receives the text while the
                // box already shows empty.
                etMsg.setText("");
                sender.sendText(text);
                break;
            case R.id.btn_emoji:
                // Pressing the button of an open panel passes null and closes every panel;
                // otherwise only that panel is shown.
                showPanel(llEmoji.getVisibility() == View.VISIBLE ? null : llEmoji);
                break;
            case R.id.btn_more:
                showPanel(flMore.getVisibility() == View.VISIBLE ? null : flMore);
                break;
            // Tapping the text box closes both panels so the keyboard has the space.
            case R.id.et_msg:
                showPanel(null);
                break;
            case R.id.btn_voice_mode:
                // Leaving voice mode needs no permission, so it switches back directly. Entering
                // voice mode goes through the host's check.
                if (btnHoldTalk.getVisibility() == View.VISIBLE) {
                    showVoiceMode(false);
                } else {
                    sender.askVoice();
                }
                break;
            case R.id.ll_chatadd_album:
                // The picker's selection is kept in a static list, so it is reset here to stop
                // earlier picks carrying over. The value 9 is passed to the picker under "pNum".
                PicturesAdapter.mSelectedImage = new ArrayList<>();
                Intent intent = new Intent(activity, PicMultiSelectActivity.class);
                intent.putExtra("pNum", 9);
                activity.startActivityForResult(intent, REQ_ALBUM);
                break;
            case R.id.ll_chatadd_camera:
                openCamera();
                break;
        }
    }

    /**
     * 只显示一个面板（null为都收起），并收起键盘
     */
    private void showPanel(View panel) {
        // The panels are mutually exclusive: at most the one passed in stays visible.
        llEmoji.setVisibility(panel == llEmoji ? View.VISIBLE : View.GONE);
        flMore.setVisibility(panel == flMore ? View.VISIBLE : View.GONE);
        // The keyboard is hidden only when a panel opens. Passing null leaves the keyboard as it
        // is.
        if (panel != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
        }
    }

    /**
     * 语音输入与文字输入切换（进入语音前宿主已取得录音权限）
     */
    void showVoiceMode(boolean voice) {
        // Opening either mode first closes the panels. The button label names the mode the next
        // tap switches to.
        showPanel(null);
        btnHoldTalk.setVisibility(voice ? View.VISIBLE : View.GONE);
        etMsg.setVisibility(voice ? View.GONE : View.VISIBLE);
        btnVoiceMode.setText(voice ? "键盘" : "语音");
    }

    /**
     * 按下开始录音，抬起结束并发送
     */
    void record(View v, MotionEvent event) {
        // ACTION_MOVE and other actions are ignored, so dragging off the button keeps recording
        // until UP or CANCEL.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecord(event.getAction() == MotionEvent.ACTION_UP);
                break;
        }
    }

    private void startRecord() {
        // Ignores a second ACTION_DOWN while a recording is already running.
        if (recorder != null) {
            return;
        }
        try {
            // The file name is the current time in milliseconds, so each recording gets its own
            // file under CommonUtils.FILE_PATH.
            File file = new File(CommonUtils.FILE_PATH + System.currentTimeMillis() + ".aac");
            file.getParentFile().mkdirs();
            file.createNewFile();
            voicePath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start. Calling them out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
            // The start time is taken only after start() succeeds, so setup time is not counted in
            // the length.
            voiceStart = System.currentTimeMillis();
            btnHoldTalk.setText("松开 发送");
            activity.attachMaskFragment(R.id.fl_mask);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing recorder lets the next press try again, and stopRecord then ignores the
            // matching release.
            recorder = null;
            ZSToast.showToast("录音失败");
        }
    }

    private void stopRecord(boolean send) {
        // A release with no running recording, for example after startRecord failed, does nothing.
        if (recorder == null) {
            return;
        }
        // The length is truncated to whole seconds. For example, 1999 ms gives 1 and 999 ms gives
        // 0.
        int seconds = (int) ((System.currentTimeMillis() - voiceStart) / 1000);
        try {
            // MediaRecorder.stop throws when no usable audio was captured. Such a recording is
            // then discarded instead of sent.
            recorder.stop();
        } catch (Exception e) {
            send = false;
        }
        // The recorder is released and cleared on every path, so the next ACTION_DOWN starts
        // fresh.
        recorder.release();
        recorder = null;
        btnHoldTalk.setText("按住 说话");
        activity.detachMaskFragment();
        // Recordings under one second, 0 after truncation, are discarded with a toast.
        if (send && seconds < 1) {
            ZSToast.showToast("说话时间太短");
            send = false;
        }
        // A sent file is handed to the host with its length. Every other outcome deletes the file.
        if (send) {
            sender.sendVoice(voicePath, seconds);
        } else {
            new File(voicePath).delete();
        }
    }

    /**
     * 录音权限被永久拒绝时引导去设置
     */
    void showNeverAskAgain() {
        // The positive button opens this app's system details page, where the permission can be
        // switched on by hand.
        new AlertDialog.Builder(activity)
                .setMessage("发送语音需要录音权限，请在设置中打开")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void openCamera() {
        // Without the camera permission, it requests it with REQ_CAMERA and stops.
        // onRequestPermissionsResult calls this method again once the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
            return;
        }
        // The photo goes to a timestamped file under a fixed folder on external storage;
        // cameraPath remembers it for the result.
        File file = new File(Environment.getExternalStorageDirectory(), "com.sybenex.fuxing/chat_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        cameraPath = file.getAbsolutePath();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, "com.sybenex.fuxing.fileprovider", file) : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app access to the content URI so it can write the photo.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Catches the case where no app can handle the capture intent.
            activity.startActivityForResult(intent, REQ_CAMERA);
        } catch (Exception e) {
            ZSToast.showToast("无法打开相机");
        }
    }

    /**
     * 宿主转来的权限结果：相机授权后直接打开相机
     */
    void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // grantResults is empty when the request was interrupted, hence the length check before
        // reading the first result.
        if (requestCode == REQ_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * 宿主转来的页面结果：相册多选、拍照
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for this bar's own request codes so the host skips its own handling, and
        // false for every other code.
        if (requestCode == REQ_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("selectedImages");
                if (paths != null) {
                    // Each chosen image is sent as its own picture message, in the order the
                    // picker returned them.
                    for (String path : paths) {
                        sender.sendPicture(path);
                    }
                }
            }
            // The static selection list is reset and the panel closed whether the pick succeeded
            // or was cancelled.
            PicturesAdapter.mSelectedImage = new ArrayList<>();
            showPanel(null);
            return true;
        }
        if (requestCode == REQ_CAMERA) {
            // A file length of 0, which is also what a missing file reports, means the camera
            // wrote no photo, so nothing is sent.
            if (resultCode == Activity.RESULT_OK && cameraPath != null && new File(cameraPath).length() > 0) {
                sender.sendPicture(cameraPath);
            }
            showPanel(null);
            return true;
        }
        return false;
    }
}
