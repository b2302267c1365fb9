// Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee.view): Fresco's pipeline is native code,
// so this ImageView loads http(s) images through Universal Image Loader and other uris as ImageView does.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if (("http".equals(scheme) || "https".equals(scheme)) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(uri.toString(), this);
        } else {
            super.setImageURI(uri);
        }
    }
}
