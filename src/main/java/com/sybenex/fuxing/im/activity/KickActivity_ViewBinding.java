/*
 * Connects KickActivity's annotated views and click handler with ButterKnife. The constructor
 * finds the back, title and confirm views under the given root, stores them in the activity's
 * fields, and routes back and confirm clicks to onOptSelected. unbind reverses all of it.
 */
package com.sybenex.fuxing.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class KickActivity_ViewBinding implements Unbinder {
  private KickActivity target;

  private View ivBackView;

  private View tvPushView;

  @UiThread
  public KickActivity_ViewBinding(KickActivity target) {
    // With no root given, the activity window's decor view is searched, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KickActivity_ViewBinding(final KickActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onOptSelected'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, which keeps a
    // double tap from calling onOptSelected twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptSelected(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_push, "field 'tvPush' and method 'onOptSelected'");
    target.tvPush = Utils.castView(view, R.id.tv_push, "field 'tvPush'", TextView.class);
    tvPushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptSelected(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    KickActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.tvPush = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvPushView.setOnClickListener(null);
    tvPushView = null;
  }
}
