/*
 * Binds AddFriendActivity's fields to views in its layout and routes clicks on the back, org_code
 * and scan views to onMyClick. Each required view is looked up from the given root and fails at
 * once if it is missing. unbind can run only once: it nulls the fields, detaches the three click
 * listeners and then refuses a second call.
 */
package com.sybenex.fuxing.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class AddFriendActivity_ViewBinding implements Unbinder {
  private AddFriendActivity target;

  /**
   * The clickable views are kept in these fields only so unbind can detach their listeners.
   */
  private View view2131230946;

  private View view2131231067;

  private View view2131231136;

  @UiThread
  public AddFriendActivity_ViewBinding(AddFriendActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFriendActivity_ViewBinding(final AddFriendActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onMyClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230946 = view;
    // The debouncing listener ignores taps that repeat too fast, so onMyClick does not start the
    // same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyClick(v);
      }
    });
    // These views are only assigned to fields; no listener is attached.
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
    view = Utils.findRequiredView(source, R.id.org_code, "field 'orgCode' and method 'onMyClick'");
    target.orgCode = Utils.castView(view, R.id.org_code, "field 'orgCode'", TextView.class);
    view2131231067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_scan, "field 'rlScan' and method 'onMyClick'");
    target.rlScan = Utils.castView(view, R.id.rl_scan, "field 'rlScan'", RelativeLayout.class);
    view2131231136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFriendActivity target = this.target;
    // A second unbind throws instead of failing later on the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so any later unbind hits the check above.
    this.target = null;

    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;
    target.tvPush = null;
    target.orgCode = null;
    target.rlScan = null;

    // Listeners are removed so the views stop holding references back to the activity.
    view2131230946.setOnClickListener(null);
    view2131230946 = null;
    view2131231067.setOnClickListener(null);
    view2131231067 = null;
    view2131231136.setOnClickListener(null);
    view2131231136 = null;
  }
}
