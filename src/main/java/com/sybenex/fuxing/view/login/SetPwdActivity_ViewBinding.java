/*
 * Connects SetPwdActivity's bound fields and its myOnclick handler to the views in the activity's
 * layout. The constructor looks up each required view by id and assigns it to the target. It also
 * gives the confirm and skip views debounced click listeners that both call myOnclick. unbind
 * clears those fields and listeners and may run only once per binding.
 */
package com.sybenex.fuxing.view.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class SetPwdActivity_ViewBinding implements Unbinder {
  private SetPwdActivity target;

  /**
   * Kept so unbind can remove the click listeners from the same views.
   */
  private View tvSetpwdConfirmView;
  private View tvPushView;

  @UiThread
  public SetPwdActivity_ViewBinding(SetPwdActivity target) {
    // Looks views up from the window's decor view, so the layout must already be set, as
    // SetPwdActivity does with setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetPwdActivity_ViewBinding(final SetPwdActivity target, View source) {
    this.target = target;

    View view;
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvSetpwdTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvSetpwdTitle'", TextView.class);
    target.etSetpwdOne = Utils.findRequiredViewAsType(source, R.id.et_setpwd_one, "field 'etSetpwdOne'", EditText.class);
    target.etSetpwdTwo = Utils.findRequiredViewAsType(source, R.id.et_setpwd_two, "field 'etSetpwdTwo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_setpwd_confirm, "field 'tvSetpwdConfirm' and method 'myOnclick'");
    target.tvSetpwdConfirm = Utils.castView(view, R.id.tv_setpwd_confirm, "field 'tvSetpwdConfirm'", TextView.class);
    tvSetpwdConfirmView = view;
    // DebouncingOnClickListener ignores a click that comes before the previous one has been
    // handled, so a quick double tap on confirm runs myOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myOnclick(v);
      }
    });
    target.ivSetpwdOneError = Utils.findRequiredViewAsType(source, R.id.iv_setpwd_one_error, "field 'ivSetpwdOneError'", ImageView.class);
    target.ivSetpwdTwoError = Utils.findRequiredViewAsType(source, R.id.iv_setpwd_two_error, "field 'ivSetpwdTwoError'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_push, "field 'tvPush' and method 'myOnclick'");
    target.tvPush = Utils.castView(view, R.id.tv_push, "field 'tvPush'", TextView.class);
    tvPushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myOnclick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetPwdActivity target = this.target;
    // A second unbind throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvSetpwdTitle = null;
    target.etSetpwdOne = null;
    target.etSetpwdTwo = null;
    target.tvSetpwdConfirm = null;
    target.ivSetpwdOneError = null;
    target.ivSetpwdTwoError = null;
    target.tvPush = null;

    // Listeners are removed before the view references are dropped, so the views no longer call
    // back into the activity.
    tvSetpwdConfirmView.setOnClickListener(null);
    tvSetpwdConfirmView = null;
    tvPushView.setOnClickListener(null);
    tvPushView = null;
  }
}
