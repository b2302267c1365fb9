/*
 * Wires PepSlct4MarkActivity's views. The constructor finds the back button, title and push view
 * under the source view, stores them in the activity's fields, and routes clicks on back and push
 * to onOptSelected through debouncing listeners. unbind clears those fields and listeners and may
 * run only once, because a second call throws IllegalStateException.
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

public class PepSlct4MarkActivity_ViewBinding implements Unbinder {
  private PepSlct4MarkActivity target;

  /**
   * Kept so unbind can remove the back view's click listener.
   */
  private View view2131230946;

  /**
   * Kept so unbind can remove the push view's click listener.
   */
  private View view2131231298;

  @UiThread
  public PepSlct4MarkActivity_ViewBinding(PepSlct4MarkActivity target) {
    // Uses the window's decor view as the root, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PepSlct4MarkActivity_ViewBinding(final PepSlct4MarkActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the description text names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onOptSelected'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230946 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptSelected(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_push, "field 'tvPush' and method 'onOptSelected'");
    target.tvPush = Utils.castView(view, R.id.tv_push, "field 'tvPush'", TextView.class);
    view2131231298 = view;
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
    PepSlct4MarkActivity target = this.target;
    // target doubles as the bound flag: it is nulled below, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.tvPush = null;

    view2131230946.setOnClickListener(null);
    view2131230946 = null;
    view2131231298.setOnClickListener(null);
    view2131231298 = null;
  }
}
