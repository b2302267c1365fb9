/*
 * Lets a user compose a colleague-circle post with text, up to nine pictures and a visibility
 * range, then uploads it to a server. Pictures come from the camera (request 1) or a multi-select
 * picker (request 2); each chosen path goes into selectImageList for the grid, and
 * generateViewAndBitmap adds a 360-pixel square thumbnail to picList. The range picker answers as
 * request 3, and the preview screen answers as request 4, which rebuilds both lists. Publishing
 * shows a blocking dialog, builds the form on a background thread, posts it synchronously to host
 * and returns to the UI thread to dismiss and report.
 */
package com.sybenex.fuxing.view.find;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.dralero.ctimsdkshort.utils.ThreadUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.model.RangeBean;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.im.view.GuyCircleDialog;
import com.sybenex.fuxing.im.view.MyGridView;
import com.sybenex.fuxing.imgselect.PicMultiSelectActivity;
import com.sybenex.fuxing.imgselect.PicturesAdapter;
import com.sybenex.fuxing.utils.BitmapUtils;
import com.sybenex.fuxing.utils.CommonUtil;
import com.sybenex.fuxing.utils.PermissionDialogUtils;
import com.sybenex.fuxing.utils.PermissionUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布同事圈界面
 */
public class CreateGuyCircleActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.sdv_right)
    SimpleDraweeView sdvRight;

    @BindView(R.id.tv_push)
    TextView tvPush;
    @BindView(R.id.gv_images)
    MyGridView gvImages;
    Intent intent;
    private EditText ed_content;
    private TextView tv_auth;
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pics , ll_add_attachment;
    private RelativeLayout rl_range;
    //后台接口路径主机
    private String host,url;
    private int seeSight = 1;
    /**
     * Set just before the camera is launched and read by onActivityResult case 1, because the
     * picture is written to this file rather than returned in the result intent.
     */
    private String localCameraPath;
    /**
     * Stays null until a range is picked; send2Remote then falls back to rule id 1 and flag 0.
     */
    private RangeBean seeSightBean;
    /**
     * Thumbnails built by generateViewAndBitmap in the same order their paths enter
     * selectImageList; send2Remote reads them by the same index, and onDestroy recycles them.
     */
    private List<Bitmap> picList;
    /**
     * File paths of chosen pictures; the same instance is handed to ImageAdapter, so adding to it
     * plus notifyDataSetChanged refreshes the grid.
     */
    private ArrayList<String> selectImageList;
    private static String content;
    private ImageAdapter adapter;
    /**
     * Index 0 opens the camera and index 1 the gallery, matching the switch in ImageAdapter's
     * click handler.
     */
    public String[] DEFAULT_SEL_IMG_ITEMS = {"拍照","从相册中选择"};
    /**
     * Camera and external-storage write are requested together, because the camera output file is
     * created on external storage.
     */
    private String[] permission=new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the default host when branch_host is missing or empty, or when the start
        // intent carries no extras at all.
        host = getIntent().getStringExtra("branch_host");
        if(host == null || host.equals("")){
            host = Constant.GUY_CIRCLE_BASE;
        }
        // Both lists must exist before the adapter is built on the next lines, since the adapter
        // keeps a reference to selectImageList.
        picList = new ArrayList<Bitmap>();
        selectImageList = new ArrayList<String>();
        setContentView(R.layout.activity_create_guy_circle);
        ButterKnife.bind(this);
        tvFuxingTitle.setVisibility(View.INVISIBLE);
        tvPush.setVisibility(View.VISIBLE);
        tvPush.setText("发布");
        adapter = new ImageAdapter(mContext, selectImageList);
        gvImages.setAdapter(adapter);
        ed_content = (EditText) findViewById(R.id.ed_content);
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        rl_range = (RelativeLayout) findViewById(R.id.rl_range);
        ll_pics = (LinearLayout)findViewById(R.id.ll_pics);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pics);
        ll_add_attachment = (LinearLayout) findViewById(R.id.ll_add_attachment);
        ll_add_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The limit of 9 is checked against the chosen pictures.
                 if(selectImageList.size() >= 9){
                     ZSToast.showToast("最多9张");
                 }else{
                     // Any dialog already shown under the "dialog" tag is removed in the same
                     // transaction, so repeated taps do not stack pickers.
                     FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                     Fragment old = getSupportFragmentManager()
                             .findFragmentByTag("dialog");
                     if (old != null) {
                         ft.remove(old);
                     }
                     final GuyCircleDialog dialog = new GuyCircleDialog();
                     dialog.show(ft, "dialog");
                     dialog.setTakelistener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             selectImageFromCamera();
                             dialog.dismiss();
                         }
                     });
                     dialog.setSlctlistener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             dialog.dismiss();
                             selectImageFromLocal();
                         }
                     });

                 }
            }
        });
        // Request code 3 is handled in onActivityResult, where the returned RangeBean becomes
        // seeSightBean.
        rl_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CreateGuyCircleActivity.this, GuyCircleRangeSlctActivity.class);
                startActivityForResult(intent, 3);
            }
        });

    }

    /**
     * ButterKnife routes the back icon to finish and the publish text to sendGuyCircle.
     */
    @OnClick({R.id.iv_back, R.id.tv_push})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_push:
                sendGuyCircle();
                break;
        }
    }
    /**
     * 拍照
     */
    private void selectImageFromCamera() {
        // PermissionUtils calls exactly one of the three callbacks below, depending on whether the
        // permissions are granted, were denied before, or were denied with "don't ask again".
        PermissionUtils.checkMorePermissions(mContext, permission, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                ZSLog.i(TAG + "==onHasPermission() 用户已授予权限");
                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.sybenex.fuxing" ;
                // The timestamp in the name gives every capture its own file, so earlier photos in
                // selectImageList are not overwritten.
                File cameraOutFile = new File(sdPath, "temp" + System.currentTimeMillis() + ".jpg");

                // The folder and an empty file are created first so the path exists before the
                // camera app writes to it.
                if (!cameraOutFile.getParentFile().exists()) {
                    cameraOutFile.getParentFile().mkdirs();
                }
                if (!cameraOutFile.exists()) {
                    try {
                        cameraOutFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                localCameraPath = cameraOutFile.getPath();
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                    Uri fileUri = FileProvider.getUriForFile(mContext, "com.sybenex.fuxing.fileprovider", cameraOutFile);
                    Intent cameraIntent = new Intent();
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    ((Activity)mContext).startActivityForResult(cameraIntent, 1);
                }else{
                    Uri cameraUri = Uri.fromFile(cameraOutFile);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ((Activity)mContext).startActivityForResult(cameraIntent, 1);
                }

            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                ZSLog.i(TAG + "==onUserHasAlreadyTurnedDown() 用户之前已拒绝过权限申请");
                // One explanation dialog is shown per permission still denied, so two refused
                // permissions produce two dialogs.
                for (int i = 0; i < permission.length; i++) {
                    if (permission[i].equals(Manifest.permission.CAMERA)) {
                        PermissionDialogUtils.showPermissionDialog(mContext, "相机权限");
                    } else {
                        PermissionDialogUtils.showPermissionDialog(mContext, "存储权限");
                    }
                }
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                ZSLog.i(TAG + "==onUserHasAlreadyTurnedDownAndDontAsk() permission");
                new AlertDialog.Builder(CreateGuyCircleActivity.this.mContext)
                        .setMessage(getString(R.string.permission_notify_msg, "相机和本地存储"))
                        .setCancelable(false)
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's system details page, using R's package as the
                                // package name, so the user can grant the permissions by hand.
                                openApplicationSettings(CreateGuyCircleActivity.this, R.class.getPackage().getName(), 1987);
                            }
                        })
                        .create()
                        .show();
            }
        });

    }
    /***
     * 打开应用设置界面
     *
     * @param activity    Activity
     * @param packageName 应用包名
     * @param requestCode 请求码
     */
    public static void openApplicationSettings(Activity activity, String packageName, int requestCode) {
        // Static so any activity can open its own details page; the result comes back under the
        // given request code.
        Intent intent = openApplicationSettings(packageName);
        activity.startActivityForResult(intent, requestCode);
    }
    private static Intent openApplicationSettings(String packageName) {
        // This action with a "package:" data URI opens the system settings page of that one
        // application.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    /**
     * 从相册选择图片
     */
    public void selectImageFromLocal() {
        Intent intent = new Intent();
        intent.setClass(CreateGuyCircleActivity.this, PicMultiSelectActivity.class);
        // pNum is the number of free slots, e.g. with 3 pictures chosen the picker allows 6 more.
        intent.putExtra("pNum",9-selectImageList.size());
        startActivityForResult(intent, 2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for all request codes, though super is still
        // called.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 1:
                    //拍照
                    if(localCameraPath != null){
                        generateViewAndBitmap(localCameraPath);
                        selectImageList.add(localCameraPath);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2://相册
                    if(data != null){
                        // The picker returns its chosen paths under "selectedImages"; they are
                        // appended after those already chosen and thumbnailed in the same order.
                        ArrayList<String> imgPathLists = data.getExtras().getStringArrayList("selectedImages");
                        selectImageList.addAll(imgPathLists);
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < imgPathLists.size(); i++) {
                            generateViewAndBitmap(imgPathLists.get(i));
                        }
                    }
                    // Resets the picker's static selection so the next time it opens it starts
                    // with nothing ticked.
                    PicturesAdapter.mSelectedImage = new ArrayList<>();
                    break;
                case 3:
                    if(data != null && data.getExtras() != null){
                        seeSightBean = (RangeBean) data.getSerializableExtra("key_bean");
                        if(tv_auth != null){
                            tv_auth.setText(seeSightBean.getLabelName());
                        }
                    }else{
                        // Returning here skips super.onActivityResult when the range screen sent
                        // back no data.
                        return;
                    }
                    break;
                case 4:
                    if(data != null){
                        // The preview screen returns the complete remaining list, so thumbnails
                        // are rebuilt from scratch. A new adapter is needed because this
                        // assignment replaces the list instance the old adapter still holds.
                        selectImageList = data.getStringArrayListExtra("imagepaths");
                        picList.clear();
                        for (int i = 0; i < selectImageList.size(); i++) {
                            generateViewAndBitmap(selectImageList.get(i));
                        }
                        adapter = new ImageAdapter(mContext, selectImageList);
                        gvImages.setAdapter(adapter);
                    }

                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * build the bitmap
     */
    private  void  generateViewAndBitmap(String filepath) {
        // Scales the shorter side to 360 and crops the centre square. For a 1000x2000 picture,
        // w=360 and h=720, so the crop starts at y=360-180=180 and is 360x360. For 2000x1000,
        // h=360, w=720 and the crop starts at x=180. For a square 1000x1000, both are 360 and the
        // else branch crops from x=0.
        Bitmap original = BitmapFactory.decodeFile(filepath);
        int w = 360; //resize w and h
        int h = (int) (original.getHeight() * 1.0f / original.getWidth() * w);
        if(original.getHeight() < original.getWidth()){
            h = 360;
            w = (int) (h * (original.getWidth()*1.0f/original.getHeight()));
        }
        Bitmap scaled = Bitmap.createScaledBitmap(original, w, h, false);

        Bitmap cropped;
        if(scaled.getHeight() > scaled.getWidth()){
            cropped = Bitmap.createBitmap(scaled, 0, (scaled.getHeight() / 2 -w /2), w, w);
        }else{
            cropped = Bitmap.createBitmap(scaled, (scaled.getWidth() / 2 -h /2), 0, h, h);
        }

        // The intermediate scaled copy is released once the crop exists; only the crop is kept in
        // picList.
        if(!scaled.isRecycled() )scaled.recycle();
        picList.add(cropped);

    }
    /**
     * Grid adapter over the same path list as the activity, with one extra trailing cell acting as
     * the add button while fewer than nine pictures are chosen.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> selectImageList;

        public ImageAdapter(Context mContext,
                            ArrayList<String> selectImageList) {
            this.mContext = mContext;
            this.selectImageList = selectImageList;
        }


        @Override
        public int getCount() {
            // With 4 pictures there are 5 cells, the last being the add button; with 9 there are
            // exactly 9 cells and no add button.
            if (selectImageList.size() < 9) {
                return selectImageList.size() + 1;
            }
            return 9;
        }

        @Override
        public Object getItem(int i) {
            // The grid never asks for items or ids; each cell reads selectImageList by position
            // directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Bitmap bitmap;
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; otherwise its
            // ViewHolder is reused to avoid repeating findViewById.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.adapter_image, null);
                holder = new ViewHolder();
                holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each cell is a 60dp square converted to pixels, used both for the add icon and for
            // decoding the picture.
            int wid = CommonUtil.dip2px(mContext, 60.0f);
            int heig = wid;
            // The cell just past the last picture is the add button, and exists only while fewer
            // than nine are chosen.
            if (selectImageList.size() < 9 && position == selectImageList.size()) { // 如果是最后一张图
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.add_photos);
                bitmap = BitmapUtils.setImgSize(bm,wid,heig);
            } else {
                // The picture is decoded from its file at cell size on every bind, not taken from
                // picList.
                bitmap = BitmapUtils.GetBitmap(selectImageList.get(position), wid, heig);
            }
            holder.ivAdd.setImageBitmap(bitmap);
            // The listener is set again on every bind so it captures the position currently shown
            // by this recycled view.
            holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectImageList.size() < 9 && position == selectImageList.size()) { // 如果是最后一张图，点击选择照片
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setItems(DEFAULT_SEL_IMG_ITEMS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0://照相
                                        selectImageFromCamera();
                                        break;
                                    case 1:
                                        selectImageFromLocal();
                                        break;
                                    default:
                                        break;
                                }
                            }

                        });
                        builder.create().show();

                    }else {//图片预览
                        // Opens the preview at the tapped picture; the result comes back as
                        // request 4 with the remaining paths.
                        Intent intent = new Intent(mContext, ImageShowActivity.class);
                        intent.putStringArrayListExtra("imgPathLists", selectImageList);
                        intent.putExtra("selectImage", position);
                        startActivityForResult(intent,4);
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public ImageView ivAdd;
        }
    }
    /**
     * recycle the picList bitmap
     */
    @Override
    protected void onDestroy() {
        // Frees the native memory of every thumbnail still held, skipping entries that are null or
        // already recycled.
        for (int i = 0; i < picList.size(); i++) {
            if (picList.get(i) != null && !picList.get(i).isRecycled()) {
                picList.get(i).recycle();
            }
        }
        picList.clear();
        System.gc();
        super.onDestroy();
    }
    public void sendGuyCircle(){
        // Publishing is refused only when both the text is empty and no thumbnail exists; either
        // one alone is enough to post.
        if(ed_content.getText() == null || ed_content.getText().toString() == null || ed_content.getText().toString().equals("")){
            if(picList.size() == 0){
                ZSToast.showToast("内容为空");
                return;
            }
        }
        // The dialog cannot be cancelled, so it stays up until a response callback or the login
        // check dismisses it.
        final AsyncLoadingDialog  ald  = new AsyncLoadingDialog(CreateGuyCircleActivity.this, false);
        ald.setTitle("发布中，请等待");
        ald.setCancelable(false);
        ald.show();
        // send2Remote uses a blocking HTTP client, so it runs off the UI thread.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                send2Remote(ald);
            }
        });

    }
    /**
     * Builds the form on the background thread and posts it; every UI change, including dismissing
     * ald, is posted back to the UI thread.
     */
    private void send2Remote(final  AsyncLoadingDialog ald){
        final SyncHttpClient syncHttpClient = AsyncHttpWraper.getInstance().getSyncClient();
        final RequestParams params = AsyncHttpWraper.getInstance().getParam();
        params.put("mode", "upload_ColleagueCircle_image_new");
        // Empty text is sent as a single space, so the content field is never empty.
        params.put("colleagueCircle_content", ed_content.getText().toString() != null && !ed_content.getText().toString().equals("") ? ed_content.getText().toString() : " ");//正文

        // A non-numeric id leaves ruleId at 0, which then becomes the default 1; e.g. a bean with
        // id "abc" and type "Label" sends authority id 1 with islabel 1.
        long ruleId = 0;
        int flag = 0;
        if(seeSightBean != null){
            try{
                ruleId = Long.valueOf(seeSightBean.getId());
            }catch (Exception e){}
            if(seeSightBean.getType() != null){
                flag = seeSightBean.getType().equals("Label") ? 1 : 0;
            }
        }
        if(ruleId == 0){
            ruleId = 1;
        }
        params.put("islabel", flag);//1：标签范围
        params.put("colleagueCircle_authority_id", ruleId);//可见范围
        getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
        final String userId = CTIMClient.getInstance().getCurrentUser();
        final String userName = CTIMClient.getInstance().getCurrentNick();
        // Without a current user id and nickname the post is abandoned, the dialog closed and a
        // login hint shown.
        if (userId == null || userName == null) {
            CreateGuyCircleActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ald.dismiss();
                    Toast.makeText(CreateGuyCircleActivity.this, "请先登录之后再进行分享",
                            Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        params.put("colleagueCircle_peopleid", userId);//同事ID
        params.put("colleagueCircle_peoplename", userName);//同事姓名
        StringBuffer sb = new StringBuffer();
        StringBuffer sbsmall = new StringBuffer();
        // Stays "2" when there are no thumbnails and becomes "1" once pictures are attached.
        String attTy = "2";//图片1 非图片2
        if(picList.size() > 0){
            Log.d("picList size",""+picList.size());
            attTy = "1";
            Bitmap original = null;
            Bitmap scaled = null;
            // Each picture is decoded at full size, scaled to width 640 keeping its aspect, e.g.
            // 3000x4000 becomes 640x853, then JPEG-compressed and Base64-encoded with a comma
            // after it. The matching thumbnail at the same index goes into the small list.
            for (int i = 0; i < selectImageList.size(); i++) {

                original = BitmapFactory.decodeFile(selectImageList.get(i));
                int w = 640; //resize w and h
                int h = (int) (w * (original.getHeight() * 1.0f / original.getWidth()));
                scaled = Bitmap.createScaledBitmap(original, w, h, false);
                if(!original.isRecycled() )original.recycle();
                System.gc();
                sb.append(Base64.encodeToString(getBitmapByte(scaled, false), Base64.DEFAULT));
                sb.append(",");
                sbsmall.append(Base64.encodeToString(getBitmapByte(picList.get(i), false), Base64.DEFAULT));
                sbsmall.append(",");
                System.gc();
            }
            // Drops the trailing comma so the list is only joined by commas.
            sb.deleteCharAt(sb.length() - 1);
            params.put("imglist", sb.toString());//base64 的String
            sb.delete(0, sb.length() - 1);
            sbsmall.deleteCharAt(sbsmall.length() - 1);
            params.put("imgsmalllist", sbsmall.toString());//base64 的String
            sbsmall.delete(0, sbsmall.length() - 1);

        }
        params.put("colleagueCircle_type", attTy);//图片1 非图片2
        // JsonHttpResponseHandler calls the JSONObject or JSONArray overload by the type of the
        // parsed body and the string overloads when it is not JSON; with SyncHttpClient these run
        // on this background thread.
        syncHttpClient.post(host, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                CreateGuyCircleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ald.dismiss();
                        ZSToast.showToast("发布失败!");
                        // After each outcome the large image fields are removed from params.
                        if(params.has("imglist")){
                            params.remove("imglist");
                        }
                        if(params.has("imgsmalllist")){
                            params.remove("imgsmalllist");
                        }
                    }
                });

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse,
                                  Throwable throwable) {
                if(params.has("imglist")){
                    params.remove("imglist");
                }
                if(params.has("imgsmalllist")){
                    params.remove("imgsmalllist");
                }
                CreateGuyCircleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ald.dismiss();
                        ZSToast.showToast("发布失败.");
                    }
                });

                super.onFailure(statusCode, headers, errorResponse, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONArray response) {
                if(params.has("imglist")){
                    params.remove("imglist");
                }
                if(params.has("imgsmalllist")){
                    params.remove("imgsmalllist");
                }
                CreateGuyCircleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // When the first element of the array has id "-1", the server's msg is
                            // shown and the post stays unpublished. Any parse error is only logged,
                            // and the flow continues.
                            if (response.getJSONObject(0).getString("id")
                                    .equals("-1")) {
                                ZSToast.showToast(response.getJSONObject(0).getString("msg"));
                                ald.dismiss();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ald.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(CreateGuyCircleActivity.this, PluginActivity.class);
                        // With no start extras, which is also when the default host is used, the
                        // result code 2 is set and the screen closes; with extras it stays open
                        // and only clears the text.
                        if(getIntent().getExtras() == null){
                            setResult(2, intent);
                            finish();
                        }
                        ZSToast.showToast("发布成功");
                        ed_content.setText("");
                        Log.d("uponSuccess", "uponSuccess");
                        Log.d("uponSuccess", response.toString());
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                if(params.has("imglist")){
                    params.remove("imglist");
                }
                if(params.has("imgsmalllist")){
                    params.remove("imgsmalllist");
                }
                CreateGuyCircleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // An object response always counts as success: result code 2 is set and
                        // the screen closes without checking the body.
                        ald.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(CreateGuyCircleActivity.this, PluginActivity.class);
                        setResult(2, intent);
                        finish();
                        ZSToast.showToast("发布成功");
                        ed_content.setText("");
                        Log.d("uponSuccess", response.toString());
                    }
                });
                super.onSuccess(statusCode, headers, response);
            }
        });

    }
    /**
     * Compresses to JPEG at quality 80 and returns the bytes; closing a ByteArrayOutputStream has
     * no effect, so toByteArray still works. Every call here passes false, so the bitmap is never
     * recycled by this method.
     */
    private byte[] getBitmapByte(Bitmap bitmap , boolean isRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        try {
            out.flush();
            out.close();
            if (isRecycle) {
                bitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
