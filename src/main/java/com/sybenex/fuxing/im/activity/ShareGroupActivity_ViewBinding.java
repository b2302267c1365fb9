/*
 * Binds ShareGroupActivity's title TextView and back button by id, and routes back-button clicks
 * to onOptSelected through a debouncing listener. unbind clears the title field and the listener,
 * and works only once.
 */
package com.sybenex.fuxing.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class ShareGroupActivity_ViewBinding implements Unbinder {
  private ShareGroupActivity target;

  private View view2131230946;

  @UiThread
  public ShareGroupActivity_ViewBinding(ShareGroupActivity target) {
    // The window's decor view is used as the lookup root, so this constructor works only after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareGroupActivity_ViewBinding(final ShareGroupActivity target, View source) {
    this.target = target;

    View view;
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onOptSelected'");
    // The view is kept so that unbind can remove its click listener.
    view2131230946 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptSelected(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareGroupActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFuxingTitle = null;

    view2131230946.setOnClickListener(null);
    view2131230946 = null;
  }
}
