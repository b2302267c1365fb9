/*
 * Binds a GuyCircleDetailActivity's back button, title, search, add and push views from a source
 * view into the activity's fields. It also sends back-button clicks through a debouncing listener
 * to myonClick. unbind clears those fields and the click listener so the activity no longer holds
 * its views. It works once: a second call throws IllegalStateException.
 */
package com.sybenex.fuxing.view.find;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class GuyCircleDetailActivity_ViewBinding implements Unbinder {
  private GuyCircleDetailActivity target;

  /**
   * Holds the back-button view so that unbind can detach its click listener later.
   */
  private View view2131230946;

  @UiThread
  public GuyCircleDetailActivity_ViewBinding(GuyCircleDetailActivity target) {
    // Uses the window's decor view as the source, so each id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuyCircleDetailActivity_ViewBinding(final GuyCircleDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if iv_back is absent from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'myonClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230946 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myonClick(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuyCircleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the null check above.
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;
    target.tvPush = null;

    view2131230946.setOnClickListener(null);
    view2131230946 = null;
  }
}
