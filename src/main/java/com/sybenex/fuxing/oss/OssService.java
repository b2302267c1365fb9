/*
 * Uploads a list of local image files to OSS strictly one after another and reports all resulting
 * URLs at once. asyncPutImage takes the head of the caller's list, and uploadImage stores it under
 * folder plus a random uppercase UUID with ".jpg". Each success appends host plus key to
 * imgUrlList, removes the path from the caller's list and starts the next one. When the list is
 * empty, mHandler posts EventBus event 15 with the collected URLs. A failure shows a toast and
 * ends the chain with no event.
 */
package com.sybenex.fuxing.oss;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class OssService {
    /**
     * Only the constructor clears this, so a second batch through the same instance is reported
     * together with the URLs of the first.
     */
    private List<String> imgUrlList = new ArrayList<>();
    private String bucket;
    private String folder;
    private OSS oss;
    /**
     * Key of the upload in flight; onSuccess reads it, which matches because the chain starts the
     * next upload only after this one succeeds.
     */
    private String imgLastPath;
    private int imgPathListSize;
    private int imgNum;
    private static final int partSize = 1024 * 256;

    public OssService(OSS oss, String bucket, String folder) {
        this.oss = oss;
        this.bucket = bucket;
        this.folder = folder;
        imgUrlList.clear();
    }


    /**
     * 异步上传
     */
    public void asyncPutImage(ArrayList<String> imagePathList, String imageUrl_host) {
        // An empty folder stops the batch with only a log warning and no event.
        if (folder.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }
        // Only the head of the list is sent; onSuccess continues with the rest. If the head file
        // does not exist, nothing uploads and event 15 is never posted.
        if (imagePathList != null && imagePathList.size() > 0) {
            String imagePath = imagePathList.get(0);
            File file = new File(imagePath);
            if (file.exists()) {
                uploadImage(imagePath, imageUrl_host, imagePathList);
            }
        }

    }

    public void uploadImage(String ImagePathUrl, final String imageUrl_host, final ArrayList<String> imagePathList) {


        // For folder "head" the key is "head/<UPPERCASE-UUID>.jpg", always with ".jpg" whatever
        // the source format.
        String objectKey = folder + "/" + UUID.randomUUID().toString().toUpperCase() + ".jpg";
        imgLastPath = objectKey;

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, ImagePathUrl);

        // 异步上传
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                // Plain concatenation, so imageUrl_host must end with "/" for the URL to read host
                // + "/" + folder.
                String imageUrl = imageUrl_host + imgLastPath;
                ZSLog.i("==imageUrl-->" + imageUrl+",imageUrl_host-->"+imageUrl_host+",imgLastPath-->"+imgLastPath);
                imgUrlList.add(imageUrl);
                // Mutates the caller's list; remove(Object) drops the first equal path, so a
                // duplicated path is uploaded once per occurrence.
                imagePathList.remove(ImagePathUrl);
                if (imagePathList.size() > 0) {
                    asyncPutImage(imagePathList, imageUrl_host);
                } else {
                    // Sent through mHandler so the event is posted on the looper thread the
                    // handler was created on, not on the SDK callback thread.
                    mHandler.sendEmptyMessage(101);
                }
                // With folder "head" the URL contains "/head/", so the user's own avatar is also
                // updated from the local file.
                if(imageUrl.contains("/head/")){
                    AvatarManager.getInstance(FuxingApplication.getContext()).changeSelfAvatar(ImagePathUrl);
                }


            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                ZSLog.i("TAG保存失败");
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    ZSLog.e("ErrorCode" + serviceException.getErrorCode());
                    ZSLog.e("RequestId" + serviceException.getRequestId());
                    ZSLog.e("HostId" + serviceException.getHostId());
                    ZSLog.e("RawMessage" + serviceException.getRawMessage());
                }

                // The chain ends here: remaining paths stay in imagePathList and no completion
                // event is sent.
                ZSToast.showToast("图片上传失败");
            }
        });

    }

    // 处理消息通知
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 101 is the only one handled; it posts event 15 with imgUrlList.
            if (msg.what == 101) {
                EventBus.getDefault().post(new MsgEvent.Event(15, imgUrlList));
            }
        }
    };

}
