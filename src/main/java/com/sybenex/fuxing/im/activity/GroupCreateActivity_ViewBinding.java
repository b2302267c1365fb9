/*
 * ButterKnife binder for GroupCreateActivity. It looks up the title-bar views by id, stores them
 * in the activity's fields, and routes back and done clicks through debouncing listeners into
 * myonClick. unbind reverses this and may run only once.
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

public class GroupCreateActivity_ViewBinding implements Unbinder {
  private GroupCreateActivity target;

  /**
   * Keeps the clickable view so unbind can detach its listener; the number is part of the field
   * name only.
   */
  private View view2131230946;

  private View view2131231298;

  @UiThread
  public GroupCreateActivity_ViewBinding(GroupCreateActivity target) {
    // Uses the window's decor view as the root, so this must run after setContentView, as the
    // activity's onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupCreateActivity_ViewBinding(final GroupCreateActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string appears in that
    // error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'myonClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230946 = view;
    // The debouncing listener ignores a second click that arrives before the first one has been
    // handled, which stops a double tap from firing myonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myonClick(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_push, "field 'tvPush' and method 'myonClick'");
    target.tvPush = Utils.castView(view, R.id.tv_push, "field 'tvPush'", TextView.class);
    view2131231298 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myonClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupCreateActivity target = this.target;
    // A second unbind fails fast instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;
    target.tvPush = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into a released activity.
    view2131230946.setOnClickListener(null);
    view2131230946 = null;
    view2131231298.setOnClickListener(null);
    view2131231298 = null;
  }
}
