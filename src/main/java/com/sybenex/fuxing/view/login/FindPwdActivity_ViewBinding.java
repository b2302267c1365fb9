/*
 * Connects FindPwdActivity's fields to the views in its layout and sends clicks on the back arrow,
 * the code button and the confirm button to myOnclick. The constructor looks up each required view
 * by id and casts it, and ButterKnife throws if a view is missing or has the wrong type. Each
 * click listener is a DebouncingOnClickListener, which ignores rapid repeat clicks. unbind undoes
 * all of this once.
 */
package com.sybenex.fuxing.view.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class FindPwdActivity_ViewBinding implements Unbinder {
  private FindPwdActivity target;

  /**
   * These three views are kept apart from the target's fields so that unbind can still detach
   * their listeners after it has cleared those fields.
   */
  private View ivBackView;
  private View tvLoginCodeView;
  private View tvSetpwdConfirmView;

  @UiThread
  public FindPwdActivity_ViewBinding(FindPwdActivity target) {
    // Without an explicit root, ids are searched in the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindPwdActivity_ViewBinding(final FindPwdActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the view is absent or has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'myOnclick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnclick(p0);
      }
    });
    // Views without click handlers are found and cast in a single call.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvTitle'", TextView.class);
    target.etFindpwdPhone = Utils.findRequiredViewAsType(source, R.id.et_findpwd_phone, "field 'etFindpwdPhone'", EditText.class);
    target.ivFindpwdPhoneError = Utils.findRequiredViewAsType(source, R.id.iv_findpwd_phone_error, "field 'ivFindpwdPhoneError'", ImageView.class);
    target.etLoginCode = Utils.findRequiredViewAsType(source, R.id.et_findpwd_code, "field 'etLoginCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_findpwd_code, "field 'tvLoginCode' and method 'myOnclick'");
    target.tvLoginCode = Utils.castView(view, R.id.tv_findpwd_code, "field 'tvLoginCode'", TextView.class);
    tvLoginCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnclick(p0);
      }
    });
    target.llLoginCode = Utils.findRequiredViewAsType(source, R.id.ll_login_code, "field 'llLoginCode'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_findpwd_confirm, "field 'tvSetpwdConfirm' and method 'myOnclick'");
    target.tvSetpwdConfirm = Utils.castView(view, R.id.tv_findpwd_confirm, "field 'tvSetpwdConfirm'", TextView.class);
    tvSetpwdConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnclick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FindPwdActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.etFindpwdPhone = null;
    target.ivFindpwdPhoneError = null;
    target.etLoginCode = null;
    target.tvLoginCode = null;
    target.llLoginCode = null;
    target.tvSetpwdConfirm = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, which hold a
    // reference to the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvLoginCodeView.setOnClickListener(null);
    tvLoginCodeView = null;
    tvSetpwdConfirmView.setOnClickListener(null);
    tvSetpwdConfirmView = null;
  }
}
