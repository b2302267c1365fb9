/*
 * Connects GuyCircleRangeSlctActivity to its layout. It fills the activity's back, title and done
 * view fields by id and sends clicks on the back and done views to onOptSelected. unbind clears
 * those fields and listeners again and may run only once.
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

public class GuyCircleRangeSlctActivity_ViewBinding implements Unbinder {
  private GuyCircleRangeSlctActivity target;

  private View ivBackView;
  private View tvPushView;

  @UiThread
  public GuyCircleRangeSlctActivity_ViewBinding(GuyCircleRangeSlctActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuyCircleRangeSlctActivity_ViewBinding(final GuyCircleRangeSlctActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the message names the field and method
    // that needed it.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onOptSelected'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptSelected(v);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_push, "field 'tvPush' and method 'onOptSelected'");
    target.tvPush = Utils.castView(view, R.id.tv_push, "field 'tvPush'", TextView.class);
    tvPushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptSelected(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuyCircleRangeSlctActivity target = this.target;
    // target is nulled just below, so a second unbind call ends up here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.tvPush = null;

    // Listeners are removed so the views no longer keep references to the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvPushView.setOnClickListener(null);
    tvPushView = null;
  }
}
