/*
 * A full-screen, zoomable viewer for a chat picture. At start it shows the first readable source
 * in this order: a cached high-quality copy in CommonUtils.HQIMG_PATH named after the last path
 * segment of "remoteFilePath", then the file at "remoteFilePath" itself, then a scaled preview
 * loaded from "dir". loadSrcPic downloads the original, shows progress on the button, swaps the
 * picture in and caches it in that folder, so later opens take the first source. save writes the
 * displayed bitmap to that folder under a random JPEG name, and onDestroy recycles the bitmaps.
 */
package com.sybenex.fuxing.im.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.dralero.ctimsdkshort.utils.AsyncHttpWraper;
import com.dralero.ctimsdkshort.utils.BitmapCommon;
import com.dralero.ctimsdkshort.utils.CommonUtils;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ortiz.touch.TouchImageView;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.utils.IconUtil;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class ImageShower extends BaseActivity {

    private TouchImageView img;
    private String path;
    /**
     * Path of the original; loadSrcPic changes its separators before downloading.
     */
    private String HQPath = "";
    private Button btn_src_pic;
    private Bitmap HQBitmap = null;
    private Bitmap bp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageshower);
        this.btn_src_pic = (Button) this.findViewById(R.id.btn_src_pic);
        img = (TouchImageView) findViewById(R.id.show_img);


        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the picture closes the viewer.
                ImageShower.this.finish();
            }
        });

        // Both "dir" and "remoteFilePath" must be present, since replaceAll runs on them directly;
        // it strips angle brackets, so "<a/b.jpg>" becomes "a/b.jpg".
        path = this.getIntent().getStringExtra("dir").replaceAll("<|>", "");
        HQPath = this.getIntent().getStringExtra("remoteFilePath").replaceAll("<|>", "");
        // Takes the text after the last '/': "img/2/abc.jpg" gives "abc.jpg", and a path with no
        // slash is kept whole.
        String hqFileName = HQPath.substring(HQPath.lastIndexOf("/") + 1, HQPath.length());
        File hqFile = null;
        File f = null;

        try {
            f = new File(CommonUtils.HQIMG_PATH + hqFileName);
            hqFile = new File(HQPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outgoing pictures never offer the download-original button.
        if (this.getIntent().getIntExtra("type", -1) == MessageTypes.TYPE_PIC_OUT) {
            btn_src_pic.setVisibility(View.GONE);
        }

        // isPicture deletes a file whose extension is not an image type, so a bad cached file is
        // removed here and the next source is tried.
        if (f != null && f.exists() && isPicture(CommonUtils.HQIMG_PATH + hqFileName)) {
            bp = BitmapFactory.decodeFile(CommonUtils.HQIMG_PATH + hqFileName);
            btn_src_pic.setVisibility(View.GONE);
        } else if (hqFile != null && hqFile.exists() && isPicture(HQPath)) {
            bp = BitmapFactory.decodeFile(HQPath);
            btn_src_pic.setVisibility(View.GONE);
        } else {
            try {
                // If the preview cannot be loaded, bp stays null and the view is given no image.
                bp = BitmapCommon.setBitmapSize(path);
            } catch (Exception e) {
                e.printStackTrace();
                ZSToast.showToast("文件缺失");
            }
        }
        img.setImageBitmap(bp);
        Log.d("ImageShower", path);
    }

    public void save(View v) {
        try {
            // Any failure, such as no bitmap drawable, is only logged, and the user sees no toast.
            BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
            Bitmap bm = drawable.getBitmap();
            // The ".jpg" suffix makes saveBitmap2SDCard write JPEG.
            String saved = saveBitmap2SDCard(UUID.randomUUID() + ".jpg", bm);
            ZSToast.showToast(saved != null ? "已保存至" + saved : "保存失败");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isPicture(String path) {
        // Decides by extension only: "x.jpg" maps to image/jpeg and passes, while a name whose
        // extension has no image MIME type fails.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(IconUtil.getFileExtensionFromUrl(path));
        if (type != null && type.matches("image/.*")) {
        } else {
            // A rejected path is deleted if it exists, so this check also empties out bad files.
            final File f = new File(path);
            if (f != null && f.exists()) {
                f.delete();
            }
            return false;
        }
        return true;
    }


    @Override
    public void onDestroy() {
        // 释放图片占用的内存
        Bitmap bitmap1 = img.getDrawingCache();
        if (bitmap1 != null) {
            bitmap1.recycle();
        }

        // Assumes the view still holds a BitmapDrawable.
        Bitmap bitmap2 = ((BitmapDrawable) img.getDrawable()).getBitmap();
        if (bitmap2 != null) {
            bitmap2.recycle();
        }

        if (bp != null) {
            if (!bp.isRecycled()) {
                bp.recycle();
                bp = null;
            }
        }

        if (HQBitmap != null) {
            if (!HQBitmap.isRecycled()) {
                HQBitmap.recycle();
                HQBitmap = null;
            }
        }

        // Only a hint to the runtime; the recycle calls above are what free the pixel memory.
        System.gc();
        super.onDestroy();
    }

    public void loadSrcPic(View v) {
        if (HQPath != null) {
            btn_src_pic.setText("下载中，请等待");
            AsyncHttpClient client = AsyncHttpWraper.getInstance().getClient();
            String remoteFileName = HQPath.substring(HQPath.lastIndexOf("/") + 1, HQPath.length());
            Log.d("remotePath", remoteFileName);
            // Both kinds of slash become the platform separator, so "a\b/c.jpg" turns into
            // "a/b/c.jpg".
            HQPath = HQPath.replaceAll("(\\\\|/)", File.separator);
            String finalpath = HQPath;
            // Relative paths are resolved against Constant.IMAGE_DOWNLOAD, while URLs that already
            // start with "http" are used as is.
            if (!finalpath.startsWith("http")) {
                finalpath = Constant.IMAGE_DOWNLOAD + finalpath;
            }
            Log.d("finalpath", finalpath);
            client.get(finalpath, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Log.d("onFailure", "onFailure(statusCode, headers, content);");
                    btn_src_pic.setVisibility(View.GONE);
                    ZSToast.showToast("下载原图失败");
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    Log.d("onProgress", "" + bytesWritten + "/" + totalSize);
                    // Percentage done, for example 3745600 of 10000000 bytes gives 37.456.
                    float length = bytesWritten * 1f / totalSize * 100;
                    float current = 0;
                    try {
                        // Reads the last shown percentage back from the button; the first label
                        // has no digits, so parsing fails and current stays 0.
                        current = Float.parseFloat(btn_src_pic.getText().toString().replaceAll("[^0-9\\.]", ""));
                    } catch (Exception ex) {
                    }
                    // The label is redrawn only after at least 5 more points of progress; 37.456
                    // is shown as round(3745.6)/100, which is 37.46%.
                    if (length >= (current + 5)) {
                        btn_src_pic.setText(Math.round(length * 100) / 100f + "%");
                    }
                    // Whole-number division gives 1 once every byte has arrived, which hides the
                    // button.
                    if (bytesWritten / totalSize == 1) {
                        btn_src_pic.setVisibility(View.GONE);
                    }
                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                    // Responses with other success codes are ignored and leave the current
                    // picture.
                    if (statusCode == 200) {
                        try {
                            BitmapFactory.Options option = new BitmapFactory.Options();
                            // Halves each dimension, so a quarter of the pixels are kept in
                            // memory.
                            option.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, option);

                            if (bitmap != null) {
                                Bitmap bitmap2 = ((BitmapDrawable) img.getDrawable()).getBitmap();
                                // The old bitmap is removed from the view before it is recycled,
                                // so the view never draws a recycled bitmap.
                                img.setImageBitmap(null);
                                if (bitmap2 != null) {
                                    bitmap2.recycle();
                                }
                                img.setImageBitmap(bitmap);
                                // The copy is cached under the remote file name, which is the same
                                // name onCreate looks for first next time.
                                saveBitmap2SDCard(remoteFileName, bitmap);
                            } else {
                                ZSToast.showToast("解码原图失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ZSToast.showToast("解码原图失败");
                        }
                    }
                }
            });
        } else {
            ZSToast.showToast("对方原图尚未上传成功");
        }
    }

    /**
     * Returns the absolute path, or null when the file could not be written. Names ending in jpg or
     * jpeg are written as JPEG and all others as PNG, at quality 100.
     */
    private String saveBitmap2SDCard(String fileName, Bitmap bm) {
        File f = new File(CommonUtils.HQIMG_PATH + fileName);
        // Creates the cache folder on first use.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        try {
            // A failure here is ignored; opening the stream below creates the file or reports the
            // error.
            f.createNewFile();
        } catch (Exception e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        // The test is on the name ending, without the dot, so any name ending in "jpg" or "jpeg"
        // counts.
        if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        }
        boolean written = bm.compress(format, 100, fOut);
        try {
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed flush or close marks the save as failed even if compress succeeded.
            written = false;
        }
        try {
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            written = false;
        }
        return written ? f.getAbsolutePath() : null;
    }
}
