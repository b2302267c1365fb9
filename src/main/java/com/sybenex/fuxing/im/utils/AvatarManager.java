/*
 * Loads, caches, downloads and uploads user avatars. A lookup tries an in-memory map of bitmaps
 * first, then a file named after the username in the avatar directory, then an HTTP download on
 * the inherited thread pool. Each finished download is cached, written to disk and reported to a
 * main-looper handler, which refreshes registered adapters or the requesting view. Users whose
 * download returned nothing are kept in a filter so list redraws do not refetch them, and the own
 * avatar is changed by scaling, caching and saving a picture and then uploading that saved file
 * from the pool.
 */
package com.sybenex.fuxing.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.dralero.ctimsdkshort.utils.BitmapCommon;
import com.dralero.ctimsdkshort.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.widget.CircleTextImageView;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AvatarManager extends BaseBackGroundManager
{


    //常量定义
    private static AvatarManager sington;

    /**
     * Values for the "action" bundle entry of a SELF_VCARD_DONE message: upload the saved own
     * avatar, or download it.
     */
    private static final int ACTION_UPLOAD_AVATAR = -1;
    private static final int ACTION_DOWNLOAD_AVATAR = -2;

    /**
     * Message what codes that selfHandler handles on the main thread.
     */
    private static final int SELF_VCARD_DONE = 1;
    private static final int OTHER_VCARD_DONE = 0;

    private static final int OTHER_VCARD_SIMPLE_DONE = 2;

    //上下文引用
    private Context context;

    //xmpp服务端地址
    private String xmppServer = "";

    /**
     * Holds bare usernames, with the domain removed, whose download returned no bytes.
     * getOtherAvatar skips the network for them until getOtherAvatarForce removes the entry.
     */
    private Map<String, Boolean> noAvatarUsers = Collections.synchronizedMap(new HashMap<String, Boolean>());

    //线程级变量定义
    private static Handler selfHandler;

    //二级缓存定义
    private Map<String, Bitmap> secondaryCache;
    private int cacheSize = 60;
    //安全数组定义
    private List<String> jidList4LRU;
    /**
     * Adapters that notifyAllOB refreshes after a contact avatar download. They stay in this list
     * until removeFromObserverList is called.
     */
    private List<BaseAdapter> adapterList;

    //是否需要对原始头像进行按比例缩放(目前没开放接口)
    private boolean fix600 = false;

    //单例-私有化构造器
    private AvatarManager(Context context)
    {
        // getInstance builds the instance only once, so only the first caller's context is kept.
        this.context = context;
        // This runs before anything reads the directory, so files saved with an extension are
        // found under their bare username.
        fixAvatar();
        //二级缓存初始化

        // Pool threads write it while the main thread reads it.
        secondaryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        jidList4LRU = new LinkedList<String>();
        //页面引用集合初始化
        adapterList = new ArrayList<BaseAdapter>();
        //消息处理器定义
        selfHandler = new InternalHandler(){
            public void handleMessage(Message msg) {
                // OTHER_VCARD_DONE only redraws the adapters, which then call getOtherAvatar again
                // and hit the cache.
                switch(msg.what){
                    //联系人头像请求完毕
                    case OTHER_VCARD_DONE: notifyAllOB(); break;
                    //自身请求和下载完毕
                    case SELF_VCARD_DONE:
                        int action = msg.getData().getInt("action");
                    // An upload request comes from changeSelfAvatar, and a download from
                    // getSelfAvatar through loadSelfVCard. The download goes back onto the pool
                    // because Android forbids network access on the main thread.
                    if(action == ACTION_UPLOAD_AVATAR){
                        //自身VCard请求完毕(是否需要upload
                        uploadSelfAvatar();
                    }else if(action == ACTION_DOWNLOAD_AVATAR){
                        //自身VCard请求完毕(直接下载)
                        es.execute(new Runnable() {
                            @Override
                            public void run() {
                                byte[] avatarBytes = getAvatarFromNet(CTIMClient.getInstance()
                                        .getCurrentUser());
                                if(null == avatarBytes)
                                {
                                    //资源不存在
                                    return;
                                }
                                Bitmap avatar = BitmapFactory.decodeByteArray(avatarBytes,
                                        0,
                                        avatarBytes.length);
                                // The result is saved and cached under the current username, so
                                // the next getSelfAvatar returns it without a download.
                                saveBitmap2SDCard(avatar,
                                        CTIMClient.getInstance().getCurrentUser());


                                secondaryCache.put(CTIMClient.getInstance()
                                                .getCurrentUser(),
                                        avatar);

                            }
                        });
                    }
                    break;
                    case OTHER_VCARD_SIMPLE_DONE:
                        // Each download carries the view that asked for it.
                        CircleTextImageView mCircleTextImageView = (CircleTextImageView) msg.obj;
                        // With a null view the download has only filled the cache. Otherwise the
                        // bitmap is read back from the cache by username and the view's
                        // placeholder text is cleared.
                        if(null != mCircleTextImageView){
                            mCircleTextImageView.setImageBitmap(secondaryCache.get(msg.getData().getString
                                    ("jid")));
                            mCircleTextImageView.setText("");
                        }

                        break;
                }
                super.handleMessage(msg);
            }
        };

        //文件系统准备
        File avatarPath = new File(CommonUtils.AVATAR_PATH);
        // Creates the avatar directory on first use so later file writes have somewhere to go.
        if(!avatarPath.exists())
        {
            avatarPath.mkdirs();
        }
    }

    /**
     * Stores the bitmap under the username, replacing any earlier one. The replaced bitmap is not
     * recycled: views may still be drawing it.
     */
    private void add2II(String jid,Bitmap vCard){
        secondaryCache.put(jid,vCard);
    }

    /**
     * Renames each file in the avatar directory to the part of its name before the first dot, so
     * user1.png becomes user1, the extensionless name that existAvatarI looks up. Any failure is
     * ignored.
     */
    private void fixAvatar(){
        //文件系统准备
        File path = new File(CommonUtils.AVATAR_PATH);
        // A missing directory means there are no files to rename.
        if(null == path || !path.exists())
            return;
        File[] pic = path.listFiles();
        try{
            for(int i = 0;i < pic.length;i++){
                if(pic[i].getName().contains(".")){
                    pic[i].renameTo(new File(CommonUtils.AVATAR_PATH + pic[i].getName().split("\\.")[0]));

                }
            }
        }catch(Exception e){

        }
    }

    //上传头像
    private void uploadSelfAvatar(){
        // Uploads the file that changeSelfAvatar saved, renaming it to name.png for the request
        // and back again in either callback. SyncHttpClient runs the callbacks before post
        // returns, so the file has its bare name again before the second request.
        if (es != null)
        {

            es.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {

                        SyncHttpClient client = new SyncHttpClient();

                        RequestParams params = AsyncHttpWraper.getInstance().getParam();

                        File pic = new File(CommonUtils.AVATAR_PATH +
                                            CTIMClient.getInstance().getCurrentUser());
                        File picpng = new File(CommonUtils.AVATAR_PATH +
                                            CTIMClient.getInstance().getCurrentUser()+".png");
                        pic.renameTo(picpng);
                        File png = new File(CommonUtils.AVATAR_PATH +
                                               CTIMClient.getInstance().getCurrentUser()+".png");
                        params.put("pic",png);
                        client.post(Constant.AVATAR_UPLOAD, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                                png.renameTo(new File(CommonUtils.AVATAR_PATH +
                                        CTIMClient.getInstance().getCurrentUser()));
                                Log.d("onFailure", "arg2");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                                png.renameTo(new File(CommonUtils.AVATAR_PATH +
                                        CTIMClient.getInstance().getCurrentUser()));
                                Log.d("onSuccess", "arg2");
                            }

                        });


                        RequestParams params2 = AsyncHttpWraper.getInstance().getParam();

                        params2.put("username", CTIMClient.getInstance().getCurrentUser());
                        // Next the username is posted to the second server's avatarbrocast.do,
                        // whether or not the upload succeeded.
                        client.post(Constant.SECOND_SERVER + "avatarbrocast.do", params2, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] body){
                                Log.d("onSuccess","onSuccess");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error){
                                Log.d("onFailure","onFailure");
                            }

                        });


                    }
                    catch(Exception e){
                        e.printStackTrace();

                    }

                }
            });
        }
    }

    /**
     * Filter keys are bare usernames, so user@server and user map to one entry. removeFromFilter
     * and isInFilterList strip the domain the same way.
     */
    private void add2Filter(String jid){
        if(jid.contains("@"))
            jid = jid.split("@")[0];
        noAvatarUsers.put(jid,true);
    }

    private void removeFromFilter(String jid){
        if(jid.contains("@"))
            jid = jid.split("@")[0];
        noAvatarUsers.remove(jid);
    }

    private boolean isInFilterList(String jid){
        if(jid.contains("@"))
            jid = jid.split("@")[0];
        // A missing entry counts as not filtered.
        return null != noAvatarUsers.get(jid) && noAvatarUsers.get(jid);
    }

    //联系人列表中的observer注册操作
    public void add2ObserverList(final BaseAdapter baseAdapter)
    {
        adapterList.add(baseAdapter);
    }

    //observer移除操作
    public void removeFromObserverList(BaseAdapter baseAdapter)
    {
        adapterList.remove(baseAdapter);
    }

    //刷新页面亦喔
    private void notifyAllOB(){
        // Null entries are skipped.
        for(int i = 0;i < adapterList.size();i++){
            if(adapterList.get(i) != null)
                adapterList.get(i).notifyDataSetChanged();
        }
    }

    //获取自身头像
    public Bitmap getSelfAvatar()
    {
        // Tries the memory cache, then the file under the current username, then a download. The
        // download path returns null now and fills the cache later, so callers must ask again; any
        // exception also yields null.
        try{
            //缓存中存在？
            if(null != secondaryCache.get(CTIMClient.getInstance().getCurrentUser()))
                return secondaryCache.get(CTIMClient.getInstance().getCurrentUser());
            //本地存在?
            if(existAvatarI(CTIMClient.getInstance().getCurrentUser())){
                Bitmap bmp = BitmapFactory.decodeFile(CommonUtils.AVATAR_PATH +
                                        CTIMClient.getInstance().getCurrentUser());

                secondaryCache.put(CTIMClient.getInstance().getCurrentUser(),bmp);
                return bmp;
            }
            //新的头像下载
            loadSelfVCard(ACTION_DOWNLOAD_AVATAR);
            return null;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * 强制从服务器获取最新头像
     */
    public void getOtherAvatarForce(String jid){
        // Normalizes the name to user@server form; the filter removal and the download both strip
        // the domain again.
        if(!jid.contains("@"))
            jid = jid + "@" + xmppServer;
        removeFromFilter(jid);
        // Unlike getOtherAvatar, this skips the cache and file checks, so the new result
        // overwrites both.
        getOtherVCard(jid);
    }

    //获取其他联系人的头像(联系人/消息列表)
    public Bitmap getOtherAvatar(String jid){
        // A null jid returns null with no lookup.
        if(null == jid)
            return null;

        if(!jid.contains("@")){
            jid = jid + "@" + xmppServer;
        }
        // Lookups use only the part before "@", so user1 and user1@server both become user1.
        jid = jid.split("@")[0];
        if(existAvatarII(jid)){
            //存在二级缓存中
            return secondaryCache.get(jid);
        }else if(existAvatarI(jid)){
            Bitmap vCard = BitmapFactory.decodeFile(CommonUtils.AVATAR_PATH + jid);
            Bitmap toRemove = null;
            // This branch runs only after the memory check missed, so an old bitmap is found here
            // only if another thread stored one in between. That bitmap is recycled after being
            // replaced.
            if(secondaryCache.containsKey(jid)){
                toRemove = secondaryCache.get(jid);
            }
            add2II(jid, vCard);
            if(null != toRemove && !toRemove.isRecycled())
                toRemove.recycle();
            return vCard;

        }else{
            //新的头像下载
            if(!isInFilterList(jid))
                getOtherVCard(jid);
            // Returns null while the download runs; OTHER_VCARD_DONE later refreshes the adapters.
            return null;
        }

    }
    //获取其他联系人的头像(联系人/消息列表)
    public Bitmap getOtherAvatarSimple(String jid, final CircleTextImageView mCircleTextImageView){
        // Same lookup as getOtherAvatar, except the download ignores the no-avatar filter and
        // reports to the given view instead of the adapters.
        if(!jid.contains("@")){
            jid = jid + "@" + xmppServer;
        }
        jid = jid.split("@")[0];


        if(existAvatarII(jid)){
            //存在二级缓存中
            return secondaryCache.get(jid);
        }else if(existAvatarI(jid)){
            Bitmap vCard = BitmapFactory.decodeFile(CommonUtils.AVATAR_PATH + jid);
            Bitmap toRemove = null;
            if(secondaryCache.containsKey(jid)){
                toRemove = secondaryCache.get(jid);
            }
            add2II(jid, vCard);
            if(null != toRemove && !toRemove.isRecycled())
                toRemove.recycle();
            return vCard;

        }else{
            //新的头像下载
            getOtherVCardSimple(jid, mCircleTextImageView);
            return null;
        }


    }

    //获取其他联系人的头像(联系人/消息列表)
    public Bitmap getOtherAvatarFormat(String jid, final CircleTextImageView mCircleTextImageView){
        // Always downloads, with no cache or file check, and returns null. The view gets the
        // picture when the download finishes.
        if(!jid.contains("@")){
            jid = jid + "@" + xmppServer;
        }
        //新的头像下载
        getOtherVCardSimple(jid, mCircleTextImageView);
        return null;
    }

    /**
     * synchronized covers only the task submission. The download itself runs unsynchronized on the
     * pool. The avatar is set on the view passed with the request.
     */
    private synchronized void getOtherVCardSimple(final String jid, final CircleTextImageView view){
        es.execute(new Runnable() {
            @Override
            public void run() {
                try{

                    byte[] avatarBytes = getAvatarFromNet(jid.split("@")[0]);
                    // No bytes means the server has no avatar, so the user is filtered and list
                    // lookups stop asking.
                    if(null == avatarBytes){
                        //资源不存在
                        add2Filter(jid);
                        return;
                    }
                    Bitmap vCard = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
                    add2II(jid.split("@")[0],vCard);

                    saveBitmap2SDCard(vCard, jid.split("@")[0]);
                    // The result message carries the bare username in its bundle and the
                    // requesting view as obj.
                    Message msg = new Message();
                    msg.what = OTHER_VCARD_SIMPLE_DONE;
                    Bundle data = new Bundle();
                    data.putString("jid",jid.split("@")[0]);
                    msg.setData(data);
                    msg.obj = view;
                    selfHandler.sendMessage(msg);
                }catch(Exception e){
                    //连接异常/环境异常/操作异常(...)
                }

            }
        });
    }


    //更换自身头像
    public Bitmap changeSelfAvatar(String path){

        // The path must decode to a bitmap; a null result makes the size lookup below throw.
        Bitmap zoneImage = BitmapFactory.decodeFile(path);

        //压缩上传
        int targetwidth = 100;
        // Keeps the aspect ratio at width 100. For an 800 by 600 picture, 100 * 600 * 1.0f / 800
        // gives 75, and the float keeps the division from truncating early.
        int targetHeight = (int)(targetwidth*zoneImage.getHeight()*1.0f /zoneImage.getWidth());
        Bitmap tmp = Bitmap.createScaledBitmap(zoneImage, targetwidth, targetHeight, false);
        tmp = BitmapCommon.getZoomImage(tmp, 100d);

        // The bitmap is cached and written before the message is sent, since the upload reads the
        // saved file.
        add2II(CTIMClient.getInstance().getCurrentUser(),tmp);
        saveBitmap2SDCard(tmp, CTIMClient.getInstance().getCurrentUser());

        Message msg = Message.obtain();
        msg.what = SELF_VCARD_DONE;
        Bundle data = new Bundle();
        data.putInt("action", ACTION_UPLOAD_AVATAR);
        msg.setData(data);
        selfHandler.sendMessage(msg);

        return tmp;
    }

    //2级缓存清理
    public void clearMemoryCache(){
        // Iterating a synchronized map's key set requires a lock on the map itself, which also
        // stops pool threads adding entries mid-loop. Every cached bitmap is recycled, so views
        // must not keep drawing them afterwards.
        synchronized (secondaryCache) {
            for(String key : secondaryCache.keySet()){
                Bitmap bitmap = secondaryCache.get(key);
                if(null != bitmap && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            secondaryCache.clear();
        }
    }

    //2级缓存清理
    public void destroy(){
        synchronized (secondaryCache) {
            for(String key : secondaryCache.keySet()){
                Bitmap bitmap = secondaryCache.get(key);
                if(null != bitmap && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            secondaryCache.clear();
        }
        // Does the same as clearMemoryCache, then drops the singleton so the next getInstance
        // builds a new manager with a new pool and handler.
        sington = null;
    }

    //bitmap2byte[]
    private byte[] bitmap2ByteArr(Bitmap bitmap){
        // PNG is lossless, so the quality argument has no effect.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] avatar = baos.toByteArray();
        try{
            baos.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return avatar;
    }

    //同步自身vcard信息(头像下载/更新)
    private synchronized void loadSelfVCard(final int action){
        // Only posts SELF_VCARD_DONE with the action from a pool thread; the handler does the real
        // work. A failure resubmits the same task.
        es.execute(new Runnable() {
            @Override
            public void run() {
                try{

                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putInt("action", action);
                    msg.setData(data);
                    msg.what = SELF_VCARD_DONE;

                    selfHandler.sendMessage(msg);
                }catch(Exception e){
                    //连接异常/环境异常/操作异常(...)
                    loadSelfVCard(action);
                }

            }
        });
    }

    //获取其他联系人头像(通讯录使用)[基于线程池]
    private void getOtherVCard(final String jid){
        // Downloads a contact avatar on the pool with the same steps as getOtherVCardSimple, but
        // ends with OTHER_VCARD_DONE, which refreshes every registered adapter. Exceptions are
        // dropped, leaving the cache and filter unchanged.
        es.execute(new Runnable() {
            @Override
            public void run() {
                try{

                    byte[] avatarBytes = getAvatarFromNet(jid.split("@")[0]);
                    if(null == avatarBytes){
                        //资源不存在
                        add2Filter(jid);
                        return;
                    }
                    Bitmap vCard = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
                    add2II(jid.split("@")[0],vCard);

                    saveBitmap2SDCard(vCard, jid.split("@")[0]);
                    selfHandler.sendEmptyMessage(OTHER_VCARD_DONE);
                }catch(Exception e){
                    //连接异常/环境异常/操作异常(...)
                }

            }
        });
    }

    /**
     * SyncHttpClient runs the request on the calling thread and calls the handler before post
     * returns, so bos is complete when checked; call this only from the pool. The URL is
     * AVATAR_DOWNLOAD + username + ".png", and a failure or an empty body yields null.
     */
    private byte[] getAvatarFromNet(String username){

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        SyncHttpClient client = new SyncHttpClient();
        client.post(Constant.AVATAR_DOWNLOAD + username + ".png", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    bos.write(body);
                } catch (IOException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            }

        });
        if(bos.toByteArray().length!=0){
            return bos.toByteArray();
        }else{
            return null;
        }
    }

    //获取单例实例
    public static AvatarManager getInstance(Context context)
    {
        // Uses the static LOCK that every BaseBackGroundManager subclass shares.
        synchronized (LOCK) {
            if (sington == null) {
                sington = new AvatarManager(context);
            }
            return sington;
        }
    }

    private void saveBitmap2SDCard(Bitmap bitmap,String fileName)
    {

        final File avatarJpg = new File(CommonUtils.AVATAR_PATH +
                fileName);
        // Names whose canonical path leaves the avatar directory, such as "../x", are rejected and
        // nothing is written.
        if(!isInAvatarPath(avatarJpg))
        {
            return;
        }
        // An existing file is deleted first unless IconUtil reports an extension that maps to an
        // image MIME type.
        if(avatarJpg.exists() && !isPicture(fileName))
        {
            avatarJpg.delete();
        }
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(avatarJpg);
            // The bytes are always PNG, whatever the file name says.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
            fos.flush();
            fos.close();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private boolean isInAvatarPath(File file){
        try{
            String base = new File(CommonUtils.AVATAR_PATH).getCanonicalPath();
            // Adds a trailing separator so a sibling directory such as avatars2 cannot pass a
            // prefix check against avatars.
            if(!base.endsWith(File.separator)){
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }catch(IOException e){
            return false;
        }
    }

    private boolean isPicture(String file){
        String mimeType =MimeTypeMap.getSingleton().getMimeTypeFromExtension(IconUtil.getFileExtensionFromUrl(file));
        // Image types start with "image/", and a null type from an unknown extension does not
        // count as a picture.
        if(null != mimeType && mimeType.matches("image/.*")){
            return true;
        }else{
            return false;
        }
    }

    //是否在二级缓存中存在
    private boolean existAvatarII(final String jid){
        // containsKey is true even for a null value, so a cached null is returned as it is.
        if(secondaryCache.containsKey(jid)){
            return true;
        }else{
            return false;
        }

    }

    //头像是否存在
    private boolean existAvatarI(final String jid){
        // The file is named by the bare username with no extension, the same form fixAvatar and
        // saveBitmap2SDCard use.
        File avatar = new File(CommonUtils.AVATAR_PATH + jid);
        if(avatar.exists()){
            return true;
        }else{
            return false;
        }
    }
}
