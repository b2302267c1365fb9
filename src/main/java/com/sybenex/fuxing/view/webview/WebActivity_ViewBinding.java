/*
 * Connects a WebActivity to its layout. It looks up the back, title, search, add, web view, right
 * image and push views under a root view and stores them in the activity's fields. Only the back
 * view gets a click listener, which forwards debounced taps to the activity's onClick. The
 * one-argument constructor searches the whole window. unbind clears the fields and that one
 * listener, and throws if called a second time.
 */
package com.sybenex.fuxing.view.webview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.widget.MyWebview;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  /**
   * Keeps the back view so unbind can remove its click listener.
   */
  private View view2131230946;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    // Uses the window's decor view as the search root, covering the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    // Fails at once if the id is missing from source. The text names the field and the method for
    // the error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230946 = view;
    // Repeated taps that arrive too quickly are dropped before reaching onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", MyWebview.class);
    target.sdvRight = Utils.findRequiredViewAsType(source, R.id.sdv_right, "field 'sdvRight'", SimpleDraweeView.class);
    // The push view is bound without a listener here, so any click handling for it has to be set
    // by the activity.
    target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebActivity target = this.target;
    // A cleared target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;
    target.mWebView = null;
    target.sdvRight = null;
    target.tvPush = null;

    // Removes the listener that holds the activity.
    view2131230946.setOnClickListener(null);
    view2131230946 = null;
  }
}
