/*
 * Binds the title view of MultiSelectActivity and sends back-button clicks to onOptSelected;
 * unbind clears the title field and the back listener.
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

public class MultiSelectActivity_ViewBinding implements Unbinder {
  private MultiSelectActivity target;

  private View ivBackView;

  @UiThread
  public MultiSelectActivity_ViewBinding(MultiSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MultiSelectActivity_ViewBinding(final MultiSelectActivity target, View source) {
    this.target = target;

    View view;
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    // The back button is looked up only as a click target, so no field is assigned for it and
    // unbind has only the stored view to clear.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onOptSelected'");
    ivBackView = view;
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
    MultiSelectActivity target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFuxingTitle = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
