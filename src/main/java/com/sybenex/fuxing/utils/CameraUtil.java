/*
 * Starts the system camera so that it writes its photo into one fixed file on external storage.
 * The output Uri is kept in the static imageUri field, so the activity that gets the result can
 * find the photo there. Each call overwrites that file and replaces the field.
 */
package com.sybenex.fuxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 拍照
 */
public class CameraUtil {
    //拍照/相册选择框的选项
    public static final String[] DEFAULT_SEL_IMG_ITEMS = {"拍照", "从相册选择"};
    //最近一次拍照的输出位置
    public static Uri imageUri;

    /**
     * 拍照存到外部存储根目录的temp.jpg，requestCode为1
     */
    public static void openCamera(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, "com.sybenex.fuxing.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // These flags let the camera app read and write the content Uri it was given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, 1);
    }
}
