/*
 * Decodes image files at a power-of-two sample size, stretches bitmaps to exact sizes, and
 * resolves content URIs to file paths; GetBitmap chains the sampled decode with setImgSize.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片解码与缩放
 */
public class BitmapUtils {
    //上传和预览用的最大尺寸
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    /**
     * 按采样率解码，不超过720x1280左右，避免内存溢出
     */
    public static Bitmap decodeSampledBitmapFromFiel(String path) {
        return decodeSampled(path, MAX_WIDTH, MAX_HEIGHT);
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles while both halved sides stay at least the requested size: 4000x3000 against
        // 720x1280 stops at 2 and decodes 2000x1500. An unreadable file leaves outWidth at -1, so
        // the loop never runs and the second decode returns null.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap setImgSize(Bitmap bm, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 2000x1500 to 100x100
        // uses 0.05 and about 0.067.
        matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * 读取文件生成指定宽高的缩略图，读不出返回null
     */
    public static Bitmap GetBitmap(String path, int width, int height) {
        Bitmap bm = decodeSampled(path, width, height);
        return bm == null ? null : setImgSize(bm, width, height);
    }

    /**
     * 相册返回的content uri转文件路径
     */
    public static String contentToPath(Context context, Uri uri) {
        // file URIs already carry the path; other URIs are looked up through the DATA column, and
        // a null cursor or no row gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
