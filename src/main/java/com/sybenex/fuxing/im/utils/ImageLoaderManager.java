/*
 * Lazily creates one shared holder. It initializes Universal Image Loader's global instance with
 * the default configuration unless that is already done, and displays chat images with fixed
 * options.
 */
package com.sybenex.fuxing.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 聊天图片加载（Universal Image Loader）
 */
public class ImageLoaderManager {
    private static ImageLoaderManager instance;
    private final DisplayImageOptions chatImageOptions;

    private ImageLoaderManager(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // Only the application Context is passed on; the caller's Context itself is not kept.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // Memory caching is on and EXIF orientation is applied. RGB_565 uses 2 bytes per pixel
        // against 4 for ARGB_8888, which halves bitmap memory but drops alpha.
        chatImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Synchronized so that two threads cannot both build an instance; the Context matters only on
     * the first call.
     */
    public static synchronized ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context);
        }
        return instance;
    }

    /**
     * @param uri 本地图片 "file://"+路径
     */
    public void displayChatImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, chatImageOptions);
    }
}
